/*
 * Hands an existing PDF file to the Android print framework without rendering it. onLayout reports
 * one document named after the file, and onWrite copies the file's bytes unchanged into the
 * destination the framework supplies.
 */
package com.velvato.print;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把本地的pdf文件交给系统打印
 */
public class MyPrintPdfAdapter extends PrintDocumentAdapter {

	private String pdfPath;

	public MyPrintPdfAdapter(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
			CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
		// A cancelled layout must be answered with onLayoutCancelled and no document info.
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(pdfPath).getName())
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
		// true tells the framework the layout changed, so it requests a new write after every
		// layout.
		callback.onLayoutFinished(info, true);
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
			CancellationSignal cancellationSignal, WriteResultCallback callback) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(pdfPath);
			out = new FileOutputStream(destination.getFileDescriptor());
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks. All pages are reported written, whatever ranges were asked
			// for, because the whole file is always copied.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
		} catch (Exception e) {
			callback.onWriteFailed(e.toString());
		} finally {
			// Both streams are closed whether the copy succeeded or failed.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
