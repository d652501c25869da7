/*
 * Builds the personal settings screen, which shows the user name, phone and bound mail from the
 * "config" store and lets the user toggle push, check for updates, verify a phone by SMS code,
 * bind a mail address, change the password or leave. Every network action is a Task handed to
 * TaskManager: onBegin shows a loading indicator, doBackground calls ServerManager off the UI
 * thread, and onSuccess or the error callbacks update views and the config store. Dialog and
 * switch listeners pass input to the tasks through the fields jpush, phoneNo, verifyCode, emailAdd
 * and the static type, so those must be set before a task is submitted. Mail binding takes two
 * rounds: the first fetches the current address and opens the dialog, and the second sends the
 * typed address.
 */
package com.velvato.setting.activities.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.hebca.crypto.enroll.OnlineException;
import com.hebca.crypto.enroll.server.HttpException;
import com.orhanobut.logger.Logger;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.UpdatePassword;
import com.velvato.service.ServerManager;
import com.velvato.service.request.SetupJpushRequest;
import com.velvato.service.response.CheckUpdateResponse;
import com.velvato.setting.activities.services.GetVerifyCodeRequest;
import com.velvato.setting.activities.services.MobileVerifyResponse;
import com.velvato.setting.activities.services.MobileVerifyRequest;
import com.velvato.setting.activities.services.UpdateService;
import com.velvato.setting.activities.services.VerifyEmailResponse;
import com.velvato.setting.activities.services.VerifyEmailUrlRequest;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.ScreenUtils;
import com.velvato.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView back;
	private RelativeLayout rightPush, checkUpdate, mobileVerify, modifyPwd,
			emailVerify, quitSystem;
	private Switch sw_open_close;
	private TextView mailTextView, userName, userMobl;
	/**
	 * jpush holds "1" or "0"; it is loaded from config and overwritten by the switch listener just
	 * before setupJpushTask reads it.
	 */
	private String jpush, mail;
	private CheckUpdateTask checkUpdateTask;
	private VerifyEmailResponse verifyEmailResponse;
	private MobileVerifyResponse mobileVerifyResponse;
	private Dialog emailVerifyDialog, mobileVerifyDialog;
	/**
	 * Selects the mail request mode: 0 fetches the current address, 1 binds emailAdd. Being
	 * static, it is shared by every instance of this activity.
	 */
	private static int type;
	private EditText etEmail, etPhone, etVerifyCode;
	/**
	 * emailAddress is the server's current address used to prefill the dialog; emailAdd is the
	 * typed address that is saved on success; phoneNo and verifyCode are read by the two phone
	 * tasks.
	 */
	private String emailAddress, emailAdd, phoneNo, verifyCode;
	private Button getCode;
	/**
	 * Length in seconds of the countdown before another SMS code can be requested.
	 */
	private int backTime = 60;

	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.activity_setting);
		initViews();
	}

	private void initViews() {

		back = (TextView) findViewById(R.id.iv_back);
		back.setVisibility(View.VISIBLE);
		back.setCompoundDrawablePadding(8);
		rightPush = (RelativeLayout) findViewById(R.id.rl_right_push);
		mailTextView = (TextView) findViewById(R.id.mailTextView);
		checkUpdate = (RelativeLayout) findViewById(R.id.rl_check_update);
		modifyPwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
		emailVerify = (RelativeLayout) findViewById(R.id.rl_email_verify);
		mobileVerify = (RelativeLayout) findViewById(R.id.rl_mobile_verify);
		quitSystem = (RelativeLayout) findViewById(R.id.rl_quit_system);
		sw_open_close = (Switch) findViewById(R.id.sw_open_close);
		userName = (TextView) findViewById(R.id.tv_username);
		userMobl = (TextView) findViewById(R.id.tv_userMobl);
		// Read here because initContent uses both values to set the mail label and the initial
		// switch state.
		jpush = ConfigUtil.getString(mContext, "config", "jpush");
		mail = ConfigUtil.getString(mContext, "config", "mail");

	}

	@Override
	protected void initContent() {
		super.initContent();
		initTitle("个人设置", 0, 0);
		back.setOnClickListener(this);
		rightPush.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		modifyPwd.setOnClickListener(this);
		emailVerify.setOnClickListener(this);
		mobileVerify.setOnClickListener(this);
		quitSystem.setOnClickListener(this);
		userName.setText(ConfigUtil.getString(mContext,
				"config", "userName"));
		String phoneNumber = ConfigUtil.getString(mContext,
				"config", "phoneNumber");
		if (StringUtil.isNullOrEmpty(phoneNumber)) {
			userMobl.setText("手机号");
		} else {
			userMobl.setText(phoneNumber);
		}
		if (StringUtil.isNullOrEmpty(mail)) {
			mailTextView.setText("未绑定邮箱");
		} else {
			mailTextView.setText(mail);
		}
		// The switch state is set before the listener is attached below, so restoring the saved
		// value does not send a push request.
		if (jpush.equals("1")) {
			sw_open_close.setChecked(true);
		} else {
			sw_open_close.setChecked(false);
		}
		sw_open_close
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							jpush = "1";
						} else {
							jpush = "0";
						}
						// setupJpushTask is one reused object; it is resubmitted only when it is
						// not in flight, so fast toggling while a request runs sends no second
						// request.
						if (!setupJpushTask.isRunning()
								|| setupJpushTask.isFinished()) {
							TaskManager.getManager().submit(setupJpushTask);
						}
					}
				});

	}

	/**
	 * Accepts exactly 11 digits that start with 1 followed by 3 to 9: "13812345678" matches, while
	 * "12812345678" and "+8613812345678" do not. Callers trim the input first.
	 */
	private boolean isMobile(String number) {
		String regex = "^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
		return Pattern.compile(regex).matcher(number).matches();
	}

	private void showMobileVerifyDialog() {
		LayoutInflater factory = LayoutInflater.from(SettingActivity.this);
		View v = factory.inflate(R.layout.dialog_mobile_verify, null);
		etPhone = (EditText) v.findViewById(R.id.et_phonenumber);
		etVerifyCode = (EditText) v.findViewById(R.id.et_verifycode);
		Button cancel = (Button) v.findViewById(R.id.bt_cancel);
		getCode = (Button) v.findViewById(R.id.bt_getverify_code);
		// One-element array so the click listener can store the timer it creates and the dismiss
		// listener can later cancel it.
		final Timer[] timer = new Timer[1];
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNo = etPhone.getText().toString().trim();
				if (!isMobile(phoneNo)) {
					alertError("请输入正确的手机号");
				} else {
					// Disabled at once; the handler re-enables it when the countdown reaches 0,
					// whether or not the code request succeeded.
					getCode.setEnabled(false);
					if (!getVerifyCodeTask.isRunning()
							|| getVerifyCodeTask.isFinished()) {
						TaskManager.getManager().submit(getVerifyCodeTask);
					}
					// Starts one above backTime because each tick decrements before posting: the
					// first tick, after 1 s, shows 60 and the 61st, after 61 s, shows 0 and
					// cancels the timer.
					final int[] delayTime = { backTime + 1 };
					timer[0] = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							// Ticks arrive on the Timer thread, so the decrement and cancel are
							// moved to the UI thread; the button itself is changed by the handler.
							runOnUiThread(new Runnable() {
								public void run() {
									delayTime[0]--;
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = delayTime[0];
									handler.sendMessage(msg);
									if (delayTime[0] < 1) {
										timer[0].cancel();
									}

								}
							});
						}
					};
					timer[0].schedule(task, 1000, 1000);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing fires the dismiss listener below, which also stops the countdown.
				if (mobileVerifyDialog != null && mobileVerifyDialog.isShowing()) {
					mobileVerifyDialog.dismiss();
				} 
			}
		});
		Button submit = (Button) v.findViewById(R.id.bt_confirm);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mobileVerifyDialog != null && mobileVerifyDialog.isShowing()) {
				}
				// The phone is validated again because the field may have been edited after the
				// code was sent. The dialog stays open until mobileVerifyTask finishes and closes
				// it.
				phoneNo = etPhone.getText().toString().trim();
				if (!isMobile(phoneNo)) {
					alertError("请输入正确的手机号");
				} else {
					verifyCode = etVerifyCode.getText().toString().trim();
					if (StringUtil.isNullOrEmpty(verifyCode)) {
						alertError("请输入验证码");
					} else {
						if (!mobileVerifyTask.isRunning()
								|| mobileVerifyTask.isFinished()) {
							TaskManager.getManager().submit(mobileVerifyTask);
						}

					}
				}
			}
		});
		// A new dialog is built on every call, and etPhone, etVerifyCode and getCode point at the
		// newest one.
		mobileVerifyDialog = new Dialog(this, R.style.HebcaDialog);
		mobileVerifyDialog.setContentView(v);
		mobileVerifyDialog.setCanceledOnTouchOutside(false);
		mobileVerifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (timer[0] != null) {
					timer[0].cancel();
				}
			}
		});
		Window dialogWindow = mobileVerifyDialog.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog takes 4/5 of the screen width and 2/5 of its height; on a 1080x1920 screen
		// that is 864x768.
		lp.width = ScreenUtils.getScreenSize(this)[0] * 4 / 5;
		lp.height = ScreenUtils.getScreenSize(this)[1] * 2 / 5;
		dialogWindow.setAttributes(lp);
		// The dialog was created just above and is not yet visible, so it is shown here.
		if (mobileVerifyDialog != null && mobileVerifyDialog.isShowing()) {
			mobileVerifyDialog.dismiss();
		} else {
			mobileVerifyDialog.show();
		}

	}

	/**
	 * Message 2 carries the seconds left. At 0 the button returns to normal text at size 18 and is
	 * re-enabled; otherwise it shows the countdown at size 13 and stays disabled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				int leftTime = (Integer) msg.obj;
				if (leftTime == 0) {
					getCode.setClickable(true);
					getCode.setText("重新获取");
					getCode.setTextSize(18);
					getCode.setEnabled(true);
				} else {
					getCode.setClickable(false);
					getCode.setText(leftTime + "秒后可重新获取");
					getCode.setTextSize(13);
					getCode.setEnabled(false);

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Opened by verifyEmailTask.onSuccess in type 0 mode, after emailAddress has been set from the
	 * server's reply.
	 */
	private void showEmailVerifyDialog() {
		LayoutInflater factory = LayoutInflater.from(SettingActivity.this);
		final View v = factory.inflate(R.layout.dialog_email_verify, null);
		Button cancel = (Button) v.findViewById(R.id.bt_cancel);
		etEmail = (EditText) v.findViewById(R.id.et_email_address);
		// Prefills the field only when the server returned a non-empty address.
		if (!"".equals(emailAddress) && emailAddress != null) {
			etEmail.setText(emailAddress);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (emailVerifyDialog != null && emailVerifyDialog.isShowing()) {
					emailVerifyDialog.dismiss();
				} 
			}
		});
		Button submit = (Button) v.findViewById(R.id.bt_confirm);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (emailVerifyDialog != null && emailVerifyDialog.isShowing()) {
					emailAdd = etEmail.getText().toString();
					Pattern pattern = Pattern
							.compile(
									"[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",
									Pattern.CASE_INSENSITIVE);
					Matcher mat = pattern.matcher(emailAdd);
					System.out.println(mat.matches());
					if (mat.matches()) {
						// The dialog closes before the request. type becomes 1 only when the task
						// is actually submitted, so doBackground sends emailAdd.
						emailVerifyDialog.dismiss();
						if (!verifyEmailTask.isRunning()
								|| verifyEmailTask.isFinished()) {
							type = 1;
							TaskManager.getManager().submit(verifyEmailTask);
						}
					} else {
						Toast.makeText(SettingActivity.this, "邮箱格式不对，请重新输入", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		});
		emailVerifyDialog = new Dialog(this, R.style.HebcaDialog);
		emailVerifyDialog.setContentView(v);
		emailVerifyDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = emailVerifyDialog.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = ScreenUtils.getScreenSize(this)[0] * 4 / 5;
		// 4/5 of the screen width and half of its height, a little taller than the phone dialog.
		lp.height = ScreenUtils.getScreenSize(this)[1] * 1 / 2;
		dialogWindow.setAttributes(lp);
		if (emailVerifyDialog != null && emailVerifyDialog.isShowing()) {
			emailVerifyDialog.dismiss();
		} else {
			emailVerifyDialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Both back and quit call backOrConfirmQuit; only confirmQuit tells them apart, and
			// both flags must be set before the call.
			confirmQuit = false;
			animationQuit = true;
			backOrConfirmQuit();
			break;
		case R.id.rl_check_update:
			// Created lazily once, in foreground mode, and reused. Resubmission is gated on
			// isSubmited rather than isRunning.
			if (checkUpdateTask == null) {
				checkUpdateTask = new CheckUpdateTask(false);
			}
			if (!checkUpdateTask.isSubmited() || checkUpdateTask.isFinished()) {
				TaskManager.getManager().submit(checkUpdateTask);
			}
			break;
		case R.id.rl_email_verify:
			// The row tap starts round one (type 0), which fetches the current address; the dialog
			// opens only after that request succeeds.
			if (!verifyEmailTask.isRunning() || verifyEmailTask.isFinished()) {
				type = 0;
				TaskManager.getManager().submit(verifyEmailTask);
			}
			break;
		case R.id.rl_mobile_verify:
			showMobileVerifyDialog();
			break;
		case R.id.rl_modify_pwd:
			startActivity(new Intent(SettingActivity.this,
					UpdatePassword.class));
			break;
		case R.id.rl_quit_system:
			confirmQuit = true;
			animationQuit = true;
			backOrConfirmQuit();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the server for a newer build. background suppresses the loading indicator, the error
	 * toast and the up-to-date toast; this screen only creates it with false.
	 */
	protected class CheckUpdateTask extends Task {

		private CheckUpdateResponse response;
		private boolean background;

		public CheckUpdateTask(boolean background) {
			this.background = background;
		}

		@Override
		protected void onBegin() {
			if (!background) {
				startLoading("正在检测更新，请稍候...");
			}
		}

		@Override
		protected int doBackground() throws Exception {
			// Errors are caught here, shown on the UI thread and returned as RESULT_ERROR instead
			// of propagating as an exception.
			try {
				response = ServerManager.getManager(mContext).checkUpdate();
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!background) {
							stopLoading();
						}
						showErrorTip(e.getMessage());
					}
				});
				return RESULT_ERROR;
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			if (!background) {
				stopLoading();
			}

			// An update flag of 1 starts UpdateService with the download URL, description and
			// force flag, and saves into the app's external Downloads directory as velvato.apk.
			if (response.getIsUpdate() == 1) {
				String cacheDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
				Logger.e("下载apk的路径"+cacheDir);
				Intent intent = new Intent(mContext, UpdateService.class);
				intent.putExtra("forceFinish",
						response.getForceUpdate());
				intent.putExtra("description",
						response.getDescription());
				intent.putExtra("name", "社保权益单");
				intent.putExtra("filePath", cacheDir);
				intent.putExtra("downloadUrl",
						response.getDownloadURL());
				intent.putExtra("fileName", "velvato.apk");
				startService(intent);
			} else if (!background) {
				Toast.makeText(mContext, "当前程序已经是最新版本！", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onError(int code, String msg) {
			if (!background) {
				stopLoading();
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onException(Exception exception) {
			exception.printStackTrace();
			if (exception instanceof OnlineException) {
				// Reports OnlineException through its detail message and other exceptions through
				// getMessage, both with code 0.
				publishError(0, "出现错误："
						+ ((OnlineException) exception).getDetailMessage());
			} else {
				publishError(0, "出现错误：" + exception.getMessage());
			}
		}

	}

	/**
	 * Requests an SMS code for phoneNo. The timestamp is encrypted with AndroidDes under
	 * ConfigUtil.mobileCode, and the reply is not kept.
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
				GetVerifyCodeRequest request = new GetVerifyCodeRequest();
				request.setMobilephone(phoneNo);
				request.setChannel(ConfigUtil.CHANNEL);
				request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
						ConfigUtil.mobileCode));
				ServerManager.getManager(mContext).getVerifyCode(request);
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopLoading();
					}
				});

				// Both branches first stop the loading indicator. Server errors show their detail
				// message as a tip; other failures use the alert.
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

			// Nothing else to do on success: the countdown was already started by the click.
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
	/**
	 * Sends phoneNo and verifyCode together with the id card number from config as socialno; the
	 * reply decides whether the number is stored.
	 */
	Task mobileVerifyTask = new Task() {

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
				String idCard = ConfigUtil.getString(mContext,
						"config", "idcard");
				MobileVerifyRequest request = new MobileVerifyRequest();
				request.setMobilephone(phoneNo);
				request.setSocialno(idCard);
				request.setCode(verifyCode);
				request.setChannel(ConfigUtil.CHANNEL);
				request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
						ConfigUtil.mobileCode));
				mobileVerifyResponse = ServerManager.getManager(mContext)
						.mobileVerify(request);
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
							alertError(((OnlineException) e).getDetailMessage());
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

			// The dialog closes before the result is checked, and closing it also cancels the
			// countdown timer.
			if (mobileVerifyDialog != null && mobileVerifyDialog.isShowing()) {
				mobileVerifyDialog.dismiss();
			} 
			// Only a successful reply stores the number under "phoneNumber", updates the label and
			// shows the server's message.
			if (mobileVerifyResponse.getSuccess()) {
				ConfigUtil.putString(mContext, "config",
						"phoneNumber", phoneNo);
				userMobl.setText(phoneNo);
				alertError(mobileVerifyResponse.getMsg());
			}
			stopLoading();
		}

		@Override
		protected void onException(Exception exception) {
			((BaseActivity) mContext).stopLoading();
			if (exception instanceof OnlineException) {
				alertError(((OnlineException) exception).getDetailMessage());
			} else {
				alertError(exception.getMessage());
			}
			exception.printStackTrace();
		}

	};
	/**
	 * Shared by both mail rounds. It identifies the user by the certCN value from config, and type
	 * decides whether the request only reads the address or binds emailAdd.
	 */
	Task verifyEmailTask = new Task() {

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
				String cert = ConfigUtil.getString(mContext,
						"config", "certCN");
				VerifyEmailUrlRequest request = new VerifyEmailUrlRequest();
				request.setCert(cert);
				// Type 0 sends dotype "0" with no mail; type 1 sends dotype "1" plus the typed
				// address.
				if (type == 0) {
					request.setDotype("0");
				} else {
					request.setDotype("1");
					request.setMail(emailAdd);
				}
				verifyEmailResponse = ServerManager.getManager(mContext)
						.getEmailVerify(request);
			} catch (Exception e) {
				// Clearing emailAdd after an HTTP failure keeps a later type 0 success from saving
				// the rejected address, because onSuccess saves emailAdd whenever it is non-empty.
				if (e instanceof HttpException) {
					emailAdd = "";
				}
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
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			stopLoading();
			// Round one: take the server's address and open the dialog for editing.
			if (type == 0) {
				emailAddress = verifyEmailResponse.getMail();
				showEmailVerifyDialog();
			}
			Logger.e(emailAdd);
			if (!StringUtil.isNullOrEmpty(emailAdd)) {
				ConfigUtil.putString(mContext, "config",
						"mail", emailAdd);
				mailTextView.setText(emailAdd);
			}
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
	/**
	 * Sends the current jpush value for the id card number from config. jpushmsg starts as a
	 * default success text and is replaced by the server's returned message.
	 */
	Task setupJpushTask = new Task() {

		String jpushmsg = "设置成功";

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
				String idCard = ConfigUtil.getString(mContext,
						"config", "idcard");
				SetupJpushRequest request = new SetupJpushRequest();
				request.setJpush(jpush);
				request.setSocialno(idCard);
				request.setChannel(ConfigUtil.CHANNEL);
				request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
						ConfigUtil.mobileCode));
				jpushmsg = ServerManager.getManager(mContext).setupJpush(
						request);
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

			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			// jpush is written to config only after the server accepts it, so the saved value sets
			// the switch on the next visit.
			ConfigUtil.putString(mContext, "config",
					"jpush", jpush);
			Toast.makeText(mContext, jpushmsg, Toast.LENGTH_LONG).show();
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
}
