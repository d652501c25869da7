/*
 * A square color swatch view that reports its color to a listener on click and draws a white frame
 * when marked pressed.
 */
package com.quasadex.pdf.seal.written.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 手写签批颜色块
 */
public class ColorButton extends View {

	public interface ClickListener {
		void onClick(int color);
	}

	private final int mColor;
	private final int mSize;
	private boolean mPressed;
	private ClickListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * @param size 边长(dp)
	 */
	public ColorButton(Context context, int color, int size) {
		super(context);
		mColor = color;
		// dp to pixels: 40 dp at density 2 gives 80 px.
		mSize = (int) (size * context.getResources().getDisplayMetrics().density);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(mColor);
				}
			}
		});
	}

	public void setListener(ClickListener listener) {
		mListener = listener;
	}

	/** 选中状态 */
	public void press(boolean pressed) {
		mPressed = pressed;
		invalidate();
	}

	public int getColor() {
		return mColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and is always a square of mSize pixels.
		setMeasuredDimension(mSize, mSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: 80 px gives a 10 px border, so the color fills 10..70 and a pressed button
		// shows a white frame around it.
		int border = mSize / 8;
		if (mPressed) {
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, mSize, mSize, mPaint);
		}
		// Alpha is forced opaque: 0x00FF0000 draws as 0xFFFF0000.
		mPaint.setColor(0xFF000000 | mColor);
		canvas.drawRect(border, border, mSize - border, mSize - border, mPaint);
	}
}
