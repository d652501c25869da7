/*
 * Places a formatted date string relative to a rectangle. The text is built once from a format
 * code and a date. getTextPaint configures a paint and measures the text into a shared bounds
 * rect. getTextPosition turns that measured width into a horizontal path segment at the top,
 * centre or bottom of the scaled rectangle. The segment is centred on, left of or right of the
 * rectangle's centre line. getTextPaint must be called before getTextPosition with the same scale,
 * or the width used is zero or stale.
 */
package com.quasadex.pdf.seal.verify;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.TimeShowUtil;

import java.util.Date;

public class TimeShowDraw {
	private Context 		mContext 	= null;
	private RectF 			mParentRect 	= null;
	private Date 			mDateTime 	= null;
	private String 			mTimeText 	= null;
	/**
	 * Written only by getTextPaint and read by getTextPosition; this shared bounds rect is what
	 * orders the two calls.
	 */
	private Rect 			mFontRect 	= new Rect();

	private int				mFormat 	= 0;
	private String			mPosition;
	private int 			mFontColor;
	private String 			mFontName;
	private int 			mFontSize;

	public TimeShowDraw(Context context, RectF parentRect, Date date, int format, String position, String fontName, int fontSize, int fontColor) {
		mContext 	= context;
		mParentRect 	= parentRect;
		mDateTime 	= date;
		mFormat 	= format;
		mPosition 	= position;
		mFontName 	= fontName;
		mFontColor 	= fontColor;
		mFontSize 	= fontSize;
		mTimeText 	= TimeShowUtil.getFormatText(mFormat, mDateTime);
	}

	public String getText() {
		return mTimeText;
	}

	/**
	 * Scales the stored rectangle, then picks the endpoints from mPosition. For example, rect
	 * (10,20,110,60) at scale 2 becomes (20,40,220,120), with centerX 120 and centerY 80. With a
	 * 60 px text width, the top-centred case runs from (90,40) to (150,40). The left-hand cases
	 * end at centerX and the right-hand ones start there.
	 */
	public Path getTextPosition(float scale) {
		Path path = new Path();
		RectF parentRect = new RectF(
				mParentRect.left  * scale,
				mParentRect.top   * scale,
				mParentRect.right * scale,
				mParentRect.bottom * scale
		);

		int fontWidth  = mFontRect.width();
		int fontHeight = mFontRect.height();

		int centerX = (int)(parentRect.left + parentRect.width() / 2f);
		int centerY = (int)(parentRect.top + parentRect.height() / 2f);

		int start_x = 0;
		int start_y = 0;
		int stop_x = 0;
		int stop_y = 0;

		// Throws NullPointerException if mPosition is null; an unmatched string leaves all four
		// coordinates at 0, giving a zero-length path at the origin.
		if (mPosition.equals("居上")) {
			start_x = centerX - fontWidth / 2;
			start_y = (int) (parentRect.top);
			stop_x = centerX + fontWidth / 2;
			stop_y = (int) (parentRect.top);
		} else if (mPosition.equals("居中")) {
			start_x = centerX - fontWidth / 2;
			start_y = centerY;
			stop_x = centerX + fontWidth / 2;
			stop_y = centerY;
		} else if (mPosition.equals("居下")) {
			start_x = centerX - fontWidth / 2;
			start_y = (int) (parentRect.bottom);
			stop_x = centerX + fontWidth / 2;
			stop_y = (int) (parentRect.bottom);
		} else if (mPosition.equals("左上")) {
			start_x = centerX - fontWidth;
			start_y = (int) (parentRect.top);
			stop_x = centerX;
			stop_y = (int) (parentRect.top);
		} else if (mPosition.equals("左中")) {
			start_x = centerX - fontWidth;
			start_y = centerY;
			stop_x = centerX;
			stop_y = centerY;
		} else if (mPosition.equals("左下")) {
			start_x = centerX - fontWidth;
			start_y = (int) (parentRect.bottom);
			stop_x = centerX;
			stop_y = (int) (parentRect.bottom);
		} else if (mPosition.equals("右上")) {
			start_x = centerX;
			start_y = (int) (parentRect.top);
			stop_x = centerX + fontWidth;
			stop_y = (int) (parentRect.top);
		} else if (mPosition.equals("右中")) {
			start_x = centerX;
			start_y = centerY;
			stop_x = centerX + fontWidth;
			stop_y = centerY;
		} else if (mPosition.equals("右下")) {
			start_x = centerX;
			start_y = (int) (parentRect.bottom);
			stop_x = centerX + fontWidth;
			stop_y = (int) (parentRect.bottom);
		}

		path.moveTo(start_x, start_y);
		path.lineTo(stop_x, stop_y);

		return path;
	}

	public Paint getTextPaint(float scale) {
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(PDFApplication.getFontTypeface(mFontName));
		textPaint.setColor(getFontColor());
		textPaint.setAlpha(255);
		// The size is divided by 0.55 and then scaled. For example, size 11 at scale 2 gives 11 /
		// 0.55 * 2 = 40 px, and a stored size of 0 falls back to 8, about 14.5 px at scale 1.
		textPaint.setTextSize(getFontSize() / 0.55f * scale);
		textPaint.setTextAlign(Align.CENTER);
		// Fills mFontRect so a later getTextPosition can use the measured text width.
		textPaint.getTextBounds(mTimeText, 0, mTimeText.length(), mFontRect);

		return textPaint;
	}

	private int getFontColor() {
		return TimeShowUtil.convertColorToRGB(mFontColor);
	}

	private String getFontName() {
		return null;
	}

	private int getFontSize() {
		// A size of zero is treated as unset.
		if (0 == mFontSize) {
			return 8;
		}
		return mFontSize;
	}
}
