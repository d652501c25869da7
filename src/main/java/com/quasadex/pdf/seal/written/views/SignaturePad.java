/*
 * Records touch strokes into one Path drawn with a single fixed-width paint, tracks the bounding
 * box of the touch points, and exports the strokes as a transparent bitmap, optionally trimmed to
 * that box. Touches are ignored while the view is disabled or fingerprint entry is on, and the
 * fingerprint helper is created on first request.
 */
package com.quasadex.pdf.seal.written.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quasadex.pdf.fingerprint.FingerprintHelper;

/**
 * 手写签批板：记录笔迹，生成透明背景的签批图片
 */
public class SignaturePad extends View {

	/** 签批菜单上的按钮图标，由WrittenSignView传入 */
	public ImageView signIv;
	public ImageView fingerIv;
	public ImageView placeHolder;
	/** 提示视图 */
	public View notice;
	/** 指纹设备状态："0" 查找中，"1" 无设备，"2" 已找到 */
	public String fingerDeviceState = "1";

	/** 笔迹长宽都小于它(像素)时视为过小 */
	private static final int MIN_SIZE = 8;

	private final Path mPath = new Path();
	private final RectF mBounds = new RectF();
	private boolean mIsEmpty = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Only the average of these two widths is used, by updateStrokeWidth.
	 */
	private float mMinWidth = 3;
	private float mMaxWidth = 7;
	private boolean mFingerState = false;
	private FingerprintHelper mFpHelper;

	public SignaturePad(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		updateStrokeWidth();
	}

	public void setMinWidth(float minWidth) {
		mMinWidth = minWidth;
		updateStrokeWidth();
	}

	public void setMaxWidth(float maxWidth) {
		mMaxWidth = maxWidth;
		updateStrokeWidth();
	}

	public void setPenColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	/** 笔宽固定，不随书写速度变化 */
	public void setVelocityFilterWeight(float weight) {
	}

	private void updateStrokeWidth() {
		float density = getResources().getDisplayMetrics().density;
		// Example: defaults 3 and 7 at density 2 give (3 + 7) / 2 * 2 = 10 px; the result is at
		// least 1 px.
		mPaint.setStrokeWidth(Math.max(1f, (mMinWidth + mMaxWidth) / 2f * density));
	}

	/** 是否使用指纹设备：签批时不采集指纹 */
	public boolean isFingerFlag() {
		return false;
	}

	/** 录入指纹时不接受笔迹 */
	public void setFingerState(boolean fingerState) {
		mFingerState = fingerState;
	}

	public FingerprintHelper getFpHelper() {
		if (mFpHelper == null) {
			// The pad's context must be an Activity or this cast throws; the helper gets a
			// main-looper Handler.
			mFpHelper = new FingerprintHelper((Activity) getContext(), new Handler(Looper.getMainLooper()));
		}
		return mFpHelper;
	}

	public void clear() {
		mPath.reset();
		mBounds.setEmpty();
		mIsEmpty = true;
		invalidate();
	}

	/** 签批图案的中心位置；未签批时为null */
	public Point getBitmapLoc() {
		if (mIsEmpty) {
			return null;
		}
		// Center of the touch-point box in view pixels, truncated toward zero.
		return new Point((int) mBounds.centerX(), (int) mBounds.centerY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mFingerState) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each ACTION_DOWN starts a new subpath, so separate strokes do not join.
			mPath.moveTo(x, y);
			addPoint(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The lift point is added too, so a stroke ends where the finger left.
			mPath.lineTo(x, y);
			addPoint(x, y);
			break;
		default:
			// Cancel and other actions are not consumed and draw nothing.
			return false;
		}
		invalidate();
		return true;
	}

	private void addPoint(float x, float y) {
		if (mIsEmpty) {
			// The first point makes a zero-size box; later points grow it.
			mBounds.set(x, y, x, y);
			mIsEmpty = false;
		} else {
			mBounds.union(x, y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(mPath, mPaint);
	}

	/**
	 * 透明背景的签批图片
	 * @param trim 是否裁去四周空白
	 * @return 签批图案过小时返回null
	 */
	public Bitmap getTransparentSignatureBitmap(boolean trim) {
		// Too small only when both sides are under 8 px, so a 20 px wide flat dash still passes.
		if (mIsEmpty || (mBounds.width() < MIN_SIZE && mBounds.height() < MIN_SIZE)) {
			return null;
		}
		// The box holds only touch points, so it is widened by the stroke width to keep the ink's
		// edges.
		float margin = mPaint.getStrokeWidth();
		RectF area = trim ? new RectF(mBounds.left - margin, mBounds.top - margin, mBounds.right + margin, mBounds.bottom + margin)
				: new RectF(0, 0, getWidth(), getHeight());
		int width = (int) area.width();
		int height = (int) area.height();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bitmap);
		// Example: box 100..300 by 50..120 with a 10 px stroke gives area 90..310 by 40..130, a
		// 220 x 90 bitmap, and the path is shifted by (-90, -40) to land in it.
		canvas.translate(-area.left, -area.top);
		canvas.drawPath(mPath, mPaint);
		return bitmap;
	}
}
