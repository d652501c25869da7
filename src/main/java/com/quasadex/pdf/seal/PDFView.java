/*
 * Shows a PDF in a MuPDF reader view and connects it to the seal signer, verifier and deleter
 * singletons, which are fetched for this view's context. openFile creates the MuPDFCore, then
 * builds the reader view and the signer, verifier and deleter around it. It stacks their views in
 * one inflated layout, jumps to the requested page and stores the document outline. closeFile
 * undoes this, and each signing call reopens the file through reOpenFile whether the seal succeeds
 * or fails. saveView records the scale, and restoreView starts a timer that waits for the page to
 * finish drawing, then has a Handler call resumeScale to apply the saved scale. Reader-view
 * gestures are forwarded to IPDFViewListener.
 */
package com.quasadex.pdf.seal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.MuPDFReaderView;
import com.artifex.mupdf.MuPDFView;
import com.artifex.mupdf.OutlineItem;
import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.delete.PDFSealDeleter;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.sign.PDFSealSigner;
import com.quasadex.pdf.seal.sign.SealSignView;
import com.quasadex.pdf.seal.util.PrintUtil;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;
import com.quasadex.pdf.seal.verify.SealVerifyView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * PDF阅读器视图
 */

public class PDFView extends RelativeLayout {

	public static boolean test1=false;
	
	/**
	 * MuPDF阅读器视图
	 */
	private MuPDFReaderView   mMuPDFReaderView;
	/**
	 * Set from the signer and verifier during openFile, and added above the reader view in this
	 * order.
	 */
	private View 		      mSignerView;
	private View              mWrittenView;
	private View              mVerifierView;
	/**
	 * Non-null only while a document is open; openFile, closeFile and most queries use it as the
	 * open flag.
	 */
	public MuPDFCore          mCore = null;
	/**打开的文件**/
	private String    mFilePath;
	/**
	 * Page index captured by reOpenFile before closing, so the reopened document returns to the
	 * same page.
	 */
	private int  mDisplayPageNum =0;
	/**上下文**/
	private Context  mContext;
	/**主事件监听器**/
	private IPDFViewListener mMainListener = null;
	/**
	 * mOldRect and mOldScale are written by saveView and read by resumeScale; until saveView runs
	 * they hold null and 0.
	 */
	protected Rect mOldRect;
	protected float mOldScale;
	protected Point mOldPoint;
	/**
	 * May stay null: the reader-view callbacks check for this, but the verifier menu callbacks
	 * call it directly, so it must be set before those menus are used.
	 */
	public void setListener(IPDFViewListener listener){
		 this.mMainListener = listener;
	}
	/**
	 * The stored context must be an Activity, or openFile rejects it.
	 */
	public PDFView(Context context) {
		super(context);
		mContext = context;
	}
	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	/**
	 * 打开文件
	 * @param filePath
	 * @param pageNum
	 * @throws PDFException 
	 */
	public void openFile(String filePath,int pageNum) throws PDFException{
		// A second open while a document is loaded is silently ignored; closeFile must come first,
		// as reOpenFile does.
		if(mCore!=null)
			return;
		//创建核心，打开PDF文件
		try {
			// Any failure here is turned into PDFException code 2, and the original cause is not
			// kept.
			mCore = new MuPDFCore(filePath);
		} catch (Exception e1) {
			throw new PDFException(2, "打开PDF文档失败，"
					+" 文档结构可能已经损坏");
		}
		if (mCore.needsPassword()) {
			// Resetting mCore leaves the view in the no-document state, so a later openFile can
			// try again.
			mCore = null ;
			throw new PDFException(2, "PDF文档已被密码保护, 暂不支持打开文档");
		}
		if (!(mContext instanceof Activity)){
			mCore = null ;
			throw new PDFException(2, "Context is not a Activity");
		}
		Activity activity = (Activity)mContext;
		// Must be set before createSealSignerInstance, which passes it to signer.initialize.
		mFilePath=filePath;
		
		//创建MuPDF阅读器View
		createReaderView(activity);
		// The signer and verifier create mSignerView, mWrittenView and mVerifierView. These calls
		// must come before the addView calls below.
		createSealSignerInstance();                //创建电子印章签批实例
		createSealVerifierInstance();              //创建并加载电子印章
		createSealDeleterInstance();               //创建电子印章删除实例
		//将MuPDF阅读器View添加当到视图
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent; it is attached by addView below, after its children have been
		// added.
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.pdf_reader_view_layout, null);
		layout.setBackgroundResource(R.drawable.tiled_background);
		layout.addView(mMuPDFReaderView);
		layout.addView(mSignerView);
		layout.addView(mWrittenView);
		// Added last, so it draws on top, spanning the full width at its content height.
		layout.addView(mVerifierView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(layout);
		//跳到指定页
		mMuPDFReaderView.setDisplayedViewIndex(pageNum);
		
		//设置文档大纲
		OutlineItem[] outline =mCore.getOutline();
		// A document with no outline leaves the stored outline unchanged; after closeFile it is
		// null.
		if(outline!=null)
			PDFApplication.setDocOutline(outline);//保存大纲
	}
	/**
	 * 关闭文件
	 */
	public void closeFile(){
		if(mCore==null)
			return;
		
		// The shared outline and the verifier's loaded signatures are cleared before the views are
		// torn down.
		PDFApplication.setDocOutline(null);
		PDFSealVerifier.getInstance(mContext).clear();
		
		//清理视图
		RelativeLayout layout = (RelativeLayout)mMuPDFReaderView.getParent();
		layout.removeView(mMuPDFReaderView);
		layout.removeView(mSignerView);
		layout.removeView(mWrittenView);
		layout.removeView(mVerifierView);
		mMuPDFReaderView.clearReaderView();
		mMuPDFReaderView = null;
		mSignerView = null;
		mWrittenView = null;
		mVerifierView = null;
		removeView(layout);
		
		//清理数据
		 mCore.onDestroy();
		 mCore = null;
		 System.gc();
	}
	/**
	 * 是否加密文档
	 * @return true表示已加密；false表示未加密
	 */
	public boolean isFileEncrypted(){
		// Requires an open document, because mCore is used without a null check.
		return mCore.isEncryptedPDF();
	}
	
	/**
	 * 是否是安全状态判断文件是否关闭
	 * @return	true安全状态；否则false。
	 */
	public boolean isFileCloseSafely(){
		//判断文件是否关闭
		if(!mMuPDFReaderView.isPageDrawFinished()){
			//渲染没有完成。
			return false;
		}
		// True only once the reader view reports that the displayed page has finished drawing;
		// this needs an open document.
		return true;
	} 
	/**
	 * 重新打开文档
	 */
	public void reOpenFile(String filePath){
		// Read before closeFile sets the reader view to null; this requires an open document.
		mDisplayPageNum = mMuPDFReaderView.getDisplayedViewIndex();
		closeFile();
		try {
			// A failed reopen is only logged. mCore is then null, so the view shows no document
			// and resumeScale returns early.
			openFile(filePath, mDisplayPageNum);
		} catch (PDFException e) {
			Log.e("gpf", Log.getStackTraceString(e));
		}
	}
	/**
	 * 打印当前指定的View截图
	 */
	public void printCurrentPage(View shotView){
		// Only prints when a document is open; the displayed page and the given view are passed to
		// PrintUtil.
		if(mMuPDFReaderView != null){
		    MuPDFPageView pageView = (MuPDFPageView)mMuPDFReaderView.getDisplayedView();
		    PrintUtil printUtil = new PrintUtil();
		    printUtil.shotViewAsImage(shotView, pageView, false);
		}
	}
	/**
	 * 获取当前页码
	 * @return
	 */
	public int getCurrentPage(){
		// Falls back to page 0 when no document is open.
		if(mMuPDFReaderView!=null)
			return mMuPDFReaderView.getDisplayedViewIndex();
		return 0;
	}
	/*
	 * 获取文档页数
	 */
	public int getPageCount(){
		// Falls back to a count of 0 when no document is open.
		if(mCore!=null)
			return mCore.countPages();
		return 0;
	}
	/**
	 * 获取一个点在readerViewer中真正的坐标
	 * @param point
	 * @return
	 */
	public Point getRealLoc(Point point){
		if(mMuPDFReaderView!=null)
			return mMuPDFReaderView.getRealLoc(point);
		// Returns null when no document is open, so callers must check the result.
		return null;
	}
	/**
	 * 获取当前缩放比例
	 * @return
	 */
	public  float getCurrentScale(){
		if(mMuPDFReaderView!=null)
			return mMuPDFReaderView.getCurrentScale();
		// Falls back to a neutral scale of 1.0 when no document is open.
		return 1.0f;
	}
	
	/**
	 * Stores the visible rectangle and scale for resumeScale; this requires an open document.
	 */
	public void saveView(){
		mOldRect=mMuPDFReaderView.getCurrentView();
	    mOldScale=mMuPDFReaderView.getCurrentScale();
	}
	
	public void resumeScale(){
		// With no document open (never opened, closed, or its reopening failed) no reader view
		// will come back, so there is nothing to restore.
		if(mCore==null)
			return;
		// Otherwise this blocks the calling thread, checking every 500 ms, until openFile has
		// created the reader view.
		while(mMuPDFReaderView==null){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt is printed and the loop keeps waiting.
				e.printStackTrace();
			}
		}
		mMuPDFReaderView.restoreView(mOldScale, mOldRect);
		//调用computeScroll方法缩放手机屏幕
		mMuPDFReaderView.getmScroller().startScroll(0, 0, 1, 1,   
                10);  
        //投递到视图消息队列执行缩放
		mMuPDFReaderView.post(mMuPDFReaderView); 
	}
	/**
	 * A Timer that holds at most one pending restore task. Its tasks run on the timer's background
	 * thread.
	 */
	private class RestoreViewTimer extends Timer{ 
		/**
		 * 保存指定timer
		 */
		private RestoreViewTask pendingTask;
		/**
		 * Replaces any pending task. For example, restoreView at 0 ms schedules a task for 200 ms,
		 * and a second call at 150 ms cancels it and schedules one for 350 ms.
		 */
		public void flushTimer(long delay){ 
			cancelTimer();
			pendingTask = new RestoreViewTask();
		    schedule(pendingTask, delay);
		 }
		 public void cancelTimer(){ 
			 if(pendingTask != null){
				 pendingTask.cancel();
			 }
			 pendingTask = null;
		 }
		 
		 /**
		  * Runs on the timer thread, so it only checks the draw state and hands the restore to
		  * moveHandler.
		  */
		 private class RestoreViewTask extends TimerTask{ 
		  @Override 
		  public void run() { 
			  //判断渲染是否完成
			   //如果未完成 重新启动
			  try {
				// Checks again every 100 ms until the page has finished drawing. If an exception
				// occurs, it is logged and the restore is still sent; resumeScale then waits for
				// the view, or returns when no document is open.
				if(!mMuPDFReaderView.isPageDrawFinished()){
					//渲染没有完成。
					flushTimer(100);
					// The retry replaces pendingTask, so a later cancelTimer stops the polling
					// chain.
					return;
				}
			} catch (Exception e) {
				Log.e("gpf", Log.getStackTraceString(e));
			}
			//发送handler恢复视图
			moveHandler.sendEmptyMessage(0);  
		  }
	}
	}
	/**
	 * A java.util.Timer starts its thread when it is constructed, so the thread exists for as long
	 * as this view does.
	 */
	public RestoreViewTimer moveTimer = new RestoreViewTimer();
	
	
	/**
	 * 复原视图
	 * @Title restoreView
	 */
	public void restoreView(){
		// The first draw check happens 200 ms after the call.
		moveTimer.flushTimer(200);
	}
	/**
	 * Bound to the Looper of the thread that constructs PDFView, so resumeScale runs there and not
	 * on the timer thread. Any message triggers it.
	 */
	private Handler moveHandler = new Handler(){
	    	    public void handleMessage(Message msg){
	    	    	resumeScale();
	    	   }
	};
	/**
	 * 定位到前一页
	 * @Title gotoPrePage
	 */
	public void gotoPrePage(){
		// gotoPrePage, gotoNextPage and gotoPage require an open document.
		mMuPDFReaderView.moveToPrevious();
	}
	/**
	 * 定位到后一页
	 * @Title gotoNextPage
	 */
	public void gotoNextPage(){
		mMuPDFReaderView.moveToNext();
	}
	/**
	 * 定位到指定页
	 * @Title gotoPage
	 * @param pageIndex
	 */
	public void gotoPage(int pageIndex){
		mMuPDFReaderView.setDisplayedViewIndex(pageIndex);
	}
	/**
	 * 获取签章个数
	 * @return
	 */
	public int getSignatureCount(){	
		// Counts the signatures the verifier loaded through loadSignatureAll during openFile.
		if (mCore != null)
			return PDFSealVerifier.getInstance(mContext)
					.getSignatureSortList().size();
		return 0;
	}
	/**
	 * 拖动方式电子印章签章
	 * @param loc
	 */
	public void signSealByDraggable(IPDFSeal seal , Point loc,final IPDFSignListener listener) {		
		// The page is reset to its original scale before the displayed page is passed to the
		// signer.
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView)mMuPDFReaderView.getDisplayedView();
		if(pageView == null){
			// An invalid page is reported with code 1, and no reopen follows.
			listener.onSignFailed(new PDFException(1, "无效的PDF文档页"));
			return;
		}
		//执行签章
		PDFSealSigner.getInstance(mContext).signSealByDraggable(pageView,seal, loc,new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}
			@Override
			public void onSignSuccess() {
				listener.onSignSuccess();
				// Runs after the caller's onSignSuccess, so the caller still sees the old views at
				// that point.
				reOpenFile(mFilePath);
			}
			@Override
			public void onSignFailed(PDFException e) {
				listener.onSignFailed(e);
				reOpenFile(mFilePath);
			}
		});
	}
	/**
	 * 坐标方式电子印章签章
	 * @param loc
	 */
	public void signSealByLocation(IPDFSeal seal,Point loc,final IPDFSignListener listener){
		// Same flow as signSealByDraggable, but the seal is placed at a given location.
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView)mMuPDFReaderView.getDisplayedView();
		if(pageView == null){
			listener.onSignFailed(new PDFException(1, "无效的PDF文档页"));
			return;
		}
		//执行签章
		PDFSealSigner.getInstance(mContext).signSealByLocation(pageView, seal, loc,new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}
			@Override
			public void onSignSuccess() {
				listener.onSignSuccess();
				reOpenFile(mFilePath);
			}
			@Override
			public void onSignFailed(PDFException e) {
				listener.onSignFailed(e);
				reOpenFile(mFilePath);
			}
		});
	}
	

	
	/*
	 * 恢复页面原始比例
	 */
	public void resumePageScale(){
		mMuPDFReaderView.resumePageScale();
	}
	

	
	/**
	 * 坐标方式签章
	 * @param pdfSign
	 * @param loc
	 */
	public void signByLocation(PDFSign pdfSign,Point loc,final IPDFSignListener listener){
		// Same flow again, but signs with a PDFSign instead of an IPDFSeal.
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView)mMuPDFReaderView.getDisplayedView();
		if(pageView == null){
			listener.onSignFailed(new PDFException(1, "无效的PDF文档页"));
			return;
		}
		//执行签章
		PDFSealSigner.getInstance(mContext).signByLocation(pageView, pdfSign, loc,new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}
			@Override
			public void onSignSuccess() {
				listener.onSignSuccess();
				reOpenFile(mFilePath);
			}
			@Override
			public void onSignFailed(PDFException e) {
				listener.onSignFailed(e);
				reOpenFile(mFilePath);
			}
		});
	}

	/**
	 * 是否是签章模式
	 * @return
	 */
	public boolean isSigningState(){
		// True while the signer is either writing or signing; false when no document is open.
		if (mCore != null) {
			PDFSealSigner sealSigner = PDFSealSigner.getInstance(mContext);
			if(sealSigner.isWriting())
				return true;
			return sealSigner.isSigning();
		}
		return false;
	}
	
	/**
	 * 停止签章
	 */
	public void stopSign() {
		if (mCore != null) {
			PDFSealSigner sealSigner = PDFSealSigner.getInstance(mContext);
			sealSigner.stopSignature();
		}
	}

	/**
	 * 是否是签名验证模式
	 * @return
	 */
	public boolean isVerifyingState() {
		if (mCore != null)
			return PDFSealVerifier.getInstance(mContext).isVerifying();
		return false;
	}

	/**
	 * 停止签名验证
	 */
	public void stopVerify() {
		if (mCore != null)
			PDFSealVerifier.getInstance(mContext).stopVerify();
	}

	/**
	 * 验证所有签名
	 */
	public void verifySignature(IPDFVerifyListener listener) {
         // Unlike the other verifier calls, this does not check whether a document is open.
         PDFSealVerifier instance = PDFSealVerifier.getInstance(mContext);
         instance.verifySignatureInAll(listener);
	}

	/**
	 * 验证单个签名
	 */
	public void verifySignature(IPDFSignature signature) {
		signature.verifySignature();
	}

	/**
	 * 删除签名
	 */
	public void deleteSignature(IPDFSignature signature,IPDFDeleteListener listener){
		// The deleter locates the signature by its page and index and is given its authentication
		// type.
		PDFSealDeleter.getInstance(mContext).deleteSignature(signature.getPage(), signature.getIndex(), listener, signature.getAuthType());
	}
	/**
	 * 创建SealSigner
	 */
	private void createSealSignerInstance(){
		// initialize must run before the signer's views are read.
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		signer.initialize(mFilePath, mCore);
		mSignerView = signer.getSignerView();
		mWrittenView = signer.getWrittenView();
		//签章菜单监听
		signer.setMenuListener(new SealSignView.OnMenuClickListener() {
			@Override
			public void onClickOK(Point loc) {
			}
			@Override
			public void onClickCancel() {
			}
		});
	}
	/**
	 * 创建SealVerifier，并加载注册的电子印章
	 */
	private void createSealVerifierInstance(){
		PDFSealVerifier verifier = PDFSealVerifier.getInstance(mContext);
		// initialize must come before getVerifierView and loadSignatureAll.
		verifier.initialize(mCore);
		mVerifierView = verifier.getVerifierView();
		verifier.loadSignatureAll();
		//签名验证菜单监听
		verifier.setMenuListener(new SealVerifyView.OnMenuClickListener() {
			@Override
			public void onClickVerify(IPDFSignature signature) {
				mMainListener.onPDFMenuClickVerifySignature(signature);
			}
			@Override
			public void onClickDelete(final IPDFSignature sign) {
				//公共设备上删除公共证书的签章时，先确认并登录该证书
				String certCommonName = sign.getPDFCert().getCertCommonName();
				String certGivenName = sign.getPDFCert().getCertGivenName();
				final IPDFConfig globalConfig = PDFApplication.getConfig();
				final String certUnique = globalConfig.getPublicCertUnique();
				// On public equipment, deleting a seal whose certificate name matches the
				// configured public certificate needs confirmation and a certificate login; every
				// other delete is forwarded at once.
				if (globalConfig.isPublicEquipment()&&(certCommonName.equals(certUnique) || certGivenName.equals(certUnique))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示");
					builder.setMessage("确定删除该签批吗？");
					builder.setCancelable(false);
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// A failure to load certificates is only printed. getCert may then
								// return null, which leads to the toast.
								PDFApplication.loadCerts();
							} catch (PDFException e) {
								e.printStackTrace();
							}
							IPDFCert cert = PDFApplication.getCert(certUnique);
							String password = globalConfig.getPublicPassword();
							try {
								if(cert!=null){
									// Logs in with the configured public password first. If login
									// throws, the delete is not forwarded.
									cert.login(password);
									mMainListener.onPDFMenuClickDeleteSignature(sign);
								}else{
									Toast.makeText(mContext,"无法找到对应的证书！",Toast.LENGTH_LONG).show();
								}
							} catch (PDFException e) {
								e.printStackTrace();
							}
						}
					});
					// The created dialog is discarded; show() builds and displays its own dialog.
					builder.create();
					builder.show();
				}else{
					mMainListener.onPDFMenuClickDeleteSignature(sign);
				}
			}
		});
	}
	/*
	 * 创建删除器
	 */
	private void createSealDeleterInstance(){
		PDFSealDeleter deleter = PDFSealDeleter.getInstance(mContext);
		// The deleter receives only the core, not the file path.
		deleter.initialize(mCore);
	}
	/**
	 * 创建MuPDF阅读器视图
	 */
	private void createReaderView(Activity activity){
		// 阅读器视图
		mMuPDFReaderView = new MuPDFReaderView(activity) {
			@Override
			protected void onMoveToChild(int pageIndex) {
				// The superclass handles the move first, then the listener gets the page index and
				// the page count.
				super.onMoveToChild(pageIndex);
				//页移动完成
				if (mMainListener != null)
					mMainListener.onPDFDocPageMoveProgress(pageIndex, getPageCount());
			}
			@Override
			protected void onTapMainDocArea() {
				if (mMainListener != null)
					mMainListener.onPDFTapDocMainArea();
			}
			@Override
			protected void onTapSignatureArea() {
				if (mMainListener != null)
					mMainListener.onPDFTapSignatureArea();
			}
			@Override
			protected void onDocMotion() {
				if (mMainListener != null)
					mMainListener.onPDFDocMotion();
				// Any document motion ends an active verification.
				PDFSealVerifier verifier = PDFSealVerifier.getInstance(mContext);
				if(verifier.isVerifying())
					verifier.stopVerify();
				
			}
			/**
			 *长按开始
			 */
			protected void onTapLongPress(int x, int y) {
				// A long press also ends an active verification, after the listener has been
				// notified.
				super.onTapLongPress(x, y);
				if (mMainListener != null)
					mMainListener.onPDFDocLongPress(x, y);
				PDFSealVerifier verifier = PDFSealVerifier.getInstance(mContext);
				if(verifier.isVerifying())
					verifier.stopVerify();
			}
		};
		// The adapter reads pages from mCore, which must already be set when this method runs.
		mMuPDFReaderView.setAdapter(new MuPDFPageAdapter(mContext, mCore));
	}
	public MuPDFCore getmCore() {
		return mCore;
	}
	
}
