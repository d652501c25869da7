/*
 * Shows a decoded seal image with its pure-white pixels made transparent, and lets the user move
 * it with one finger and resize it with two. Size and starting place come through layout params;
 * setPosition centres the image on a point, and its cast needs a FrameLayout parent. During a
 * touch the view moves itself by calling layout and resizes by calling setFrame, while the mode
 * fields carry state from one event to the next. On release it calls onSingleClick if the finger
 * did not move, then slides back inside the region given to setScreenRegion, unless that region is
 * still zero by zero.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Drags and resizes a seal image with touch. On release it slides back inside the region set by
 * setScreenRegion.
 */
public class SealImageView extends ImageView {
	/**
	 * Touch modes kept in mEventMode: DRAG from a first finger down, ZOOM from a second finger
	 * down when zoom is enabled.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	
	/**
	 * Direction codes passed to setScale.
	 */
	static final int BIGGER = 3;
	static final int SMALLER = 4;

	private int mDragStartX;
	private int mDragStartY;
	private int mDragStopX;
	private int mDragStopY;
	private int mScreenW;
	private int mScreenH;
	
	private int mEventMode = NONE;
	private float mPointerLenBefore;
	private float mPointerLenAfter;
	/**
	 * Fraction of the current width and height added or removed on each side per pinch step.
	 */
	private float mZoomScale = 0.04f;
	
	private TranslateAnimation transAnimation;

	public int mImageWidth;
	public int mImageHeight;

	private boolean mIsZoomEnable = false;
	int mClickDownX = 0;
	int mClickDownY = 0;
	int mClickTempX = 0;
	int mClickTempY = 0;
	
	public SealImageView(Context context) {
		super(context);
	}

	public SealImageView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Sets the region the image is kept inside after dragging.
	 * @param screenW
	 * @param screenH
	 */
	public void setScreenRegion(int screenW, int screenH) {
		mScreenW = screenW;
		mScreenH = screenH;
	}

	public void setZoomEnable(boolean enable) {
		mIsZoomEnable = enable;
	}
	
	/**
	 * If the bytes do not decode, decodeByteArray returns null and getWidth throws, so true is the
	 * only value this returns.
	 */
	public boolean loadImage(byte[] img) {
		Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		
		int[] pixels = new int[bmpWidth * bmpHeight];
		
		// make opaque white pixels transparent
		bmp.getPixels(pixels,0,bmpWidth, 0, 0, bmpWidth,bmpHeight);
		for(int i=0;i<pixels.length;i++) {
			// Only exact opaque white matches; near-white or semi-transparent white pixels are
			// kept.
			if(pixels[i] == Color.WHITE) {
				pixels[i] = Color.TRANSPARENT;
			}
		}
		// A config with alpha is needed so the cleared pixels stay transparent; ARGB_4444 stores 4
		// bits per channel.
		bmp = Bitmap.createBitmap(pixels, bmpWidth, bmpHeight, Bitmap.Config.ARGB_4444);
		
		setImageBitmap(bmp);
		
		return true;
	}
	
	/**
	 * Sets the fields setPosition uses for centring, so call this before setPosition; the view
	 * must already have layout params.
	 */
	public void setImageSize(int w, int h) {
		mImageWidth = w;
		mImageHeight = h;
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = mImageHeight;
		lp.width = mImageWidth;
		setLayoutParams(lp);
	}

	public void setPosition(Point pos) {
		// center the image on the given point
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		// For example, a 100 by 60 image at point (300, 200) gets left margin 250 and top margin
		// 170.
		params.leftMargin = pos.x - mImageWidth / 2;
		params.topMargin = pos.y - mImageHeight / 2;

		setLayoutParams(params);
	}
	
	protected void onSingleClick() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking turns multi-pointer actions into plain POINTER_DOWN and POINTER_UP codes.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mEventMode = DRAG;

			mClickDownX = (int) event.getX();
			mClickDownY = (int) event.getY();

			mDragStopX = (int) event.getRawX();
			mDragStopY = (int) event.getRawY();
			
			// Finger offset inside the view; a move places the left edge at the stored raw X minus
			// this offset.
			mDragStartX = (int) event.getX();
			mDragStartY = mDragStopY - getTop();
			
			if (event.getPointerCount() == 2 && true == mIsZoomEnable) {
				mPointerLenBefore = getPointerSpacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Fingers closer than 10 px do not start a zoom.
			if (getPointerSpacing(event)>10f && true == mIsZoomEnable) {
				mEventMode = ZOOM;
				mPointerLenBefore = getPointerSpacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any one finger ends both drag and zoom until the next first-finger down.
			mEventMode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			mEventMode = NONE;

			mClickTempX = (int) event.getX();
			mClickTempY = (int) event.getY();
			
			// The int casts truncate, so a click means the down and up points fall on the same
			// whole pixel.
			if(Math.abs(mClickTempX - mClickDownX) < 1 && Math.abs(mClickTempY - mClickDownY) < 1) {
				onSingleClick();
			}
			
			// Runs after every release, clicks included.
			dragInsideScreen();
			
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEventMode == DRAG) {
				// only move while the step stays within a small range
				if(Math.abs(mDragStopX - mDragStartX - getLeft()) < 88 && Math.abs(mDragStopY - mDragStartY - getTop()) < 85) {
					layout(mDragStopX - mDragStartX, mDragStopY - mDragStartY,
							mDragStopX + getWidth() - mDragStartX, mDragStopY - mDragStartY + getHeight());

					mDragStopX = (int) event.getRawX();
					mDragStopY = (int) event.getRawY();
				}

			} else if (mEventMode == ZOOM) {
				if(getPointerSpacing(event) > 10f) {
					mPointerLenAfter = getPointerSpacing(event);
					
					// A difference in pixels, not a ratio.
					float scale = mPointerLenAfter - mPointerLenBefore;
					
					// zoom only when the pointer distance changed by more than 5
					if (scale != 0 && Math.abs(scale) > 5f) {
						if (scale > 0) {
							this.setScale(mZoomScale, BIGGER);
						} else {
							this.setScale(mZoomScale, SMALLER);
						}
						
						// The baseline resets only after a step, so a slow pinch adds up until it
						// passes 5 px.
						mPointerLenBefore = mPointerLenAfter;
					}
				}
			}

			break;
		}
		// Passing the event on keeps ImageView click handling, so click listeners still fire. The
		// touch is consumed even when the view is not clickable, so the move and up events that
		// drag, zoom and click need still arrive after the down.
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Reads pointers 0 and 1, so the event must hold at least two pointers.
	 */
	private float getPointerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void dragInsideScreen() {
		if (mScreenW == 0 && mScreenH == 0) {
			return;
		}
		int endX = 0;
		int endY = 0;
		
		// Vertical snapping runs when the view fits the region's height, or when its top is above
		// zero at any height.
		if (getHeight() <= mScreenH || getTop() < 0) {
			if (getTop() < 0) {
				// moved past the top edge
				int top = getTop();

				// endY keeps the old negative top, so the animation starts where the view was
				// dropped.
				layout(getLeft(), 0, getRight(), getHeight());
				
				endY = top - getTop();
			} else if (getBottom() > mScreenH) {
				// moved past the bottom edge
				endY = getHeight() - mScreenH + getTop();
				
				layout(getLeft(), mScreenH - getHeight(),
						getRight(), mScreenH);
			}
		}

		// Horizontal snapping runs only when the view fits the region's width.
		if (getWidth() <= mScreenW) {
			if (getLeft() < 0) {
				// moved past the left edge
				endX = getLeft();
				
				layout(0, getTop(), getWidth(), getBottom());
				
			} else if (getRight() > mScreenW) {
				// moved past the right edge
				endX = getLeft() + (getWidth() - mScreenW);
				
				layout(mScreenW - getWidth(), getTop(), mScreenW, getBottom());

			}
		}

		if(endX != 0 || endY != 0) {
			// Draws the view at its old offset and slides it to its new place over 500 ms.
			transAnimation = new TranslateAnimation(endX, 0, endY, 0);
			transAnimation.setDuration(500);
			startAnimation(transAnimation);
		}
	}

	/**
	 * Each side moves by scale times the current size, truncated: a 200 by 100 view grows to 216
	 * by 108, while a size under 25 px changes by 0 along that axis.
	 */
	private void setScale(float scale,int enlargeOrShrink) {
		if (enlargeOrShrink == BIGGER) {
			setFrame(getLeft()-(int) (getWidth() * scale),
					getTop()-(int) (getHeight() * scale), 
					getRight()+(int) (getWidth() * scale),
					getBottom()+(int) (getHeight() * scale));
		} else if (enlargeOrShrink == SMALLER) {
			setFrame(getLeft()+(int) (getWidth() * scale),
					getTop()+(int) (getHeight() * scale), 
					getRight()-(int) (getWidth() * scale),
					getBottom()-(int) (getHeight() * scale));
		}
	}
}
