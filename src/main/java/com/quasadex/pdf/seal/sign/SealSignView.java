/*
 * Wraps an inflated overlay that holds a seal image and a slide-down menu, and reports where the
 * user drops the seal. The constructor hides everything and wires the image and background to open
 * and close the menu. show loads the image, sizes it from a rectangle, centres it on a start
 * point, binds OK and Cancel to the listener, fades the overlay in and opens the menu. mIsShowing
 * is shared by showMenu and hiddenMenu, so each starts its animation only when the menu state
 * changes.
 */
package com.quasadex.pdf.seal.sign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.artifex.mupdf.R;

public class SealSignView {
	
	/**
	 * Root of the inflated layout; the caller must add it to a window or parent to see it.
	 */
	public View mView;
	private View mSealMenuView;
	private View mBtnAdd;
	private View mBtnCancel;
	private SealImageView mSealImageView;
	/**
	 * Flips as soon as a menu animation starts, not when it ends.
	 */
	private boolean mIsShowing = false;
	private OnMenuClickListener mMenuClickListener = null;
	
	public interface OnMenuClickListener {
		public void onClickCancel();
		public void onClickOK(Point pos);
	}
	
	public SealSignView(Context context) {
		// The cast needs an Activity as the context.
		mView = ((Activity)context).getLayoutInflater().inflate(R.layout.seal_sign_layout, null);
		
		mSealImageView = (SealImageView) mView.findViewById(R.id.signer_seal_image);
		mSealMenuView = mView.findViewById(R.id.signer_seal_menu);
		
		mBtnAdd = mSealMenuView.findViewById(R.id.seal_menu_button_ok);
		mBtnCancel = mSealMenuView.findViewById(R.id.seal_menu_button_cancel);
		
		((TextView)mSealMenuView.findViewById(R.id.seal_menu_button_ok_text)).setText("\u76d6\u7ae0");
		((TextView)mSealMenuView.findViewById(R.id.seal_menu_button_cancel_text)).setText("\u53d6\u6d88");
		
		mView.setVisibility(View.INVISIBLE);
		mSealImageView.setVisibility(View.INVISIBLE);
		mSealMenuView.setVisibility(View.INVISIBLE);
		
		mSealImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		
		// Touch listeners run before onTouchEvent, and returning false lets the view's own drag
		// and zoom handling still run; the menu hides on finger down and returns on release.
		mSealImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					hiddenMenu();
					break;
				case MotionEvent.ACTION_UP:
					showMenu();
					break;
				}
				
				return false;
			}
		});
		
		// Taps on the overlay outside the image toggle the menu.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(true == mIsShowing) {
					hiddenMenu();
				} else {
					showMenu();
				}
			}
		});
		
	}
	
	/**
	 * Only the width and height of sealPos are used; the place comes from sealPosStart. Each call
	 * replaces the listener and both button handlers.
	 */
	public void show(byte[] sealImg, RectF sealPos, Point sealPosStart, String title, String msg, OnMenuClickListener listener) {
		mMenuClickListener = listener;
		
		((TextView)mSealMenuView.findViewById(R.id.seal_menu_title)).setText(title);
		((TextView)mSealMenuView.findViewById(R.id.seal_menu_message)).setText(msg);
		
		mSealImageView.loadImage(sealImg);
		
		// Truncated: left 10.5 and right 130.2 give width 119.
		int w = (int)(sealPos.right - sealPos.left);
		int h = (int)(sealPos.bottom - sealPos.top);
		
		mSealImageView.setImageSize(w,h);
		mSealImageView.setPosition(sealPosStart);
		
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenMenu();
				
				if(null != mMenuClickListener) {
					// Centre in parent coordinates. setPosition subtracts the same integer
					// half-size, so an unmoved seal reports sealPosStart.
					Point p = new Point(mSealImageView.getLeft() + mSealImageView.getWidth() / 2, 
							mSealImageView.getTop() + mSealImageView.getHeight() / 2);
					mMenuClickListener.onClickOK(p);
				}
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hides nothing itself; the overlay stays until hidden() is called.
				if(null != mMenuClickListener) {
					mMenuClickListener.onClickCancel();
				}
			}
		});
		
		mSealImageView.setVisibility(View.VISIBLE);
		
		showBackground();
		showMenu();
	}
	
	public void hidden() {
		mSealImageView.setVisibility(View.INVISIBLE);

		hiddenMenu();
		hiddenBackground();
	}
	
	private void showBackground() {
		mView.setVisibility(View.VISIBLE);
		
		Animation alphaAnimation = new AlphaAnimation(0, 1);// fade in
		alphaAnimation.setDuration(200);
        mView.setAnimation(alphaAnimation);
        alphaAnimation.startNow();
	}
	
	private void hiddenBackground() {
		mView.setVisibility(View.INVISIBLE);
		
		Animation alphaAnimation = new AlphaAnimation(1, 0);// fade out
		alphaAnimation.setDuration(200);
        mView.setAnimation(alphaAnimation);
        alphaAnimation.startNow();
	}
	
	public void showMenu() {
		if(true != mIsShowing) {
			// Slides in from one menu height above; a menu not yet measured has height 0 and
			// appears without sliding.
			Animation am = new TranslateAnimation(0,0, -mSealMenuView.getHeight(), 0);
			am.setDuration(200);

			am.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mSealMenuView.setVisibility(View.VISIBLE);
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
				
				public void onAnimationEnd(Animation animation) {
				}
			});
			
			mSealMenuView.startAnimation(am);
			
			mIsShowing = true;
		}
	}
	
	private void hiddenMenu() {
		if(true == mIsShowing) {
			Animation am = new TranslateAnimation(0,0, 0, -mSealMenuView.getHeight());
			am.setDuration(200);
			
			am.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
				
				// Visibility is cleared only when the slide ends, so the menu stays visible while
				// moving up.
				public void onAnimationEnd(Animation animation) {
					mSealMenuView.setVisibility(View.INVISIBLE);
				}
			});
			
			mSealMenuView.startAnimation(am);
			
			mIsShowing = false;
		}
	}
	
}
