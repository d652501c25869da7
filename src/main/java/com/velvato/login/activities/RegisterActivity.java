/*
 * Drives user registration in four steps: filling in the form, checking the phone number by SMS,
 * enrolling a certificate into a file key store, and binding that certificate to the account
 * before logging in. The form can be filled by hand or from an ID-card scan whose result comes
 * back in onActivityResult. The confirm button checks the inputs and then starts a chain of tasks:
 * mobileVerifyTask, then regUserTask, then downloadCertTask, then bindCertCN. Each task's
 * onSuccess submits the next one. The tasks share their data through the activity's fields, which
 * the click handlers set before the chain begins.
 */
package com.velvato.login.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.DeviceSelect;
import com.hebca.crypto.FileType;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.OnlineException;
import com.hebca.crypto.enroll.server.request.BusinessType;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.exception.CancelException;
import com.hebca.crypto.exception.DeviceException;
import com.hebca.crypto.util.DES;
import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.orhanobut.logger.Logger;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.service.ServerManager;
import com.velvato.service.request.BindCertCNRequest;
import com.velvato.service.request.LoginRequest;
import com.velvato.service.request.RegistRequest;
import com.velvato.service.response.LoginResponse;
import com.velvato.setting.activities.services.GetVerifyCodeRequest;
import com.velvato.setting.activities.services.MobileVerifyResponse;
import com.velvato.setting.activities.services.MobileVerifyRequest;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.PhoneInfo;
import com.velvato.util.StorageUtil;
import com.velvato.util.StringUtil;
import com.velvato.util.WKUtils;
import com.turui.bank.ocr.CaptureActivity;

import java.io.File;
import java.util.List;

public class RegisterActivity extends BaseActivity {

	/**
	 * username, idcard, phonenum and phoneyzm are read from the inputs on the UI thread and later
	 * read by the background tasks, so they must be set before the first task of the chain is
	 * submitted.
	 */
	private String username;
	private String idcard;
	private String phonenum;
	private String phoneyzm;
	/**
	 * Set only by downloadCertTask from the enrolled certificate's GIVENNAME item; empty or null
	 * means bindCertCN is skipped and the activity just finishes.
	 */
	private String certCN;

	/**
	 * Obtained in initContent; if that call throws, it stays null and the certificate download
	 * step cannot create its file device.
	 */
	private ProviderManager mProviderManager;

	// 文件秘钥库
	private File certFile;

	private TextView tvtitle, iv_back;

	private EditText et_username, tv_sbcardnum, et_sbphonenum, et_phoneyzm;

	/**
	 * Created fresh on every run of downloadCertTask; requestNew and the later doNew on the same
	 * instance share the accept number.
	 */
	private OnlineEnroll enroll;

	private String filePath;

	private Button getCode;

	/**
	 * Written by mobileVerifyTask in the background and read in its onSuccess to decide whether
	 * registration goes on.
	 */
	private MobileVerifyResponse mobileVerifyResponse;

	// 身份证识别引擎
	private TengineID tengineID = TengineID.TIDSSCCARD;
	private TRECAPIImpl engine = new TRECAPIImpl();
	private String picPath;
	/**
	 * Length of the SMS resend countdown in seconds; the worker thread counts down from it once
	 * per tap.
	 */
	private int backTime = 60;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case (2):
				int time = (Integer) msg.obj;
				// At zero the button becomes usable again, undoing the setEnabled(false) done on
				// tap; any other value keeps it unclickable and shows the remaining seconds.
				if (time == 0) {
					getCode.setClickable(true);
					getCode.setEnabled(true);
					getCode.setText("重新获取");
				} else {
					getCode.setClickable(false);
					getCode.setText(time + "秒后重新获取");
				}
				;
				break;

			}
		}
	};

	/**
	 * Starts the recognition engine with its time key and opens the scan screen even when start-up
	 * reports a timeout or failure; those cases only show a toast.
	 */
	private void initEngine() {

		TStatus ret = engine.TR_StartUP(this,
				engine.TR_GetEngineTimeKey());

		if (ret == TStatus.TR_TIME_OUT)
			Toast.makeText(getBaseContext(), "引擎过期", Toast.LENGTH_SHORT)
					.show();
		else if (ret == TStatus.TR_FAIL)
			Toast.makeText(getBaseContext(), "引擎初始化失败", Toast.LENGTH_SHORT)
					.show();

		// These static settings on the scan activity must be set before it is launched, because it
		// reads them when it starts.
		TRCardScanImpl.SetEngineType(tengineID);
		TRCardScanImpl.isOpenProgress = true;

		TRCardScanImpl.ShowCopyRightTxt = "";

		Intent data = new Intent(this, TRCardScanImpl.class);
		data.putExtra("engine", engine);
		// The request code 0 is not checked in onActivityResult, which tells the outcomes apart by
		// resultCode.
		startActivityForResult(data, 0);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.register);
		initViews();
	}

	private void initViews() {
		tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText("用户注册");

		iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setCompoundDrawablePadding(8);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the confirm prompt and asks for an animated exit before backOrConfirmQuit
				// runs.
				confirmQuit = false;
				animationQuit = true;
				backOrConfirmQuit();
			}
		});

		et_username = (EditText) findViewById(R.id.et_username);
		tv_sbcardnum = (EditText) findViewById(R.id.tv_sbcardnum);

		// 识别身份证
		findViewById(R.id.bt_shibie).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// isDClick filters rapid repeat taps so the engine is not started twice.
				if (StringUtil.isDClick() == false) {
					try {
						initEngine();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		et_sbphonenum = (EditText) findViewById(R.id.et_sbphonenum);
		et_phoneyzm = (EditText) findViewById(R.id.et_phoneyzm);

		// 获取短信验证码
		getCode = (Button) findViewById(R.id.btn_getverify_code);
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 手机号不正确则不能往下执行
				phonenum = et_sbphonenum.getText().toString();
				// An invalid number only shows an error; no request is sent and the button stays
				// enabled.
				boolean isMobile = PhoneInfo.isMobile(phonenum);
				if (isMobile) {
					getCode.setEnabled(false);
					// A task is resubmitted only if it is idle or has already finished, so
					// repeated taps do not queue a second copy while one is in flight.
					if (!getVerifyCodeTask.isRunning()
							|| getVerifyCodeTask.isFinished()) {
						TaskManager.getManager().submit(getVerifyCodeTask);
					}
					// 倒计时，每秒刷新一次按钮文字
					new Thread() {
						public void run() {
							// With backTime 60 the thread posts 60, 59, …, 0, one value per
							// second, which is 61 messages over about 61 seconds; the final 0
							// re-enables the button.
							int time = backTime;
							while (time >= 0) {
								SystemClock.sleep(1000);
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = time;
								handler.sendMessage(msg);
								time--;
							}
							;
						};
					}.start();
				} else {
					alertError("请输入正确的手机号");
				}

			}
		});

		// 点击完成按钮后所执行的操作（校验输入并验证短信验证码）
		((Button) findViewById(R.id.btnRegConfirm))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The name is uppercased before validation, and this is the form that is
						// sent to the server and used as the certificate file name.
						username = et_username.getText().toString().toUpperCase();
						idcard = tv_sbcardnum.getText().toString();
						phonenum = et_sbphonenum.getText().toString();
						phoneyzm = et_phoneyzm.getText().toString();
						if (StringUtil.isNullOrEmpty(username)) {
							alertError("请输入姓名");
							return;
						}
						if (StringUtil.isNullOrEmpty(idcard)) {
							alertError("请输入身份证号");
							return;
						}
						if (StringUtil.isNullOrEmpty(phonenum)) {
							alertError("请输入手机号");
							return;
						}

						// The phone number is checked a second time here with WKUtils.checkMobile,
						// not with the PhoneInfo check that guarded the SMS request.
						if (!WKUtils.checkMobile(phonenum)) {// 校验手机格式是否正确
							alertError("手机号格式不正确");
						} else {
							if (StringUtil.isNullOrEmpty(phoneyzm)) {
								alertError("请输入验证码");
							} else {
								// Only the SMS code check is started here; registration itself
								// starts from mobileVerifyTask.onSuccess.
								if (!mobileVerifyTask.isRunning()
										|| mobileVerifyTask.isFinished()) {
									TaskManager.getManager().submit(mobileVerifyTask);
								}
							}
						}

					}
				});

	}

	@Override
	protected void initContent() {
		try {
			// Done before super.initContent so that the manager is ready before any base-class
			// setup that may depend on it.
			mProviderManager = getProviderManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.initContent();
	}

	/**
	 * Registers the user on the server; on success it starts the certificate download.
	 */
	Task regUserTask = new Task() {

		@Override
		protected void onBegin() {
			super.onBegin();
			startLoading(getString(R.string.wait_connect));
		}

		@Override
		protected int doBackground() throws Exception {
			try {
				RegistRequest registRequest = new RegistRequest();
				registRequest.setSocialno(idcard);
				registRequest.setName(username);
				registRequest.setPhonenum(phonenum);
				registRequest.setChannel(ConfigUtil.CHANNEL);
				// The timestamp is DES-encrypted with ConfigUtil.mobileCode, the same scheme every
				// request in this activity uses.
				registRequest.setTimestamp(AndroidDes.encryptDES(
						StringUtil.getTime(), ConfigUtil.mobileCode));

				boolean success = ServerManager.getManager(mContext)
						.registUser(registRequest);
				if (success) {
					return RESULT_SUCCESS;
				} else {
					return RESULT_ERROR;
				}
			} catch (final Exception ex) {
				if (ex instanceof OnlineException) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							stopLoading();
							showErrorTip(((OnlineException) ex)
									.getDetailMessage());
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							stopLoading();
							showErrorTip(ex.getMessage());
						}
					});
				}
			}
			return RESULT_ERROR;

		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			stopLoading();
			// Chains to certificate enrollment only after the server has accepted the
			// registration.
			if (!downloadCertTask.isRunning() || downloadCertTask.isFinished()) {
				TaskManager.getManager().submit(downloadCertTask);
			}
		}

		@Override
		protected void onException(Exception e) {
			super.onException(e);
			stopLoading();
			showErrorTip(e);
		}
	};

	/** 注册成功后申请证书并写入文件秘钥库 */
	Task downloadCertTask = new Task() {

		@Override
		protected void onBegin() {
			super.onBegin();
			startLoading(getString(R.string.wait_connect));
		}

		@Override
		protected int doBackground() throws Exception {
			// Enrolls a new certificate: it gets an accept number, creates a BKS file device,
			// fills it, and saves the certificate details to the config.
			filePath = StorageUtil.getStorageFilePath(mContext);

			enroll = new OnlineEnroll(mContext,
					mApplication.getProperty("online_url"));
			RequestForm formnew = new RequestForm();
			formnew.SetStringItem("ProjectID",
					mApplication.getProperty("project_id"));// 证书请求表单
			formnew.SetStringItem("BusinessType", BusinessType.doNew);// 证书请求表单
			formnew.SetStringItem("DivID", "个人"); // 适用区域
			formnew.SetStringItem("UserName", username);// 申请者姓名
			formnew.SetStringItem("OperatorName", username);// 经办人姓名
			formnew.SetStringItem("OperatorPhone", idcard);// 经办人手机号
			formnew.SetStringItem("IdentityCard", idcard);// 身份证
			formnew.SetStringItem("SerialNumber", idcard);// 序列号
			formnew.SetStringItem("tokentype", "1");// 产生密钥的介质类型
			// The accept number from requestNew is required by the later doNew call and is also
			// saved as "acceptNo".
			String acceptNo = enroll.requestNew(formnew);

			// 生成证书文件名
			String certName = username;

			// Picks a file name that is not yet used: if "ZHANG" exists it tries "ZHANG1", then
			// "ZHANG2", and so on until no file has that name.
			certFile = new File(filePath + "/" + certName);
			int i = 1;
			while (certFile.exists()) {
				String cName = certName + i;
				certFile = new File(filePath + "/" + cName);
				i++;
			}
			certName = certFile.getName();

			// The device is created and formatted under the chosen name, and the manager is then
			// reset before selectDevice; MyDeviceSelect finds this device by matching its label
			// against certFile.
			mProviderManager.createFileDevice(certName,
					FileType.BKS,
					ProviderManager.FileDevicePosition.SDCard).format("123456", certName);
			mProviderManager.reset();

			Device device;
			device = mProviderManager.selectDevice(true,new MyDeviceSelect());
			device.login("123456");// 证书密码

			Log.e("wk", acceptNo + "||||" + device.getName() + "||||||||"
					+ username);
			// Writes the issued certificate into the selected device; it runs after login because
			// the device must be opened with its password first.
			enroll.doNew(acceptNo, device, "", username, false);// 证书操作
			Log.e("wk", "doNewSuccess");
			device.getName();
			ConfigUtil.putString(mContext, "config", "acceptNo", acceptNo);

			// 获取证书信息
			Cert cert = device.getCert(0);
			// The first certificate on the device supplies the GIVENNAME that becomes certCN,
			// which is then used for binding and login.
			certCN = cert.getSubjectDN().getItem("GIVENNAME", 0);
			ConfigUtil.putString(mContext, "config", "certCN", certCN);
			mApplication.setSignCert(cert);
			ConfigUtil.putString(mContext, "config", "cert_pwd",
					DES.encrypt("123456"));// ！！证书密码
			ConfigUtil.putString(mContext, "config", "userName", username);
			ConfigUtil.putString(mContext, "config", "fullName", certName);
			ConfigUtil.putString(mContext, "config", "idcard", idcard);// 证书身份证号
			ConfigUtil.putString(mContext, "config", "phoneNumber", phonenum);
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			stopLoading();
			// Binding and login run only when a GIVENNAME was found; otherwise the activity closes
			// after enrollment.
			if (!TextUtils.isEmpty(certCN)) {
				if (!bindCertCN.isRunning() || bindCertCN.isFinished()) {
					TaskManager.getManager().submit(bindCertCN);
				}
			} else {
				finish();
			}
		}

		@Override
		protected void onException(Exception e) {
			super.onException(e);
			stopLoading();
			showErrorTip(e);
		}
	};
	/** 绑定证书与社保卡对 */
	Task bindCertCN = new Task() {
		// loginresponse is filled only when the binding succeeds and is read in onSuccess.
		private LoginResponse loginresponse;
		boolean success = false;

		@Override
		protected void onBegin() {
			super.onBegin();
			startLoading("加载中，请稍候...");
		}

		@Override
		protected int doBackground() throws Exception {
			BindCertCNRequest request = new BindCertCNRequest();
			request.setSocialno(idcard);
			request.setName(username);
			request.setScertcn(certCN);
			request.setPhonenum(phonenum);
			request.setChannel(ConfigUtil.CHANNEL);
			request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
					ConfigUtil.mobileCode));

			// Login with certCN is tried only after the server confirms the binding; a failed
			// binding returns RESULT_ERROR without logging in.
			success = ServerManager.getManager(mContext).BindCertCN(request);

			if (success) {
				LoginRequest loginRequest = new LoginRequest();
				loginRequest.setCert(certCN);
				loginRequest.setChannel(ConfigUtil.CHANNEL);
				loginRequest.setTimestamp(AndroidDes.encryptDES(
						StringUtil.getTime(), ConfigUtil.mobileCode));
				loginresponse = ServerManager.getManager(mContext).login(
						loginRequest);
				return RESULT_SUCCESS;
			} else {
				return RESULT_ERROR;
			}
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			stopLoading();
			// Profile fields from the login response are stored under the "config" key group
			// before the password screen is opened and this activity is closed.
			String personid = loginresponse.getPersonid();// 投保id
			ConfigUtil.putString(mContext, "config", "personid", personid);

			String sex = loginresponse.getSex();// 性别
			ConfigUtil.putString(mContext, "config", "sex", sex);

			String unittypecode = loginresponse.getUnittypecode();// 单位编码
			ConfigUtil.putString(mContext, "config", "unittypecode",
					unittypecode);
			String jpush = loginresponse.getJpush();// 消息推送
			ConfigUtil.putString(mContext, "config", "jpush", jpush);

			String mail = loginresponse.getMail();// 邮箱号
			ConfigUtil.putString(mContext, "config", "mail", mail);
			// 开启输入密码界面
			Intent intent = new Intent(RegisterActivity.this,
					InputPasswordActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		protected void onException(Exception e) {
			super.onException(e);
			stopLoading();
			showErrorTip(e);

		}

	};

	/**
	 * Chooses the device whose label equals the current certFile name, so that doNew writes into
	 * the file just created.
	 */
	class MyDeviceSelect implements DeviceSelect {

		@Override
		public void setContext(Context context) {

		}

		@Override
		public int select(List<Device> deviceList) throws CancelException {

			try {
				for (int i = 0; i < deviceList.size(); i++) {
					Device d = deviceList.get(i);
					String deviceName = d.getDeviceInfo().getLabel();
					String temName = certFile.getName();
					// certFile is read here, so select must only run after downloadCertTask has
					// assigned it.
					if (temName.equals(deviceName)) {
						return i;
					}
				}
			} catch (DeviceException e) {
				e.printStackTrace();
			}
			// 没有找到与之匹配的设备时默认选择第一个
			return 0;
		}

	}

	/**
	 * Asks the server to send an SMS code to phonenum; it runs alongside the countdown started by
	 * the button.
	 */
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
			GetVerifyCodeRequest verifyCodeRequest = new GetVerifyCodeRequest();
			verifyCodeRequest.setMobilephone(phonenum);
			verifyCodeRequest.setChannel(ConfigUtil.CHANNEL);
			verifyCodeRequest.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode));

			// The response is not checked; only an exception counts as failure.
			ServerManager.getManager(mContext).getVerifyCode(verifyCodeRequest);
			
		} catch (Exception e) {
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
						showErrorTip((((OnlineException) e).getDetailMessage()));
					}
				});
			}else{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						alertError(e.getMessage());
					}
				});			
			}
			// Errors are reported from inside the catch on the UI thread: OnlineException shows
			// its detail message as a tip, and any other exception shows an alert dialog.
			return RESULT_ERROR;
		}
		return RESULT_SUCCESS;
	}

	@Override
	protected void onSuccess() {
		stopLoading();
	}

	@Override
	protected void onException(Exception e) {
		((BaseActivity) mContext).stopLoading();
		// Here the tip shows the exception's detail message for OnlineException and its plain
		// message otherwise.
		if (e instanceof OnlineException) {
			showErrorTip(((OnlineException) e).getDetailMessage());
		}else {
			showErrorTip(e.getMessage());
		}
		e.printStackTrace();
	}
	};
	
	/** 验证短信验证码*/
	Task mobileVerifyTask = new Task() {		
		
		// Sends the phone number and the entered code for checking; a successful check starts
		// registration.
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
				MobileVerifyRequest verifyRequest = new MobileVerifyRequest();
				verifyRequest.setMobilephone(phonenum);
				verifyRequest.setCode(phoneyzm);
				verifyRequest.setChannel(ConfigUtil.CHANNEL);
				verifyRequest.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(), ConfigUtil.mobileCode));
				// RESULT_SUCCESS only means the call returned; the actual result is the response's
				// getSuccess flag, checked in onSuccess.
				mobileVerifyResponse  = ServerManager.getManager(mContext).regMobileVerify(verifyRequest);
				return RESULT_SUCCESS;
			} catch (Exception e) {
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
							showErrorTip(((OnlineException) e).getDetailMessage());					
						}
					});
				}else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showErrorTip(e.getMessage());					
						}
					});
				}
			}
			// Also reached after a caught exception, once the error has been shown on the UI
			// thread.
			return RESULT_ERROR;
		}
		@Override
		protected void onSuccess() {
			// When getSuccess is false, the loading view is closed and nothing else happens: no
			// message is shown and registration is not started.
			if (mobileVerifyResponse.getSuccess()) {
				Logger.e("验证成功下载证书");
				if (!regUserTask.isRunning() || regUserTask.isFinished()) {
					TaskManager.getManager().submit(regUserTask);
				}
			} 							
			stopLoading();
		}
		@Override
		protected void onException(Exception e) {
			((BaseActivity) mContext).stopLoading();
			if (e instanceof OnlineException) {
				showErrorTip(((OnlineException) e).getDetailMessage());
			}else {
				showErrorTip(e.getMessage());
			}
			e.printStackTrace();
		}
	};

	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, for example when the scan screen returns no data, leaves the form
		// untouched.
		if (data == null) {
			return;
		}

		ImageView imageViewResult = (ImageView) findViewById(R.id.imageview1);
		TextView txtResult = (TextView) findViewById(R.id.textview1);

		CardInfo ci = (CardInfo) data.getSerializableExtra("cardinfo");
		picPath = data.getStringExtra("picPath");
		// The result codes come from CaptureActivity and TRCardScanImpl; the only other case
		// handled fills the form from the recognized card.
		if (resultCode == CaptureActivity.RESULT_SCAN_CANCLE) {
			txtResult.setText("扫描点击返回或者引擎过期\n");
			imageViewResult.setImageBitmap(null);
		} else if (resultCode == TRCardScanImpl.RESULT_GET_CARD_OK) {
			// The captured image is uploaded only when the scan returned a path to it.
			if (!TextUtils.isEmpty(picPath)) {
				// 上传图片
				mApplication.uploadImg(picPath, true);
			}			
			// Only non-empty values replace the current input text, so a field that was not
			// recognized keeps whatever was typed.
			String number = ci.getFieldString(TFieldID.SSC_NUM);
			String name = ci.getFieldString(TFieldID.SSC_NAME);
			// 将识别到的社会保障号、姓名显示到输入框上
			if (number != null && !"".equals(number)) {
				tv_sbcardnum.setText(number);
			}
			if (name != null && !"".equals(name)) {
				et_username.setText(name);
			}
		}
	}
}
