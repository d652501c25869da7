/*
 * Runs an overlay where the user signs a PDF by hand. The constructor inflates the layout and
 * wires the signature pad, a menu with confirm and cancel, and a settings panel with a width seek
 * bar and colour buttons, then hides everything. startSign stores the callback and may wait on a
 * worker thread for the pad's fingerprint device state; show then logs in a signing certificate
 * before revealing the pad. Confirming either builds the signature directly or first captures a
 * fingerprint on a worker thread that reports result codes to handler. createSign takes the
 * transparent signature bitmap, builds a PDFSign in an AsyncTask and hands it, with the
 * certificate and location, to OnMenuClickListener. The onSigner and onFinger flags guard against
 * repeated confirmation, and hidden saves pen width and colour back to the global config.
 */
package com.quasadex.pdf.seal.written.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.R;
import com.quasadex.pdf.fingerprint.FingerPrint;
import com.quasadex.pdf.fingerprint.FingerprintHelper;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.written.utils.SealMaker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机端手写签名
 */
public class WrittenSignView {

	/** 半透明色 */
	public static final int BC_WRITTEN = 0x40F0F0F0;

	/** 签名背景色 */
	public static final int BC_SIGN = 0x80202020;

	/** 签批框 */
	private SignaturePad mWrittenPad;

	/** 主界面 */
	public RelativeLayout mView;

	/** 签批框背景 */
	public View mBackView;

	/** 签批框菜单 */
	private View mWrittenMenuView;
	private View mBtnWrittenConfig;
	private View mBtnWrittenOK;
	/**
	 * These three views are also handed to the pad through its public fields; the enlarged confirm
	 * area in the constructor picks its path by whether fingerIv or signIv is not GONE.
	 */
	private ImageView signIv;
	private ImageView fingerIv;
	private ImageView placeHolder;
	private View mBtnWrittenCancel;

	/** 设置界面菜单 */
	private View mWrittenMenuConfig;
	private TextView mBtnHideMenu;
	private SeekBar mSeekBar;
	private LinearLayout mLayoutColors;
	private ColorButton mColorSelected;

	/** 当前签名相关参数信息 */
	private PDFCert mCertData;
	private PDFSign mSignParam;
	/**
	 * Scale passed to SealMaker.getSign; showContent sets it from the caller's scale and hidden
	 * resets it to 1.
	 */
	private float mPageScale = 1;
	/**
	 * Reported to onClickOK: the pad's bitmap location with y moved down by the menu view's
	 * height.
	 */
	private Point mSignLoc;

	/** 系统全局设置 */
	private IPDFConfig mGlobalConfig;

	/** 定时器 **/
	private ShowMenuTimer mMenuTimer;

	/** 父Activity **/
	private Activity mParentActivity;

	/** 菜单事件回调接口 **/
	private OnMenuClickListener mMenuClickListener = null;

	/** 签名盖章大小 */
	private float mScale;

	/** 签名盖章位图 */
	private Bitmap mSealPic;

	/** 菜单是否显示 **/
	private boolean mIsWrittenMenuShowing;

	/** 判断开始签名进行指纹录入 **/
	private boolean onFinger = false;

	/** 防止重复签名 **/
	private boolean onSigner = false;

	/** 构造方法初始化设置,不包括初始化形态 */
	public WrittenSignView(Context context) {
		// The context must be an Activity; anything else fails this cast.
		mParentActivity = (Activity) context;

		// 初始化定时器
		mMenuTimer = new ShowMenuTimer();

		// 初始化界面
		mView = (RelativeLayout) mParentActivity.getLayoutInflater().inflate(R.layout.written_sign_layout, null);
		mBackView = mView.findViewById(R.id.signer_written_background);
		mWrittenPad = (SignaturePad) mView.findViewById(R.id.signer_written_signaturepad);
		mWrittenMenuView = mView.findViewById(R.id.signer_written_menu);
		mBtnWrittenConfig = mWrittenMenuView.findViewById(R.id.written_menu_button_setting);
		mBtnWrittenOK = mWrittenMenuView.findViewById(R.id.written_menu_button_ok);
		signIv = (ImageView) mBtnWrittenOK.findViewById(R.id.toSignIv);
		fingerIv = (ImageView) mBtnWrittenOK.findViewById(R.id.toFingerIv);
		placeHolder = (ImageView) mBtnWrittenOK.findViewById(R.id.placeHolder);
		// Both confirm icons start GONE and the placeholder INVISIBLE, so no confirm path is open
		// until an icon is made visible.
		signIv.setVisibility(View.GONE);
		fingerIv.setVisibility(View.GONE);
		placeHolder.setVisibility(View.INVISIBLE);
		mWrittenPad.signIv = signIv;
		mWrittenPad.fingerIv = fingerIv;
		mWrittenPad.placeHolder = placeHolder;
		mBtnWrittenCancel = mWrittenMenuView.findViewById(R.id.written_menu_button_cancel);
		mWrittenMenuConfig = mView.findViewById(R.id.written_menu_setting);
		// The same view is handed to the pad through its notice field.
		mWrittenMenuNotice = mView.findViewById(R.id.written_menu_notice);
		mWrittenPad.notice = mWrittenMenuNotice;
		mBtnHideMenu = (TextView) mWrittenMenuConfig.findViewById(R.id.written_menu_button_hidemenu);
		mSeekBar = (SeekBar) mWrittenMenuConfig.findViewById(R.id.written_menu_seekbar);
		mLayoutColors = (LinearLayout) mWrittenMenuConfig.findViewById(R.id.written_menu_layout_color);
		
		TextView btnWrittenOKText = (TextView) mWrittenMenuView.findViewById(R.id.written_menu_button_ok_text);
		btnWrittenOKText.setText("生成");
		
		TextView btnWrittenCancelText = (TextView) mWrittenMenuView.findViewById(R.id.written_menu_button_cancel_text);
		btnWrittenCancelText.setText("取消");

		// Leaves the overlay hidden with both flags cleared until startSign shows it.
		closeWrite();

		// Toggles the settings panel on ACTION_UP only; returning true consumes every event of the
		// gesture.
		mBtnWrittenConfig.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!mIsWrittenMenuShowing) {
						mWrittenMenuConfig.setVisibility(View.VISIBLE);
						showWrittenMenu();
					} else {
						mWrittenMenuConfig.setVisibility(View.GONE);
						hideWrittenMenu();
					}
				}
				return true;
			}
		});

		// Reacts to any touch action, not just ACTION_UP: the ACTION_DOWN starts createSign and
		// later events of the same gesture stop at the onSigner guard in clickBtnOK.
		signIv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clickBtnOK(false);
				return true;
			}
		});

		// Leaves the touch unconsumed while the pad has no bitmap location; otherwise starts
		// fingerprint capture.
		fingerIv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if ( mWrittenPad.getBitmapLoc() == null) {
					return false;
				}
				clickBtnOK(true);
				return true;
			}
		});

		// Clears the strokes and reports cancellation on ACTION_UP; this listener does not hide
		// the overlay itself.
		mBtnWrittenCancel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mWrittenPad.clear();
					if (null != mMenuClickListener) {
						mMenuClickListener.onClickCancel();
					}
				}
				return true;
			}
		});

		// 扩大确定按钮的点击区域
		mWrittenMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 监听触摸抬起事件
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Bounds come from the button's position in its parent, widened 30 px left, 20
					// px right and up to the top edge: for a button spanning x 100..200, touches
					// at x 70..220 count. The fingerprint path wins when both icons are visible.
					Rect rect = new Rect(mBtnWrittenOK.getLeft(), mBtnWrittenOK.getTop(), mBtnWrittenOK.getRight(), mBtnWrittenOK.getBottom());
					rect.right += 20;
					rect.left -= 30;
					rect.top = 0;
					if (rect.contains((int) event.getX(), (int) event.getY())) {
						if( fingerIv.getVisibility() != View.GONE){
							clickBtnOK(true);
						} else if( signIv.getVisibility() != View.GONE){
							clickBtnOK(false);
						}
					}
				}
				return true;
			}
		});

		mWrittenPad.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// Hides the settings panel when a stroke begins; returning false lets the pad
				// still handle the touch.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					// 用户开启签名，隐藏菜单 ，避免误操作
					hideWrittenMenu();
					break;
				}
				default:
					break;
				}
				return false;
			}
		});

		// 设置界面
		mGlobalConfig = PDFApplication.getConfig();

		// Progress runs 0..100; the listener below turns it into pen widths.
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Integer arithmetic spreads min and max by 40% of progress around it, then
				// divides by 10: progress 50 gives (1+50-20)/10 = 3 and (1+50+20)/10 = 7; progress
				// 100 gives 6 and 14; progress 0 gives 0 and 0.
				mWrittenPad.setMinWidth((1 + progress - progress * 2 / 5) / 10);
				mWrittenPad.setMaxWidth((1 + progress + progress * 2 / 5) / 10);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// One ColorButton per configured usable colour, all sharing mColorListener.
		int[] colors = mGlobalConfig.getSignUseableColor();
		for (int i = 0; i < colors.length; i++) {
			ColorButton btn = new ColorButton(mParentActivity, colors[i], 25);
			btn.setListener(mColorListener);
			mLayoutColors.addView(btn);
			// Alpha is forced to 0xFF on both sides so a colour stored without alpha still
			// matches; if several buttons match, the last one is selected.
			if ((0xFF000000 | colors[i]) == (0xFF000000 | mGlobalConfig.getSignColor())) {
				mColorSelected = btn;
			}
		}
		if (null != mColorSelected) {
			mColorSelected.press(true);
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread constructing
	 * this object; the worker threads post result codes to it. It calls mMenuClickListener on
	 * every message, so startSign must have set it first.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mMenuClickListener.hideWaitDlg();
			// Codes: 1 no fingerprint device, close; 2 device found, show with the Float scale in
			// obj; 6 fingerprint captured, reveal the sign icon and clear both flags so it can be
			// tapped; 7 capture failed, close.
			switch( msg.what ){
			case 1:
				Toast.makeText(mParentActivity, "未找到指纹设备", Toast.LENGTH_SHORT).show();
				closeWrite();
				break;
			case 2:
				show((Float)msg.obj);
				break;
			case 6:
				signIv.setVisibility(View.VISIBLE);
				fingerIv.setVisibility(View.GONE);
				placeHolder.setVisibility(View.GONE);
				onSigner = false;
				onFinger=false;
				mWrittenPad.setFingerState(onFinger);
				break;
			case 7:
				closeWrite();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * With hasFinger false it builds the signature at once. With true it runs capture on a worker
	 * thread; code 6 then reveals signIv, and tapping that icon calls back here with hasFinger
	 * false.
	 */
	private void clickBtnOK(boolean hasFinger){
		// onSigner blocks repeated taps until some path clears it.
		if( onSigner ){
			return ;
		}
		onSigner=true;
		if( !hasFinger ){
			try {
				createSign();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else{
			try {
				// Set before the thread starts so the pad knows capture is in progress.
				onFinger = true;
				fingerIv.setVisibility(View.GONE);
				mWrittenPad.setFingerState(onFinger);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// This thread gets its own Looper; it is quit before Looper.loop at the
						// end, so the loop returns and the thread ends. The early return skips the
						// loop.
						Looper.prepare();
						// Clears the helper's static cancel flag before a new capture.
						FingerprintHelper.cancel = false;
						FingerprintHelper helper = mWrittenPad.getFpHelper();
						// The prompt carries the number of captures the helper expects and goes to
						// the helper's own handler under the SPEAK code.
						String text = "签字完成，请连续录入"+helper.getFingerprintTimes()+"次指纹。";
						Message msg = Message.obtain();
						msg.what = FingerprintHelper.SPEAK;
						msg.obj = text;
						helper.mhandler.sendMessage( msg );
						boolean inited = helper.init();
						// On init failure code 1 closes the overlay.
						if( !inited ){
							msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
							return ;
						}
						msg = Message.obtain();
						msg.what = FingerprintHelper.DRAW_BEFORE;
						helper.mhandler.sendMessage( msg );
						FingerPrint fp = helper.getFp();
						// The helper is closed right after getFp returns, whatever it returned; a
						// null result sends code 7, which closes the overlay.
						helper.closed();
						if( fp != null ){
							msg = Message.obtain();
							msg.what = 6;
							handler.sendMessage( msg );
						} else{
							msg = Message.obtain();
							msg.what = 7;
							handler.sendMessage( msg );
						}
						Looper.myLooper().quit();
						Looper.loop();
					}
				});
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*** 关闭手动签批 */
	private void closeWrite(){
		// Clears both guards so the next session can confirm again, then clears and hides the pad,
		// menu and notice.
		onSigner = false;
		onFinger = false;
		mView.setVisibility(View.INVISIBLE);
		mWrittenPad.clear();
		mWrittenPad.setVisibility(View.INVISIBLE);
		mWrittenMenuView.setVisibility(View.INVISIBLE);
		mWrittenMenuNotice.setVisibility(View.INVISIBLE);
	}

	/**
	 * 启动签名
	 * 
	 * @param listener
	 *            -菜单事件回调接口
	 * @param scale
	 *            -缩放比例
	 */
	public void startSign(OnMenuClickListener listener,final float scale) {
		// Stored first because the handler, the wait dialogs and createSign all call this
		// listener.
		this.mMenuClickListener = listener;
		fingerIv.setVisibility(View.GONE);
		signIv.setVisibility(View.GONE);
		placeHolder.setVisibility(View.INVISIBLE);
		// With the fingerprint flag set, fingerDeviceState decides: "0" still searching, "1" no
		// device, "2" device found; any other value, null included, shows nothing.
		if( mWrittenPad.isFingerFlag() ){
			if( "0".equals(mWrittenPad.fingerDeviceState ) ){
				// 弹出等待对话框
				mMenuClickListener.showWaitDlg("查找指纹设备中...");
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The wait loop runs on this worker thread; the handler hides the wait
						// dialog when the code arrives.
						Looper.prepare();
						boolean searching = "0".equals(mWrittenPad.fingerDeviceState);
						// Polls every 100 ms while fingerDeviceState stays "0", and stops only once
						// it holds another value.
						while( searching ){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							searching = "0".equals(mWrittenPad.fingerDeviceState);
						}
						Message msg = Message.obtain();
						// fingerDeviceState is parsed as the message code, so "1" goes to the
						// no-device branch and "2" to show(scale); any non-numeric value makes
						// parseInt throw here.
						msg.what = Integer.parseInt(mWrittenPad.fingerDeviceState);
						// Autoboxed to Float, which case 2 of the handler casts back.
						msg.obj = scale;
						handler.sendMessage(msg);
						Looper.myLooper().quit();
						Looper.loop();
					}
				});
				thread.start();
			} else if( "1".equals(mWrittenPad.fingerDeviceState) ){
				Toast.makeText(mParentActivity, "未找到指纹设备", Toast.LENGTH_SHORT).show();
				closeWrite();
				return ;
			} else if( "2".equals(mWrittenPad.fingerDeviceState) ){ // 找到设备
				show(scale);
			}
		} else{
			show(scale);
		}
	}

	/**
	 * 显示（启动）签名界面(此方法是给外部调用)
	 */
	public void show( final float scale ) {

		// 检测可用证书，显示状态
		if (!checkCert()) {
			// Nothing is shown when checkCert returns false.
			return;
		}

		showContent( scale );
	}

	/** 显示签名界面 */
	private void showContent(float scale) {
		// 设置状态变量
		onFinger = false;
		// Every show clears the guards, so a session that ended in onClickOK, which leaves
		// onSigner set, can sign again.
		onSigner = false;
		// 默认的缩放比例
		mPageScale = scale;
		mWrittenPad.setFingerState(onFinger);
		mWrittenPad.setVelocityFilterWeight(0.5f);

		// 事件
		mBtnHideMenu.setOnClickListener(new View.OnClickListener() {
			// Set again on every show, replacing the earlier listener.
			@Override
			public void onClick(View v) {
				// 隐藏菜单
				hideWrittenMenu();
			}
		});

		mWrittenPad.setVisibility(View.VISIBLE);

		// 设置信息
		mSeekBar.setProgress(mGlobalConfig.getSignWidth());
		// Applied directly because setProgress does not call onProgressChanged when the value is
		// unchanged; same formula as the seek bar listener.
		mWrittenPad.setMinWidth((1 + mSeekBar.getProgress() - mSeekBar.getProgress() * 2 / 5) / 10);
		mWrittenPad.setMaxWidth((1 + mSeekBar.getProgress() + mSeekBar.getProgress() * 2 / 5) / 10);
		// The pen colour is made opaque by OR-ing 0xFF into the alpha byte.
		mWrittenPad.setPenColor(0xFF000000 | mGlobalConfig.getSignColor());

		mWrittenMenuConfig.setVisibility(View.GONE);
		mWrittenMenuNotice.setVisibility(View.INVISIBLE);
		mWrittenMenuView.setVisibility(View.VISIBLE);

		showBackground();
	}

	/***
	 * 检测用户是否可进入签批界面
	 * 
	 * @return -是否可进入签批界面
	 */
	private boolean checkCert() {
		// 加载证书
		try {
			// A loading failure is only logged; the certificate list is read anyway.
			PDFApplication.loadCerts();
		} catch (PDFException e) {
			e.printStackTrace();
		}
		List<IPDFCert> certlist = PDFApplication.getCertList();
		List<IPDFCert> validlist = null;

		// 验证签批证书可用性
		if (null != certlist) {
			validlist = new ArrayList<IPDFCert>();
			for (IPDFCert cert : certlist) {
				// Every listed certificate must be a PDFCert or this cast throws; only those whose
				// sign certificate reports isSignCert count.
				if (((PDFCert) cert).getSignCert().isSignCert()) {
					validlist.add(cert);
				}
			}
		}
		if (null != validlist && validlist.size() > 0) {
			// 公共设备【选择证书】
			boolean isPublic = mGlobalConfig.isPublicEquipment();
			// On public equipment the certificate id and password come from the global config, and
			// the stored password logs in without a dialog.
			String publicCertUnique = null;
			String pwd = null;
			if (isPublic) {
				publicCertUnique = mGlobalConfig.getPublicCertUnique();
				pwd = mGlobalConfig.getPublicPassword();
				mCertData = PDFApplication.getCert(publicCertUnique);
			}

			// 只有一个签批证书 [单个证书登录]
			if (validlist.size() == 1) {
				// With one valid certificate, a found public certificate logs in with the stored
				// password; otherwise that single certificate opens a login dialog whose result
				// decides whether the pad shows.
				try {
					if (null != mCertData && isPublic) {// 证书确定
						mCertData.login(pwd);
						return true;
					} else {
						mCertData = (PDFCert) validlist.get(0);
						return mCertData.showLoginDialog(mParentActivity, "登录证书", false, true);
					}
				} catch (PDFException e) {
					e.printStackTrace();
					return false;
				}
			} else {// 多个证书时【证书选择】
				// With several certificates the public case behaves as above; otherwise the user
				// picks one.
				try {
					if (null != mCertData && isPublic) {// 证书确定
						mCertData.login(pwd);
						return true;
					} else {// 证书选择再登录
						// selectPDFCert only shows a dialog and returns at once, so true lets the
						// pad appear before a certificate is chosen. Cancelling or a failed login
						// hides it again through cancelChosenCert.
						selectPDFCert();
						return true;
					}
				} catch (PDFException e) {
					e.printStackTrace();
					return false;
				}
			}
		} else {
			// Reached when the list is null or holds no sign certificate; the method then returns
			// false.
			Toast.makeText(mParentActivity, "证书不存在,无法签批！", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/** 创建签名数据 */
	private void createSign() {
		fingerIv.setVisibility(View.GONE);
		signIv.setVisibility(View.GONE);
		placeHolder.setVisibility(View.INVISIBLE);
		
		// 签批图案有效时，进入签名处理流程
		if (null == checkSealSize()) {
			// Clearing the guard lets the user draw more and confirm again after a too-small
			// pattern.
			onSigner = false;
			return;
		}

		/***************************************************************************
		 * 异步处理签名盖章生成
		 * 
		 */
		AsyncTask<Void, Void, Void> sealTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// 弹出等待对话框
				mMenuClickListener.showWaitDlg("正在处理签批数据，请稍候...");
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A null location throws on the next line and ends in the catch, giving the
					// failure path.
					mSignLoc = mWrittenPad.getBitmapLoc();
					mSignLoc.y +=  mWrittenMenuView.getHeight();
					mSignParam = SealMaker.getSign(mCertData, mSealPic, mPageScale, mParentActivity);
				} catch (Exception e) {
					e.printStackTrace();
					// No signature from an earlier session may reach onClickOK.
					mSignParam = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) { 
				// 关闭等待对话框
				mMenuClickListener.hideWaitDlg();
				// The overlay is torn down before either outcome is reported; hidden recycles
				// mSealPic, which getSign has already used in doInBackground.
				hidden();
				if (null == mSignParam) {
					// On failure the listener hears a cancel and onSigner is cleared for a retry;
					// on success onSigner stays set until the next show or close.
					mMenuClickListener.onClickCancel();
					onSigner = false;
					Toast.makeText(mParentActivity, "手写签批失败", Toast.LENGTH_SHORT).show();
				} else {
					// 通知处理数据
					mMenuClickListener.onClickOK(mSignParam, mCertData, mSignLoc);
				}
			}

			@Override
			protected void onCancelled() {
				// Clears the guard and the wait dialog without hiding the overlay.
				onSigner = false;
				// 关闭等待对话框
				mMenuClickListener.hideWaitDlg();
				Toast.makeText(mParentActivity, "用户取消签批操作。", Toast.LENGTH_SHORT).show();
			}
		};
		sealTask.execute(new Void[] {});
	}

	/** 检查签批信息大小 */
	private Bitmap checkSealSize() {
		// Null from the pad is treated as a pattern too small to use; a non-null result stays in
		// mSealPic for getSign and is recycled in hidden.
		mSealPic = mWrittenPad.getTransparentSignatureBitmap(true);
		if (null == mSealPic) {
			Toast.makeText(mParentActivity, "签批图案过小，请重新输入或取消", Toast.LENGTH_SHORT).show();
			return null;
		}
		return mSealPic;
	}

	/** 检查压缩后手写签批图像内存空间大小（不能大于75KB） */
	private Bitmap checkBitmapSize(Bitmap bitmap) {
		Bitmap bmp = null;
		// The limit is 75 * 1024 = 76800 bytes of PNG output; PNG is lossless, so quality 0 has no
		// effect. A bitmap compressing to 80000 bytes gives null, one to 50000 bytes is returned
		// as is, and null input gives null.
		int MAXINDATASIZE = 75 * 1024;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (null != bitmap) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			// 如果比小
			if (baos.size() < MAXINDATASIZE) {
				bmp = bitmap;
			}
			try {
				baos.close();
			} catch (IOException e) {
			}
		}
		return bmp;
	}

	/** 弹出签批证书选择框 **/
	private void selectPDFCert() {
		String caption = "请选择一个签批证书";
		AlertDialog.Builder certSelDialog = new AlertDialog.Builder(mParentActivity);
		certSelDialog.setTitle(caption);
		final Map<String, IPDFCert> allCertName;
		final List<IPDFCert> certlist;
		try {
			// 读取所有有签名权限的证书
			PDFApplication.loadCerts();
			certlist = PDFApplication.getCertList();
			allCertName = new HashMap<String, IPDFCert>();
			for (IPDFCert cert : certlist) {
				if (((PDFCert) cert).getSignCert().isSignCert()) {
					// Each certificate is listed under the longer of its given and common names;
					// on equal length the common name is used.
					String name = cert.getCertGivenName().length() > cert.getCertCommonName().length() ? cert.getCertGivenName() : cert.getCertCommonName();
					// Certificates sharing a display name collide in the map, so only the last one
					// is offered.
					allCertName.put(name, cert);
				}
			}
			List<String> certNameList = new ArrayList<String>();
			// HashMap iteration order is unspecified, so the dialog's item order can differ from
			// the certificate list.
			for (Map.Entry<String, IPDFCert> entry : allCertName.entrySet()) {
				certNameList.add(entry.getKey());
			}
			final String[] certNames = certNameList.toArray(new String[certNameList.size()]);
			certSelDialog.setItems(certNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the same certNames array the dialog was built from.
					mCertData = (PDFCert) allCertName.get(certNames[which]);
					try {
						// A refused login or an exception hides the overlay again.
						if (!mCertData.showLoginDialog(mParentActivity, "登录证书", false, true)) {
							cancelChosenCert();
						}
					} catch (PDFException e) {
						e.printStackTrace();
						cancelChosenCert();
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancelChosenCert();
				}
			});
			certSelDialog.show();
		} catch (PDFException e1) {
			e1.printStackTrace();
		}
	}

	// 选择证书被取消，作善后工作
	private void cancelChosenCert() {
		// Hides the overlay, pad and menu but leaves the strokes and the guard flags as they are.
		mView.setVisibility(View.INVISIBLE);
		mWrittenPad.setVisibility(View.INVISIBLE);
		mWrittenMenuView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 延迟显示菜单栏
	 **/
	private Handler showMenuHandler = new Handler() {
		// The no-argument Handler runs this on the looper of the thread that built this object.
		@Override
		public void handleMessage(Message msg) {
			showWrittenMenu();
		}
	};

	/**
	 * 定时显示菜单事件类
	 **/
	private class ShowMenuTimer extends Timer {

		/**
		 * At most one task is pending: flushTimer cancels the previous one before scheduling, so
		 * only the latest delay counts.
		 */
		private ShowMenuTask pendingTask;

		public void flushTimer(long delaytime) {
			cancelTimer();
			pendingTask = new ShowMenuTask();
			this.schedule(pendingTask, delaytime);
		}

		public void cancelTimer() {
			if (pendingTask != null) {
				pendingTask.cancel();
			}
			pendingTask = null;
		}

		private class ShowMenuTask extends TimerTask {
			public void run() {
				// TimerTask runs on the timer's own thread, so it posts to showMenuHandler instead
				// of touching views.
				showMenuHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 延迟显示菜单栏
	 **/
	private void showMenuAfter(long time) {
		// A call during an earlier delay replaces that delay.
		mMenuTimer.flushTimer(time);
	}

	/** 关闭当前签名 */
	public void hidden() {
		mWrittenPad.setVisibility(View.INVISIBLE);
		mWrittenPad.clear();
		// The scale returns to its default of 1 for the next session.
		mPageScale = 1;
		if ( mSealPic != null ) {
			// A recycled bitmap can no longer be drawn, so the field is cleared with it.
			mSealPic.recycle();
			mSealPic = null;
		}

		// 恢复界面
		hideWrittenMenu();
		hideBackground();

		// 保存设置
		if (0 != mSeekBar.getProgress()) {
			// Width 0 is not saved, so the config keeps its previous width; the colour is saved
			// from the selected button.
			mGlobalConfig.setSignWidth(mSeekBar.getProgress());
		}
		if (null != mColorSelected) {
			mGlobalConfig.setSignColor(mColorSelected.getColor());
		}
	}

	/** 显示签名界面背景 */
	private void showBackground() {
		mView.setVisibility(View.VISIBLE);
		// 200 ms fade-in of the whole overlay over the semi-transparent BC_WRITTEN backdrop.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(200);
		mView.setAnimation(anim);
		mBackView.setBackgroundColor(BC_WRITTEN);
		anim.startNow();
	}

	/** 隐藏签名界面背景 */
	private void hideBackground() {
		mView.setVisibility(View.INVISIBLE);

		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(200);
		mView.setAnimation(anim);
		anim.startNow();
	}

	/** 显示手写签批菜单 */
	public void showWrittenMenu() {
		// Acts only when the panel is not already showing. The panel becomes visible at the start
		// of the fade, and the flag flips at once rather than when the animation ends.
		if (true != mIsWrittenMenuShowing) {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mWrittenMenuConfig.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mWrittenMenuConfig.startAnimation(anim);
			mIsWrittenMenuShowing = true;
		}
	}

	/** 隐藏手写签批菜单 */
	private void hideWrittenMenu() {
		// The panel goes GONE only after its 200 ms fade ends. A pending delayed show is cancelled
		// only when the panel is already hidden.
		if (true == mIsWrittenMenuShowing) {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mWrittenMenuConfig.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mWrittenMenuConfig.startAnimation(anim);
			mIsWrittenMenuShowing = false;
		} else {
			// 取消延迟调用
			mMenuTimer.cancelTimer();
		}
	}

	/**
	 * 菜单回调接口
	 */
	public interface OnMenuClickListener {
		/**
		 * Paired with hideWaitDlg around the fingerprint device search and signature generation;
		 * the handler hides the dialog on every message it gets.
		 */
		public void showWaitDlg(String caption);

		public void hideWaitDlg();

		/**
		 * Called once per successful createSign with the generated signature, the logged-in
		 * certificate and the adjusted pad location.
		 */
		public void onClickOK(PDFSign sign, PDFCert cert, Point location);

		/**
		 * Called by the cancel button and when signature generation fails.
		 */
		public void onClickCancel();
	}

	/** 占位布局 */
	private View mWrittenMenuNotice;

	/*** 颜色选择回调接口 **/
	ColorButton.ClickListener mColorListener = new ColorButton.ClickListener() {
		// Makes the chosen colour the opaque pen colour, presses only the matching button and
		// remembers it for hidden to save.
		@Override
		public void onClick(int color) {
			// 设置笔颜色
			mWrittenPad.setPenColor(0xFF000000 | color);

			// 设置状态
			for (int i = 0; i < mLayoutColors.getChildCount(); i++) {
				View view = mLayoutColors.getChildAt(i);
				// 颜色块
				if (view instanceof ColorButton) {
					ColorButton btn = (ColorButton) view;
					// Exact comparison: color must equal the button's stored color, alpha
					// included.
					if (btn.getColor() == color) {
						btn.press(true);
						mColorSelected = btn;
					} else {
						btn.press(false);
					}
				}
			}
		}
	};
}
