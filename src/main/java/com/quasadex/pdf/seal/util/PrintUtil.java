/*
 * Renders a view into a bitmap, sends it to the system print service through PrintHelper and also
 * returns the bitmap.
 */
package com.quasadex.pdf.seal.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.print.PrintHelper;
import android.view.View;

import com.artifex.mupdf.MuPDFPageView;

/**
 * 截图打印
 */
public class PrintUtil {

	/**
	 * 将视图截图并交给系统打印
	 * @param shotView 要截图的视图，为null时截取当前页
	 * @param pageView 当前页
	 * @param isColor 是否彩色打印
	 * @return 截图
	 */
	public Bitmap shotViewAsImage(View shotView, MuPDFPageView pageView, boolean isColor) {
		View view = shotView != null ? shotView : pageView;
		// A zero-size view cannot back a bitmap, so the method returns null without printing.
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			FLog.e("截图视图无效");
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// createBitmap starts fully transparent; filling white first makes unpainted areas print
		// white.
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		PrintHelper printHelper = new PrintHelper(view.getContext());
		// The whole capture is scaled to fit the page, keeping its aspect ratio.
		printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
		printHelper.setColorMode(isColor ? PrintHelper.COLOR_MODE_COLOR : PrintHelper.COLOR_MODE_MONOCHROME);
		printHelper.printBitmap("PDF", bitmap);
		return bitmap;
	}
}
