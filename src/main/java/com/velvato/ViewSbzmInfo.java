/*
 * Opens a fixed PDF from the app's assets in a PDFView on the shared viewer layout, wires no
 * buttons, and only prints an open failure, leaving the viewer empty.
 */
package com.velvato;

import android.app.Activity;
import android.os.Bundle;

import com.quasadex.pdf.seal.PDFView;

public class ViewSbzmInfo extends Activity {
	
	private PDFView pdfView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_view);
		pdfView = (PDFView) findViewById(R.id.qyd_pdf_view);
		try {
			pdfView.openFile("file:///android_asset/22699613.pdf", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
