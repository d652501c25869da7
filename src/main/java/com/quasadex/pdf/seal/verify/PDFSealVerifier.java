/*
 * Keeps one shared verifier that loads, verifies, draws and hit-tests the seal signatures of the
 * open PDF. initialize binds a MuPDFCore and creates a fresh signature pool and menu view, and it
 * must run before the other methods, which use both. Loading and verifying run page by page on
 * background tasks, and each cancels any earlier task of its own kind. The pool holds per-page
 * lists plus a sorted list of all signatures. Drawing and taps read the per-page lists and the
 * verify status that each signature holds.
 */
package com.quasadex.pdf.seal.verify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.quasadex.base.server.HttpException;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.IPDFVerifyListener;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.seseal.ISignatureParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PDFSealVerifier {
	
	private static Context mContext = null;
	
	private static PDFSealVerifier instance = null;
	
	private PDFSealVerifier() { }
	
	/**
	 * Every call overwrites the static context, even when the instance already exists, so
	 * initialize builds the view with the latest caller's context.
	 */
	public static synchronized PDFSealVerifier getInstance(Context context) {
		if(instance == null) {
			instance = new PDFSealVerifier();
		}
		mContext = context;
		return instance;
	}
	
	
	private MuPDFCore mCore;
	
	/**
	 * 初始化验章器, 在PDF文档加载完成后调用 <br>
	 * 并且该函数会创建一个验签后的菜单结果界面(主线程)
	 * @param core
	 */
	public void initialize(MuPDFCore core) {
		// Calling this again replaces both the pool and the menu view, and logs the old pool's
		// size.
		mCore = core;
		
		if(mSealSignaturePool != null) {
			FLog.e("Signature pool is not null, size is %d", mSealSignaturePool.mSortSignatureList.size());
		}
		
		mSealSignaturePool = new SealSignaturePool(mCore);
		mVerifyMenuView = new SealVerifyView(mContext);
	}
	
	/**
	 * 释放资源
	 */
	public void clear() {
		mSealSignaturePool.clear();
	}
	
	
	/** 验签后菜单结果的监听器 */
	private SealVerifyView.OnMenuClickListener mMenuListener = null;
	
	/**
	 * 当点击签章时，该类会创建一个菜单结果的绑定回调界面。请在加载完PDF文档后使用<br>
	 * 对于异步的请求，可以给出loading动画
	 * @param listener
	 */
	public void setMenuListener(SealVerifyView.OnMenuClickListener listener) {
		this.mMenuListener = listener;
	}
	
	/**
	 * 获取菜单View
	 */
	public View getVerifierView() {
		return mVerifyMenuView.mMenuView;
	}
	
	
	private SealSignaturePool mSealSignaturePool;
	
	private AsyncTask<Void, Void, Void> mLoadTasker;
	
	/**
	 * 加载当前PDF文档的所有签章, 
	 */
	public void loadSignatureAll() {
		
		if(mLoadTasker != null) {
			mLoadTasker.cancel(true);
			mLoadTasker = null;
		}
		
		mLoadTasker = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				
				// A failed page is logged and skipped so the remaining pages still load; sorting
				// runs once after all pages, so the sorted list covers every loaded signature.
				for(int i = 0; i < mCore.countPages(); i ++) {					
					if(!mSealSignaturePool.loadSignature(i)) {
						FLog.e("Failed to load signature on page %d", i);
					}
				}
				mSealSignaturePool.sortAllSealAnnotList();
				return null;
			}
		};
		
		mLoadTasker.execute(new Void[] {});
		
	}
	
	
	
	/**
	 * The background step does no work, so the task only brackets the caller's work with
	 * onVerifyPre and onVerifyFinish and redraws the view. Both view and listener may be null, and
	 * onVerifyFinish also fires on cancel.
	 */
	public AsyncTask<Void, Void, Void> createVerifyTaskInPage(int pageIndex, final View view, final IPDFVerifyListener listener) {
		return new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (null != view) {
					view.invalidate();
				}
				if (null != listener) {
					listener.onVerifyFinish();
				}
			}

			@Override
			protected void onPreExecute() {
				if (null != listener) {
					listener.onVerifyPre();
				}
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
				FLog.d("Verify tasker was cancelled");
				if (null != listener) {
					listener.onVerifyFinish();
				}
			}
		};
	}
	
	private AsyncTask<Void, Void, Void> mVerifyTasker;
	
	/**
	 * 验证当前PDF文档中所有签章的信息列表
	 */
	public void verifySignatureInAll(final IPDFVerifyListener listener) {
		
		if(mVerifyTasker != null) {
			mVerifyTasker.cancel(true);
			mVerifyTasker = null;
		}
		
		// The listener is called without a null check, so it must be non-null; isCancelled is
		// checked before each page, so a cancel takes effect between pages, not inside one.
		mVerifyTasker = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				
				for(int i = 0; i < mCore.countPages(); i ++) {
					if(isCancelled())
						break;
					verifySignature(i, this);
				}
				
				return null;
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			@Override
			protected void onPreExecute() {
				listener.onVerifyPre();
			}
			
			@Override
			protected void onPostExecute(Void result) {
				listener.onVerifyFinish();
			}
		};
		mVerifyTasker.execute(new Void[] {});
		
	}
	
	
	/**
	 * 获取当前文档中所有签章的排序表
	 * @return 签章的链表
	 */
	public List<IPDFSignature> getSignatureSortList() {
		// Copied into a new list so that callers adding or removing entries do not change the
		// pool's sorted list.
		List<IPDFSignature> list = new ArrayList<IPDFSignature>();
		for (SealSignature signature : mSealSignaturePool.mSortSignatureList) {
			list.add(signature);
		}
		return list;
	}
	
	public IPDFSignature getSignature(int pageIndex, int index) {
		// Null means the page has no loaded list; an index outside that list throws
		// IndexOutOfBoundsException.
		List<SealSignature> list = mSealSignaturePool.getSignatureList(pageIndex);
		if(list != null) {
			return list.get(index);
		}
		return null;
	}
	
	
	
	
	/**
	 * 骑缝章的额外普通章和通知公章的特殊显示需要根据Canvas来确定，因此需要调用<br>
	 * 显示结果: 验证失败时给出两个矩形, 并给出签名时间
	 * @param pageIndex 所要绘制的页索引
	 * @param pageView 所要绘制的PageView
	 * @param ratio 缩放倍数
	 * @param canvas 画布
	 */
	public void drawSignatureOnPageView(int pageIndex, View pageView, float ratio, Canvas canvas) {
		List<SealSignature> list = mSealSignaturePool.getSignatureList(pageIndex);
		if(list == null) {
			FLog.e("致命错误: 该页面未加载签章");
			return ;
		}
		
		for(SealSignature annot : list) {
			
			int verifyStatus = annot.getVerifyStatus().mStatus;
			// Statuses 0 and 3 get no drawing at all, neither bars nor time text.
			if(verifyStatus == 0 || 3 == verifyStatus) {
				continue;
			}
			
			RectF r = annot.getWidgetRect();
						
			if (2 == annot.getVerifyStatus().mStatus) {				
				
				Paint paint = new Paint();
				paint.setColor(0x69696969);
				paint.setAlpha(250);
				
				RectF widgetRect = new RectF(r.left * ratio, r.top * ratio, r.right * ratio, r.bottom * ratio);
				// The scaled widget height is cast to int before dividing into eighths: for a
				// height of 85.6 this gives 85 / 8 = 10, so the bars span top+20 to top+30 and
				// top+50 to top+60.
				int height = (int)(widgetRect.bottom - widgetRect.top) / 8;
				
				RectF r1 = new RectF(widgetRect.left, widgetRect.top + height * 2, widgetRect.right, widgetRect.top + height * 3);
				RectF r2 = new RectF(widgetRect.left, widgetRect.top + height * 5, widgetRect.right, widgetRect.top + height * 6);
				
				canvas.drawRect(r1.left, r1.top, r1.right, r1.bottom, paint);
				canvas.drawRect(r2.left, r2.top, r2.right, r2.bottom, paint);
			}
			
			ISignatureParser signatureParse = annot.getVerifyParse();
			// Time text is drawn only when a parser, a sign time and a show setting all exist.
			if(signatureParse == null || signatureParse.getTime() == null || signatureParse.getSignTimeShow() == null)
				continue;
			
			int signTimeColor = signatureParse.getSignTimeColor();
			String signTimeFontName = signatureParse.getSignTimeFontName();
			int signTimeFontSize = signatureParse.getSignTimeFontSize();
			int signTimeShowFormat = signatureParse.getSignTimeShowFormat();
			String signTimePosition = signatureParse.getSignTimePosition();
			Date time = signatureParse.getTime();
			
			// TimeShowDraw receives the unscaled widget rect, and the ratio is passed separately
			// to its paint and path getters; the text is drawn with a vertical offset of one times
			// the ratio.
			TimeShowDraw draw = new TimeShowDraw(mContext, r, time, signTimeShowFormat, signTimePosition, signTimeFontName, signTimeFontSize, signTimeColor);
			Paint textPaint = draw.getTextPaint(ratio);
			Path textPath = draw.getTextPosition(ratio);
			canvas.drawTextOnPath(draw.getText(), textPath, 0, 1.0f * ratio, textPaint);
		}
	}
	
	
	
	
	/**
	 * 判断(pageIndex, point)位置上是否拥有签名章
	 * @param pageIndex
	 * @param point
	 * @return 是否成功命中某个签名章
	 */
	public boolean tapOnSignature(int pageIndex, PointF point) {
		
		// A miss hides any open menu, so tapping empty space dismisses it; a hit shows the menu
		// for that signature with the current listener, which may still be null.
		SealSignature annot = mSealSignaturePool.hitSealAnnot(pageIndex, point.x, point.y);
		if(annot == null) {
			mVerifyMenuView.hidden();
			return false;
		}
		
		mVerifyMenuView.show(annot, mMenuListener);
		
		return true;
	}
	
	/**
	 * 正在响应签名的点击事件
	 */
	public boolean isVerifying() {
		// Reports whether the result menu is open, not whether a verify task is running.
		if(mVerifyMenuView.isShowing()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 关闭动态签名的点击菜单, 并取消正在进行的验证任务
	 */
	public void stopVerify() {
		if(mVerifyMenuView.isShowing()) {
			mVerifyMenuView.hidden();
		}
		// Only the verify-all task is cancelled; a load task started by loadSignatureAll keeps
		// running.
		if(mVerifyTasker != null) {
			mVerifyTasker.cancel(true);
			mVerifyTasker = null;
		}
	}
	
	
	private SealVerifyView mVerifyMenuView;
	
	/**
	 * 验证pageIndex的合法性并将其信息记录
	 */
	private void verifySignature(int pageIndex, AsyncTask<Void, Void, Void> tasker) {
		
		if(!mSealSignaturePool.loadSignature(pageIndex)) {
			FLog.e("Failed to load signature by page %d verify", pageIndex);
			return;
		}
		// After the first HttpException on this page, later signatures whose auth type is 0 get
		// true as the first argument; the signature that threw is not retried, and the flag starts
		// false again for each page.
		boolean timeout = false;
		List<SealSignature> list = mSealSignaturePool.getSignatureList(pageIndex);
		for (SealSignature member : list) {
			try {
				member.verifySignature(timeout && member.getAuthType() == 0, tasker);
			} catch(HttpException e) {
				timeout = true;
			}
		}
	}
	
	
	
	
	
}
