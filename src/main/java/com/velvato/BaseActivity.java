/*
 * Base screen that the other activities extend. onCreate registers the activity with App, then
 * runs the initLayout and initContent hooks in that order. It also provides a month picker whose
 * "yyyyMM" result is kept in mDateStr, which processDateStr and getDateStr filter through the
 * refreshType mode. Beyond that it offers a loading dialog, an error overlay added to main_layout,
 * title-bar buttons wired to overridable handlers, back-key routing through backOrConfirmQuit, and
 * a crypto ProviderManager built from the crypto.xml asset.
 */
package com.velvato;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.hebca.crypto.Provider;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.config.CryptoConfig;
import com.hebca.crypto.config.CryptoConfigFactory;
import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.util.LogUtil;
import com.orhanobut.logger.Logger;
import com.velvato.tab.TabMainActivity;
import com.velvato.ui.YMDatePickerDialog;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 全局基本Activity
 * 
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Callback that receives the chosen month as a "yyyyMM" string from the picker.
	 */
	public interface DateSelectedInf {
		public void onDateSelected(String date);
	}
	
	public static final int TYPE_REFRESH = 1;  //刷新
	public static final int TYPE_LOADMORE = 2;	//加载更多
	public static final int TYPE_QUERY = 3;  //按日期查询
	/**
	 * Last picked month, written by the picker callback, cleared by processDateStr and read back
	 * through getDateStr.
	 */
	private String mDateStr = "";
	
	
	protected Context mContext;  //上下文
	protected App mApplication;  //全局application
	
	protected ImageView rightButton,leftButton;
	protected View errorTipView;
	protected boolean confirmQuit; // 是否需要确认返回
	protected String confirmQuitMessage; // 退出确认提示信息
	protected boolean animationQuit; // 后退时是否需要动画效果
	protected boolean isSearch = false;     //是否有查询
	public ProgressDialog mLoadingDialog;  //Loading对话框
	private TextView tvErrorTitle;
	
	protected ImageView emptyImage,  // 空数据提示
						emptyArrow; // 数据提示箭头

	protected TextView emptyText; //空数据提示
	protected RelativeLayout emptyLayout; // 空数据提示-整个界面

	private Toast toast;
	private Calendar mCalendar;
	private DateSelectedInf mDateSelectedInf = null;
	/**
	 * Starts as TYPE_REFRESH, so getDateStr returns "" until a subclass calls setRefreshState.
	 */
	private int refreshType = BaseActivity.TYPE_REFRESH;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = this;
		confirmQuit = false;
		animationQuit = false;
		// The cast requires the manifest's application class to be App; pushActivity registers
		// this activity so that finishActivity and finishAllActivity can close it later.
		mApplication = (App)getApplicationContext();
		mApplication.pushActivity(this);
		// initLayout runs first because initContent looks up views such as bt_addsbzm in the
		// layout that the subclass sets; isSearch must therefore be set before super.onCreate
		// reaches initContent.
		initLayout();
		initContent();
	}
	protected void showDatePickerDialog(DateSelectedInf dateSelectedInf) {
		// A fresh Calendar makes the dialog open on the current year, month and day; the callback
		// then overwrites it with the chosen date.
		mCalendar = Calendar.getInstance();
		DatePickerDialog dpd = new YMDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// monthOfYear is zero-based, as Calendar expects, and the formatter keeps
						// only year and month, so month index 4 yields a string ending in "05"
						// whatever day is picked.
						mCalendar.set(year, monthOfYear, dayOfMonth);
    	            	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
    	            	// Reset before appending, so mDateStr holds only the latest selection.
    	            	mDateStr = "";
    	            	mDateStr += formatter.format(mCalendar.getTime());
    	            	// A null listener is allowed; the month is still stored in mDateStr for
    	            	// getDateStr.
    	            	if(dateSelectedInf != null) {
    	            		dateSelectedInf.onDateSelected(mDateStr);
    	            	}
					}
				}, //DatePickerDialog.OnDateSetListener callBack
				mCalendar.get(Calendar.YEAR), // 传入年份  
				mCalendar.get(Calendar.MONTH), // 传入月份  
				mCalendar.get(Calendar.DAY_OF_MONTH) // 传入天数  
			);
		dpd.show();
	}
	
	protected void setDateSelectedInf(DateSelectedInf dateSelectedInf) {
		mDateSelectedInf = dateSelectedInf;
	}

	
	/**
	 * Clears the stored month in two cases only: a refresh while in TYPE_REFRESH mode, or a
	 * non-refresh call while in TYPE_QUERY mode; every other combination keeps mDateStr.
	 */
	protected void processDateStr(boolean isRefresh) {
		if(isRefresh == true) { //刷新
			if(refreshType == TYPE_REFRESH) {
				mDateStr = "";
			}
			else if (refreshType == TYPE_LOADMORE) {
				
			}
			else if(refreshType == TYPE_QUERY) {
				
			}
		}
		else {
			if(refreshType == TYPE_REFRESH) {
				
			}
			else if(refreshType == TYPE_LOADMORE) {
				
			}
			else if(refreshType == TYPE_QUERY) {
				mDateStr = "";
			}
		}
	}
	protected void setRefreshState(int rType) {
		refreshType = rType;
	}
	protected int getRefreshState() {
		return refreshType;
	}
	/**
	 * Gives the date filter for a request: always "" in TYPE_REFRESH mode even if a month is
	 * stored, the stored month in TYPE_LOADMORE or TYPE_QUERY, and "" for any other value.
	 */
	protected String getDateStr() {
		if(refreshType == TYPE_REFRESH) {
			return "";
		}
		else if (refreshType == TYPE_LOADMORE) {
			return mDateStr;
		}
		else if(refreshType == TYPE_QUERY) {
			return mDateStr;
		}
		return "";
	}
	
	/**
	 * Divides by the screen's horizontal dpi over 160, not by the density scale; with xdpi 320 the
	 * scale is 2, so 45 px gives Math.round(22.5) = 23.
	 */
	public static int px2dp(Context context, int px) {

	    final float scale = context.getResources().getDisplayMetrics().xdpi/160;
	    return Math.round(px / scale);
	}
	
	/**
	 * 初始化布局，从子类继承，这里为空方法
	 */
	protected void initLayout() {
		
	}
	/**
	 * 初始化内容等
	 */
	protected void initContent() {
		// The layout must contain bt_addsbzm when isSearch is true, otherwise findViewById returns
		// null here.
		if(isSearch) {
			ImageView searchButton = (ImageView)findViewById(R.id.bt_addsbzm);
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setImageResource(R.drawable.search_icon);
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(StringUtil.isDClick()) {
						return;
					}
					// Passes the listener set through setDateSelectedInf; if none was set, a
					// selection only updates mDateStr.
					showDatePickerDialog(mDateSelectedInf);
				}
				
			});
		}
	}
	
	public void onDateSelected() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计页面
		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In TabMainActivity an open loading dialog is cancelled first, then the default back
			// handling runs; other activities skip the confirm dialog and close with the slide
			// animation.
			if(mContext instanceof com.velvato.tab.TabMainActivity) {
				if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.cancel();
				}
				super.onKeyDown(keyCode,event);
			}
			else { //非TabMainActivity下按返回键
				confirmQuit = false;
				animationQuit = true;
				backOrConfirmQuit();
			}
			// Back is reported as consumed in both branches, so the framework never handles it a
			// second time.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	/**
	 * 获取加密管理器
	 */
	@SuppressWarnings("deprecation")
	protected ProviderManager getProviderManager(boolean isLand) throws CryptoException,IOException {
		// The steps run in a fixed order: load crypto.xml from assets, set the SD card config
		// path, register each provider, initialize, apply the license, reset, and attach the
		// context last.
		LogUtil.setLevel(0);
		ProviderManager pm = ProviderManager.Factory.getInstance(mContext);
		// 将加密配置xml载入到xml中
		CryptoConfig config = CryptoConfigFactory.getInstance(mContext)
				.create(mContext,mContext.getAssets().open("crypto.xml"));
		// 设置配置证书的存放位置
		App.addConfigPath(config, ProviderManager.FileDevicePosition.SDCard);
		// 将配置写入到加密管理器中
		List<Provider> providers = config.createProviders();
		// Every provider from the config is added before initialize, which works on the registered
		// set.
		for (int i = 0; i < providers.size(); i++) {
			pm.addProvider(providers.get(i));
		}
		// 初始化加密管理器
		pm.initialize();
		// 设置授权
		pm.setLicense("578900207F7B180745F9CBC54A01673B9DF979D39F8D07E5FCE67E0E580D5CB564E5B6EB732E9E29E427963E5DE025E0B4779F3ABADEA5A93237D1F13043E18AF7BE78A63889527D9FE09911B3FB58BC1CA0345BA8A143B449FCA43B5F373241445B1F243121DD17EEEC31670DA83B4DD45A6E3EB5595D414F1C9386EA693D331C6342632BFC40816EDED7C78C06D882D794D341E413E168CC3DB9F06F1CBF30CF0E2C77A6D201D81AF183D4BCA40D5449646AD5E7DD177606C4294BC858B4C6DD2ACC5602B97BB26183D29C78C057AAC87F7D7F1825C9CEEDE01E7222202CB52F93FDF1A0A54D970A857545CE88F9D1B24D2A57C53FE2D5DE26EA055A275B4791BECC0B31726434ED752953E4BB8D1214C46045074186EFE7009BE6C35D1CE9DE201643433EF18D4DEA08A5A64AEEB2772BF14F76CC41CFC327C86EC771BE885ED631E6EFFF87A2F3CF41838DA5C1518BDACA9A5976B98CA27CA812BD81C3C3926E50A50CAF2A382B0A8BB458F9FC538E4B2574B994E6209BE1B219993A9242CB9D7EB66F6BB61E8CE936A3374B72372F4064F015889AE036AA63BF7F1A2E632702D7B587CE8A17DC5656B3423B13D710EE28CA0A1D04857A7CF20CD122803E3590689BDEE2429389EBE1E683FC2CC3D43C3FFAD9B74812FF881FF30055A8A06589689A79323336488D5AA024346F0F3774FC89954C6BCF11B9DD015B2CC8B3A051EBE38BBC28B24B57565A49029B62FF6353D21E312F0D39FF5C1AC0EC72B3A8B222BEB0DCE1CC521692CA3F27AE9DE94B9AE3B3677C890AF8B4D64C7839B52DA8A4F27357DABAF769F5E0249EE793618F30036F1C8F9D5EF12B4CF9CD2AF082986769DEB86D57EC845BF4996B8C16ACFC2E31AF43ED48885A502F973C0122141663017711A2412C828F3F2E99C6396CFD96B64E14E019BF825AC051BC479B4761888B3BF49FE08FBACE0F20A00CAA2AA6FD967032AEF88ADBE236A391DD48FB8FD3D706E451BFBA43291FCE94CF6D92206518B27BEA78");
		// 重置加密管理器
		pm.reset();
		pm.setContext(this.mContext);
		return pm;
	}
	
	/**
	 * 获取加密管理器
	 */
	@SuppressWarnings("deprecation")
	protected ProviderManager getProviderManager() throws CryptoException,IOException {
		// Runs the same steps as the overload above, so a change to either should be made in both.
		LogUtil.setLevel(0);
		ProviderManager pm = ProviderManager.Factory.getInstance(mContext);
		// 将加密配置xml载入到xml中
		CryptoConfig config = CryptoConfigFactory.getInstance(mContext)
				.create(mContext,mContext.getAssets().open("crypto.xml"));
		// 设置配置证书的存放位置
		App.addConfigPath(config, ProviderManager.FileDevicePosition.SDCard);
		// 将配置写入到加密管理器中
		List<Provider> providers = config.createProviders();
		for (int i = 0; i < providers.size(); i++) {
			pm.addProvider(providers.get(i));
		}
		// 初始化加密管理器
		pm.initialize();
		// 设置授权
		pm.setLicense("578900207F7B180745F9CBC54A01673B9DF979D39F8D07E5FCE67E0E580D5CB564E5B6EB732E9E29E427963E5DE025E0B4779F3ABADEA5A93237D1F13043E18AF7BE78A63889527D9FE09911B3FB58BC1CA0345BA8A143B449FCA43B5F373241445B1F243121DD17EEEC31670DA83B4DD45A6E3EB5595D414F1C9386EA693D331C6342632BFC40816EDED7C78C06D882D794D341E413E168CC3DB9F06F1CBF30CF0E2C77A6D201D81AF183D4BCA40D5449646AD5E7DD177606C4294BC858B4C6DD2ACC5602B97BB26183D29C78C057AAC87F7D7F1825C9CEEDE01E7222202CB52F93FDF1A0A54D970A857545CE88F9D1B24D2A57C53FE2D5DE26EA055A275B4791BECC0B31726434ED752953E4BB8D1214C46045074186EFE7009BE6C35D1CE9DE201643433EF18D4DEA08A5A64AEEB2772BF14F76CC41CFC327C86EC771BE885ED631E6EFFF87A2F3CF41838DA5C1518BDACA9A5976B98CA27CA812BD81C3C3926E50A50CAF2A382B0A8BB458F9FC538E4B2574B994E6209BE1B219993A9242CB9D7EB66F6BB61E8CE936A3374B72372F4064F015889AE036AA63BF7F1A2E632702D7B587CE8A17DC5656B3423B13D710EE28CA0A1D04857A7CF20CD122803E3590689BDEE2429389EBE1E683FC2CC3D43C3FFAD9B74812FF881FF30055A8A06589689A79323336488D5AA024346F0F3774FC89954C6BCF11B9DD015B2CC8B3A051EBE38BBC28B24B57565A49029B62FF6353D21E312F0D39FF5C1AC0EC72B3A8B222BEB0DCE1CC521692CA3F27AE9DE94B9AE3B3677C890AF8B4D64C7839B52DA8A4F27357DABAF769F5E0249EE793618F30036F1C8F9D5EF12B4CF9CD2AF082986769DEB86D57EC845BF4996B8C16ACFC2E31AF43ED48885A502F973C0122141663017711A2412C828F3F2E99C6396CFD96B64E14E019BF825AC051BC479B4761888B3BF49FE08FBACE0F20A00CAA2AA6FD967032AEF88ADBE236A391DD48FB8FD3D706E451BFBA43291FCE94CF6D92206518B27BEA78");
		// 重置加密管理器
		pm.reset();
		pm.setContext(this.mContext);
		return pm;
	}
	
	/**
	 * 显示Loading滚轮对话框
	 */
	public void startLoading(String msg) {
		// Cancels any earlier dialog before replacing the reference, so the only dialog that can
		// still be closed is the one shown last.
		if(mLoadingDialog != null) {
			stopLoading();
		}
    	// ProgressDialog.show builds and shows the dialog in one call, titled with the fixed
    	// prompt text.
    	mLoadingDialog = ProgressDialog.show(BaseActivity.this,"提示",msg);
	}
	
	/**
	 * 关闭Loading滚轮对话框
	 */
	public void stopLoading() {

		// Precondition: startLoading must have run at least once, since mLoadingDialog is
		// dereferenced without a null check.
		if(mLoadingDialog.isShowing() == true) {
            mLoadingDialog.cancel();
         }
     }
	
	/**
	 * 显示错误提示
	 * @param msg 错误信息
	 */
	public void showErrorTip(String msg) {
		// Both the half-width and the full-width "!" forms of the device-locked message are
		// rewritten to tell the user to unlock through the forgot-password button.
		if(!TextUtils.isEmpty(msg) && (msg.equals("设备已锁定!") || msg.equals("设备已锁定！"))) {
			msg = "设备已锁定，请点击忘记密码按钮解锁";
		}
		// The overlay is inflated once and added to the ViewGroup with id main_layout, which every
		// layout using this method must provide; later calls reuse the same view.
		if (errorTipView == null) {
			errorTipView = LayoutInflater.from(this).inflate(R.layout.error_tip, null);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// A verb of 1 equals RelativeLayout.TRUE, which centers the overlay in its parent.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			
			ImageView iv_close = (ImageView) errorTipView.findViewById(R.id.iv_close);
			iv_close.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Closing only fades out and hides the overlay; it stays attached so the next
					// call can show it again.
					errorTipView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_out));
					errorTipView.setVisibility(View.GONE);
				}});

			errorTipView.setLayoutParams(params);
			ViewGroup allLayout = (ViewGroup) findViewById(R.id.main_layout);
			allLayout.addView(errorTipView);
		}
		// These two success messages get the neutral title; every other message gets the error
		// title.
		if("邮箱设置成功！".equals(msg) || "邮件发送成功".equals(msg)){
			tvErrorTitle = (TextView) errorTipView.findViewById(R.id.tv_error_title);
			tvErrorTitle.setText("提示");
		}else{
			tvErrorTitle = (TextView) errorTipView.findViewById(R.id.tv_error_title);
			tvErrorTitle.setText("错误提示");
		}
		TextView tvMessage = (TextView) errorTipView.findViewById(R.id.tv_error_message);
		// Message mapping: null or empty shows a server-busy text, the missing-"records" JSON
		// error shows a no-data text, any text over 200 characters (for example a 250-character
		// page) is taken as a network-authentication reply, and anything else is shown unchanged.
		if(StringUtil.isNullOrEmpty(msg)) {
			tvMessage.setText("服务器繁忙，请稍候再试");
		}
		else if(msg.equals("org.json.JSONException: No value for records")) {
			tvMessage.setText("无法取得数据");
		}
		else if(msg.length() > 200 ) {	//联网认证返回错误
			tvMessage.setText("请在浏览器中进行联网认证");
		}
		else {
			tvMessage.setText(msg);
		}
		// Logs msg after the device-locked rewrite, so the log shows the replaced text in that
		// case.
		Logger.e("错误提示"+msg);
		errorTipView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
		errorTipView.setVisibility(View.VISIBLE);
		
	}

	/**
	 * 显示错误提示
	 * @param ex 异常
	 */
	public void showErrorTip(Exception ex) {
		// CryptoException errors are shown through getDetailMessage; all other exceptions use
		// getMessage, which may be null and then maps to the server-busy text.
		if(ex instanceof CryptoException) {
			showErrorTip(((CryptoException)ex).getDetailMessage());
		}
		else {
			showErrorTip(ex.getMessage());
		}
	}

	/**
	 * 得到当前日期
	 * 
	 * @param format
	 *            格式化字符串
	 * @return 格式化日期 字符串
	 */
	protected String getNowDate(String format) {
		// The pattern comes from the caller, for example "yyyyMM" for the same form the month
		// picker produces.
		Date nowTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(nowTime);
	}

	/**
	 * Default left-button action closes the screen; subclasses override it.
	 */
	public void onLeftBtnClicked() {
		finish();
	}

	public void onRightBtnClicked() {

	}


	/**
	 * The listener calls the overridable method at click time, so a subclass override applies
	 * without rewiring the button.
	 */
	public View.OnClickListener getLeftButtonListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLeftBtnClicked();
			}
		};
	}

	
	public View.OnClickListener getRightButtonListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightBtnClicked();
			}
		};
	}

	
	/**
	 * Returns true only when an active network exists and reports itself available; no active
	 * network yields false.
	 */
	public boolean checkNetwork() {

		ConnectivityManager conMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		
		if (netInfo != null && netInfo.isAvailable()) {
			return true;
		}

		return false;
	}



	protected void backOrConfirmQuit() {
		// With confirmation, accepting clears the "config" store, finishes every registered
		// activity and opens StartActivity; without it, only App.finishActivity runs.
		if (confirmQuit) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(confirmQuitMessage);
			builder.setTitle("您确定要退出么？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ConfigUtil.clearConfig(mContext,"config");
					mApplication.finishAllActivity();
					// The transition is applied right after the activities are finished and before
					// StartActivity is launched.
					if (animationQuit)
					{
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);	
						
					}
					Intent intent = new Intent(BaseActivity.this, StartActivity.class);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			mApplication.finishActivity();
			Logger.e("退出当前的activity");
			// The slide transition follows finishActivity, which the back key requests by setting
			// animationQuit.
			if (animationQuit) {
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	}
	
	/**
	 * A resource id of 0 hides that button, so this form shows only the title.
	 */
	protected void initTitle(String text){
		initTitle(text,0,0);
	}
	/**
	 * The single resource goes to the left button; the right button is hidden.
	 */
	protected void initTitle(String text, int res){
		initTitle(text, 0, res);
	}
	protected void initTitle(String text, int rightRes, int leftRes){
		TextView tv = (TextView)findViewById(R.id.tv_title);
		tv.setText(text);
		rightButton = (ImageView) findViewById(R.id.iv_right);
		// Null checks let layouts omit either button; tv_title has no such check, so it must be
		// present.
		if(rightButton != null){
			if(rightRes != 0){
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setImageResource(rightRes);
				rightButton.setOnClickListener(getRightButtonListener());
			}
			else{
				rightButton.setVisibility(View.GONE);
			}
		}
		leftButton = (ImageView)findViewById(R.id.iv_left);
		if(leftButton != null){
			if(leftRes != 0){
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setImageResource(leftRes);
				leftButton.setOnClickListener(getLeftButtonListener());
			}
			else {
				leftButton.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * 弹出错误提示
	 * @param msg
	 */
	public void alertError(String msg){
		// Shows msg as a long toast instead of the inline error overlay.
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	protected void showEmptyView() {
		
	}
	
	protected void showList() {
		
	}
	
	public void startSearch(String mode,String searchStr){
		
	}
	
	public void clearSearch(){
		
	}
	
	// Activity销毁前调用
	@Override
	protected void onDestroy(){
		// Dismissing a still-visible loading dialog here keeps it from outliving its activity's
		// window.
		super.onDestroy();
		// 当加载框显示时， 在Activity销毁前应该将加载框关闭
		if(mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}
}
