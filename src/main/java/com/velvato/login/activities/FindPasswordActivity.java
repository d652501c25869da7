/*
 * Collects an ID number, name, phone number and SMS code to recover a certificate password, and
 * can fill the ID number and name from a camera scan of a social security card. Three chained
 * tasks do the server work: getVerifyCodeTask sends the SMS, and mobileVerifyTask checks the code.
 * When the check succeeds it submits findPwdBackTask, which fetches the certificate CN tied to the
 * user and picks the next screen. Click handlers on the UI thread write phonenum, yzm, sbcardnum
 * and username, and the tasks read them in the background, so they must be set before each submit.
 * A countdown thread posts messages to handler, which relabels the code button.
 */
package com.velvato.login.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hebca.crypto.enroll.OnlineException;
import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.orhanobut.logger.Logger;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.service.ServerManager;
import com.velvato.service.request.FindPwdBackRequest;
import com.velvato.setting.activities.services.GetVerifyCodeRequest;
import com.velvato.setting.activities.services.MobileVerifyResponse;
import com.velvato.setting.activities.services.MobileVerifyRequest;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.PhoneInfo;
import com.velvato.util.StringUtil;
import com.velvato.util.WKUtils;
import com.turui.bank.ocr.CaptureActivity;

public class FindPasswordActivity extends BaseActivity {

	private TextView tvtitle;
	private TextView iv_back;
	private TextView tv_findpwd_sbcardnum;// 身份证号
	private TextView et_findpwd_username;// 姓名
	private TextView et_findpwd_sbphonenum;// 手机号
	private TextView et_findpwd_phoneyzm;// 手机验证码
	private Button getVC;// 获取验证码
	private Button goBack;// 返回
	private Button confirmBtn;// 下一步

	/**
	 * Written by mobileVerifyTask.doBackground and read in its onSuccess to decide whether to
	 * chain findPwdBackTask.
	 */
	private MobileVerifyResponse mobileVerifyResponse;
	private String sbcardnum;// 身份证
	private String username;// 姓名
	private String phonenum;// 手机号
	private String yzm;// 手机验证码
	/**
	 * findPwdBackTask.onSuccess compares this with intentCertCN to choose between
	 * RegainCertActivity and FindBackPasswordActivity.
	 */
	private String certCN;// 从服务器端拿到的证书CN
	private String intentCertCN;// 从启动本页面的Intent中拿到的证书CN

	private String picPath;
	/**
	 * Start value of the resend countdown: the loop runs from 60 down to 0, so 61 messages are
	 * posted and only the last one, carrying 0, re-enables the button.
	 */
	private int backTime = 60;

	/**
	 * Created during field initialization, so it is bound to the thread that constructs the
	 * activity, and its messages update the button there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what为2的消息携带获取验证码的剩余等待秒数
			if (msg.what == 2) {
				int count = (Integer) msg.obj;
				// A count of 0 ends the countdown; any other count keeps the button unclickable
				// and shows the seconds left, e.g. 42 shows "42秒后重新获取".
				if (count == 0) {
					// 恢复按钮上的文字
					getVC.setClickable(true);
					getVC.setEnabled(true);
					getVC.setText("重新获取");
				} else {
					getVC.setClickable(false);
					getVC.setText(count + "秒后重新获取");
				}
			}
		}
	};
	/**
	 * One engine instance per activity; initEngine starts it up and hands it to the scanning
	 * screen as the "engine" extra.
	 */
	private TRECAPIImpl engine = new TRECAPIImpl();
	private TengineID tengineID = TengineID.TIDSSCCARD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		/**************自定义标题***************/
		tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText("密码找回");
		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setCompoundDrawablePadding(8);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		intentCertCN = intent.getStringExtra("certCN");

		tv_findpwd_sbcardnum = (TextView) findViewById(R.id.et_findpwd_sbcardnum);
		findViewById(R.id.bt_shibie).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The scan is skipped while StringUtil.isDClick() returns true, so a quick repeat
				// tap does not open the scanner twice.
				if (StringUtil.isDClick()) {
					return;
				}
				// Any exception from engine start-up or launching the scanner is only printed; the
				// form stays as it was.
				try {
					initEngine();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		et_findpwd_username = (TextView) findViewById(R.id.et_findpwd_username);
		et_findpwd_sbphonenum = (TextView) findViewById(R.id.et_findpwd_sbphonenum);
		et_findpwd_phoneyzm = (TextView) findViewById(R.id.et_findpwd_phoneyzm);
		getVC = (Button) findViewById(R.id.btn_findpwd_getcode);
		getVC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored in the field because getVerifyCodeTask reads phonenum in the background,
				// not from the view.
				phonenum = et_findpwd_sbphonenum.getText().toString();
				if (!PhoneInfo.isMobile(phonenum)) {
					alertError("请输入正确的手机号");
					return;
				}
				// Disabled at once; the countdown messages then keep it unclickable until the
				// count reaches 0.
				getVC.setEnabled(false);
				// Submits only when the task is idle or done, so repeated taps do not queue
				// duplicate requests.
				if (!getVerifyCodeTask.isRunning()
						|| getVerifyCodeTask.isFinished()) {
					TaskManager.getManager().submit(getVerifyCodeTask);
				}
				new Thread() {
					@Override
					public void run() {
						for (int i = backTime; i >= 0; i--) {
							// Each message follows a one-second sleep, so the first label appears
							// after one second and the button returns after about 61 seconds.
							SystemClock.sleep(1000);
							Message message = Message.obtain();
							message.what = 2;
							message.obj = i;
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});

		confirmBtn = (Button) findViewById(R.id.bt_resetpassword_next);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从控件中获取到表单中的 身份证号，姓名，手机号，手机验证码
				sbcardnum = tv_findpwd_sbcardnum.getText().toString();
				username = et_findpwd_username.getText().toString();
				phonenum = et_findpwd_sbphonenum.getText().toString();
				yzm = et_findpwd_phoneyzm.getText().toString();
				// 进行非空判断
				if (StringUtil.isNullOrEmpty(sbcardnum)) {
					alertError("请输入身份证号");
					return;
				}
				if (StringUtil.isNullOrEmpty(username)) {
					alertError("请输入姓名");
					return;
				}
				if (StringUtil.isNullOrEmpty(phonenum)) {
					alertError("请输入手机号");
					return;
				}
				// The confirm path checks the phone with WKUtils.checkMobile, while the code
				// button uses PhoneInfo.isMobile.
				if (!WKUtils.checkMobile(phonenum)) {
					alertError("手机号格式不正确");
					return;
				}
				if (StringUtil.isNullOrEmpty(yzm)) {
					alertError("请输入验证码");
					return;
				}

				// 然后用表单中取出的值去执行mobileVerifyTask
				if (!mobileVerifyTask.isRunning()
						|| mobileVerifyTask.isFinished()) {
					TaskManager.getManager().submit(mobileVerifyTask);
				}

			}
		});
	}

	/**
	 * 初始化引擎
	 */
	private void initEngine() {
		// Both failure statuses only show a toast; the method continues and still opens the
		// scanner.
		TStatus status = engine.TR_StartUP(this,
				engine.TR_GetEngineTimeKey());

		if (status == TStatus.TR_TIME_OUT) {
			Toast.makeText(getBaseContext(), "引擎过期", Toast.LENGTH_SHORT).show();
		}

		if (status == TStatus.TR_FAIL) {
			Toast.makeText(getBaseContext(), "引擎初始化失败", Toast.LENGTH_SHORT)
					.show();
		}

		// //////////////////////////////
		// 将引擎类型传给TRCardScanImpl的SetEngineType方法!
		// //////////////////////////////
		TRCardScanImpl.SetEngineType(tengineID);

		TRCardScanImpl.isOpenProgress = true;
		TRCardScanImpl.ShowCopyRightTxt = "";
		// ///////////////////////////////////
		// 打开照相机进行扫描
		// /////////////////////////////////
		Intent fullCameraIntent = new Intent(this, TRCardScanImpl.class);
		// 传递引擎!
		fullCameraIntent.putExtra("engine", engine);
		// Request code 0; onActivityResult does not check it and relies on the result code and
		// extras instead.
		startActivityForResult(fullCameraIntent, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// With no result Intent, the form and image are left untouched.
		if (data == null) {
			return;
		}
		/**************** 擷取图片 *********************/
		ImageView iv = (ImageView) findViewById(R.id.imageview1);
		TextView infoText = (TextView) findViewById(R.id.textview1);
		// Read before the result code is checked, but used only in the RESULT_GET_CARD_OK branch.
		CardInfo info = (CardInfo) data.getSerializableExtra("cardinfo");
		picPath = data.getStringExtra("picPath");
		/************** 对擷取后的图片进行操作 ******************/

		if (resultCode == CaptureActivity.RESULT_SCAN_CANCLE) {
			infoText.setText("扫描点击返回或者引擎过期" + "\n");
			iv.setImageBitmap(null);
		} else if (resultCode == TRCardScanImpl.RESULT_GET_CARD_OK) {
			// The captured picture is uploaded only when the scanner returned a non-empty path.
			if (!TextUtils.isEmpty(picPath)) {
				mApplication.uploadImg(picPath, true);
			}
			String number = info.getFieldString(TFieldID.SSC_NUM);
			String name = info.getFieldString(TFieldID.SSC_NAME);
			// Only non-empty scanned values overwrite the form, so a partial read keeps whatever
			// the user already typed.
			if (number != null && !"".equals(number)) {
				tv_findpwd_sbcardnum.setText(number);
			}
			if (name != null && !"".equals(name)) {
				et_findpwd_username.setText(name);
			}
		}
	}

	/**************************************** 获取验证码 ****************************************************/
	Task getVerifyCodeTask = new Task() {
		@Override
		protected void onBegin() {
			super.onBegin();
			try {
				startLoading("加载中，请稍候...");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected int doBackground() throws Exception {
			try {
				GetVerifyCodeRequest getVerifyCodeRequest = new GetVerifyCodeRequest();
				getVerifyCodeRequest.setMobilephone(phonenum);
				getVerifyCodeRequest.setChannel(ConfigUtil.CHANNEL);
				// The timestamp from StringUtil.getTime() is sent DES-encrypted with
				// ConfigUtil.mobileCode, not in plain form.
				getVerifyCodeRequest.setTimestamp(AndroidDes
						.encryptDES(StringUtil.getTime(),
								ConfigUtil.mobileCode));
				ServerManager.getManager(mContext).getVerifyCode(
						getVerifyCodeRequest);
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopLoading();
					}
				});
				// OnlineException shows its detail message through showErrorTip; other errors go
				// through alertError, unlike the other two tasks, which use showErrorTip.
				if (e instanceof OnlineException) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showErrorTip(((OnlineException) e)
									.getDetailMessage());
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							alertError(e.getMessage());
						}
					});
				}
				return RESULT_ERROR;
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			stopLoading();
		}

		@Override
		protected void onException(Exception exception) {
			((BaseActivity) mContext).stopLoading();
			if (exception instanceof OnlineException) {
				showErrorTip(((OnlineException) exception).getDetailMessage());
			} else {
				showErrorTip(exception.getMessage());
			}
			exception.printStackTrace();
		}
	};

	/**************************** 短信验证 ********************************/
	Task mobileVerifyTask = new Task() {
		// Sends phone, SMS code and ID number for verification; the response is kept in
		// mobileVerifyResponse for onSuccess.
		@Override
		protected void onBegin() {
			super.onBegin();
			try {
				startLoading("加载中，请稍候...");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected int doBackground() throws Exception {
			try {
				MobileVerifyRequest mobileVerifyRequest = new MobileVerifyRequest();
				mobileVerifyRequest.setMobilephone(phonenum);
				mobileVerifyRequest.setCode(yzm);
				mobileVerifyRequest.setSocialno(sbcardnum);
				mobileVerifyRequest.setChannel(ConfigUtil.CHANNEL);
				mobileVerifyRequest.setTimestamp(AndroidDes
						.encryptDES(StringUtil.getTime(),
								ConfigUtil.mobileCode));

				// 发送短信验证请求
				mobileVerifyResponse = ServerManager.getManager(mContext)
						.mobileVerify(mobileVerifyRequest);
				return RESULT_SUCCESS;

			} catch (final Exception e) {
				e.printStackTrace();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopLoading();
					}
				});

				if (e instanceof OnlineException) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showErrorTip(((OnlineException) e)
									.getDetailMessage());
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showErrorTip(e.getMessage());
						}
					});
				}
				return RESULT_ERROR;
			}
		}

		@Override
		protected void onSuccess() {
			// findPwdBackTask is chained only when the server reports success; otherwise the
			// loading dialog just closes and no message is shown here.
			if (mobileVerifyResponse.getSuccess()) {
				Logger.e("验证成功恢复证书");
				/**************************** 找回证书 *******************************/
				// submit without repetition
				if (!findPwdBackTask.isRunning()
						|| findPwdBackTask.isFinished()) {
					TaskManager.getManager().submit(findPwdBackTask);
				}
			}
			// Called after the submit; findPwdBackTask's onBegin opens its own loading dialog.
			stopLoading();
		}

		@Override
		protected void onException(Exception exception) {
			((BaseActivity) mContext).stopLoading();
			if (exception instanceof OnlineException) {
				showErrorTip(((OnlineException) exception).getDetailMessage());
			} else {
				showErrorTip(exception.getMessage());
			}
			exception.printStackTrace();
		}
	};

	/**************************** 找回密码 ********************************/
	Task findPwdBackTask = new Task() {
		// Sends name, ID number and phone, stores the returned certificate CN in certCN, then
		// routes to the next screen.
		@Override
		protected void onBegin() {
			super.onBegin();
			try {
				((BaseActivity) mContext).startLoading("加载中，请稍候...");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected int doBackground() throws Exception {
			try {

				FindPwdBackRequest request = new FindPwdBackRequest();
				request.setName(username);
				request.setSocialno(sbcardnum);
				request.setPhonenum(phonenum);

				certCN = ServerManager.getManager(mContext).FindPwdBackCertCn(
						request);
				Log.e("wk", "certCN==" + certCN);

			} catch (final Exception e) {
				// In this task stopLoading runs in the same posted runnable as the error tip.
				if (e instanceof OnlineException) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoading();
							showErrorTip(((OnlineException) e)
									.getDetailMessage());
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoading();
							showErrorTip(e.getMessage());
						}
					});
				}
				return RESULT_ERROR;
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			stopLoading();
			// Same non-empty CN from intent and server opens RegainCertActivity with the intent's
			// CN. Otherwise FindBackPasswordActivity gets the server CN plus phone and code. E.g.
			// intent "A" and server "A" goes to RegainCertActivity, while server "B" or intent ""
			// goes to FindBackPasswordActivity.
			if (intentCertCN.equals(certCN) && !intentCertCN.equals("")) {
				Intent intent = new Intent(FindPasswordActivity.this,
						RegainCertActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("idcard", sbcardnum);
				intent.putExtra("certCN", intentCertCN);
				startActivity(intent);
			} else {
				Intent intent = new Intent(FindPasswordActivity.this,
						FindBackPasswordActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("idcard", sbcardnum);
				intent.putExtra("certCN", certCN);
				intent.putExtra("phonenum", phonenum);
				intent.putExtra("code", yzm);
				startActivity(intent);
			}
			// Result set before finish so an activity that started this one for a result receives
			// RESULT_OK.
			setResult(RESULT_OK);

			finish();
		}

		@Override
		protected void onException(Exception e) {
			if (e instanceof OnlineException) {
				showErrorTip(((OnlineException) e).getDetailMessage());
			} else {
				showErrorTip(e.getMessage());
			}
			e.printStackTrace();
		}

	};

}
