/*
 * Shows a seal verification panel for one PDF signature and routes its button taps to a listener
 * supplied by the caller. The panel slides in from above. Its title, message colour and buttons
 * are filled from the signature's auth type, verify status and place in the signing sequence. The
 * constructor inflates the panel once. show and hidden then toggle it, sharing the visibility flag
 * and the page/index pair that lets show skip a repeat call for the same seal.
 */
package com.quasadex.pdf.seal.verify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.util.PDFConstant;

public class SealVerifyView {
	/**
	 * Inflated with no parent, so this class never attaches it; the caller must add it to a layout
	 * before show can animate it.
	 */
	public View 			mMenuView 			= null;
	private Activity 		mParentActivity 	= null;

	private View 			mBtnSealVerify 		= null;
	private View 			mBtnSealDelete 		= null;

	/**
	 * Set as soon as a slide starts, not when it ends, so show and hidden already see the target
	 * state during the 200 ms animation.
	 */
	private boolean			mIsVisible 			= false;
	/**
	 * Together with mSealIndex, identifies the seal last shown so show can return early on a
	 * repeat call.
	 */
	private int 			mSealPage			= 0;
	private int				mSealIndex			= 0;

	private OnMenuClickListener mListener = null;

	public interface OnMenuClickListener {
		public abstract void onClickVerify(IPDFSignature pdfSignature);
		public abstract void onClickDelete(IPDFSignature pdfSignature);
	}

	public SealVerifyView(Context context) {
		// Throws ClassCastException if the context is not an Activity; the activity is used only
		// for its layout inflater.
		this.mParentActivity = (Activity) context;
		LayoutInflater inflater = mParentActivity.getLayoutInflater();
		mMenuView = inflater.inflate(R.layout.seal_verify_layout, null);
		mMenuView.setVisibility(View.INVISIBLE);

		mBtnSealVerify = mMenuView.findViewById(R.id.seal_menu_button_ok);
		mBtnSealDelete = mMenuView.findViewById(R.id.seal_menu_button_cancel);

		((TextView)mMenuView.findViewById(R.id.seal_menu_button_ok_text)).setText("验证");
		((TextView)mMenuView.findViewById(R.id.seal_menu_button_cancel_text)).setText("撤销");
		((TextView)mMenuView.findViewById(R.id.seal_menu_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	}

	public boolean isShowing() {
		return mIsVisible;
	}

	public void show(final IPDFSignature pdfSignature, final OnMenuClickListener listener) {
		// Stored before the early return below, so a new listener replaces the old one even when
		// the panel content is not refreshed; the click handlers read this field at tap time.
		mListener = listener;
		int 	pageIndex = pdfSignature.getPage();
		int 	sealIndex = pdfSignature.getIndex();

		// Skipped only when the panel is visible and both page and index match; a hidden panel is
		// always refilled.
		if (true == mIsVisible && sealIndex == mSealIndex && pageIndex == mSealPage) {
			return;
		}

		mSealPage 		= pageIndex;
		mSealIndex 		= sealIndex;

		String 	sealMessage = "";
		// Defaults kept for any status not handled below: an empty message in the success colour.
		int 	sealColor = Color.parseColor(PDFConstant.TEXT_COLOR_SUCCESS);

		int 	verifyStatus = pdfSignature.getVerifyStatus().mStatus;
		String 	sealName 		= null;
		int 	authType 		= pdfSignature.getAuthType();

		switch (authType) {
			case 1:
				sealName = "手写签名";
				break;
			case 2:
				sealName = "文字签批";
				break;
			default :
				sealName = "签名签章：" + pdfSignature.getPDFSeal().getName();
				break;
		}

		// Statuses 0 and 3 replace the name chosen above and keep the empty message; 1 and 2 keep
		// the name and show the status message, in green or in the failed colour.
		switch (verifyStatus) {
			case 0:
				sealName = "未验证的签章签名";
				break;
			case 1:
				sealMessage 	= pdfSignature.getVerifyStatus().mMessage;
				sealColor 		= 0xFF00FF00;
				break;
			case 2:
				sealMessage 	= pdfSignature.getVerifyStatus().mMessage;
				sealColor 		= Color.parseColor(PDFConstant.TEXT_COLOR_FAILED);
				break;
			case 3:
				sealName = "未识别的签章签名";
				break;
			default :
				break;
		}

		((TextView)mMenuView.findViewById(R.id.seal_menu_title)).setText(sealName);
		((TextView)mMenuView.findViewById(R.id.seal_menu_message)).setTextColor(sealColor);
		((TextView)mMenuView.findViewById(R.id.seal_menu_message)).setText(sealMessage);

		// Only the last signature can be withdrawn. For earlier ones the delete button is
		// disabled, its icon is hidden and its label shows the 1-based position in a 10 dip font.
		// For example, getSequence() of 2 shows the number 3.
		if (false == pdfSignature.isLast()) {
			((TextView)mMenuView.findViewById(R.id.seal_menu_button_cancel_text)).setTextColor(Color.LTGRAY);
			mBtnSealDelete.setEnabled(false);
			mMenuView.findViewById(R.id.seal_menu_button_cancel_icon).setVisibility(View.INVISIBLE);
			((TextView)mMenuView.findViewById(R.id.seal_menu_button_cancel_text)).setText("第" + (pdfSignature.getSequence() + 1) + "个签批");
			((TextView)mMenuView.findViewById(R.id.seal_menu_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		} else {
			((TextView)mMenuView.findViewById(R.id.seal_menu_button_cancel_text)).setTextColor(Color.WHITE);
			// Restores everything the other branch changed, since the same views are reused across
			// seals.
			mBtnSealDelete.setEnabled(true);
			mMenuView.findViewById(R.id.seal_menu_button_cancel_icon).setVisibility(View.VISIBLE);
			((TextView)mMenuView.findViewById(R.id.seal_menu_button_cancel_text)).setText("撤销");
			((TextView)mMenuView.findViewById(R.id.seal_menu_button_cancel_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}

		// Rebound on every refill so a tap reports the signature passed to the latest show.
		mBtnSealVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickVerify(pdfSignature);
				}
			}
		});

		mBtnSealDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickDelete(pdfSignature);
				}
			}
		});

		if (true != mIsVisible) {
			// Slides from one view height above its place down into it; if the view has not been
			// laid out yet, getHeight is 0 and the slide covers no distance.
			Animation animation = new TranslateAnimation(0, 0, -mMenuView.getHeight(), 0);
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Made visible here because the constructor left the panel INVISIBLE.
					mMenuView.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			mMenuView.startAnimation(animation);
			mIsVisible = true;
		}
	}

	/**
	 * Does nothing when the panel is already hidden.
	 */
	public void hidden() {
		if (true == mIsVisible) {
			Animation animation = new TranslateAnimation(0, 0, 0, -mMenuView.getHeight());
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hidden only after the slide-up finishes, so the panel stays drawn while it
					// moves out.
					mMenuView.setVisibility(View.INVISIBLE);
				}
			});
			mMenuView.startAnimation(animation);
			mIsVisible = false;
		}
	}
}
