/*
 * Lets a user set a new certificate password and then signs them straight back in. The launching
 * Intent supplies username, idcard and certCN, and the click handler checks the two password
 * fields before starting resetPwdTask. That task unlocks the certificate with the new password
 * and, on success, chains regainLoginTask. The login task logs in with the certificate CN, copies
 * the profile fields from the response, stores them with the encrypted password, and opens Login.
 * Both tasks share the activity fields, so newPassword must be set by the click handler before
 * either task runs.
 */
package com.velvato.login.activities;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hebca.crypto.enroll.OnlineException;
import com.hebca.crypto.exception.PasswordException;
import com.hebca.crypto.util.DES;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.service.ServerManager;
import com.velvato.service.request.LoginRequest;
import com.velvato.service.response.LoginResponse;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.CertManager;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

/**
 * 找回密码时显示的界面，由用户自定义新的密码
 *
 */

public class RegainCertActivity extends BaseActivity {
	/** 用户名 */
	private String username;
	/** 身份证号码 */
	private String idcard;
	/** 证书CN */
	private String certCN;
	/** 新密码 */
	private String newPassword;
	/** 确认新密码 */
	private String confirmPwd;
	/** 登陆密码输入框 */
	private TextView regain_login_pwd;
	/** 确认登陆密码 */
	private TextView regain_confirm_pwd;
	/** 找回密码确认 */
	private Button regain_confirm_login;
	/** 证书管理 */
	private CertManager certManager;

	/** 登陆获取的 **/
	private String personid;
	private String name;
	private String sex;
	private String socialno;
	private String mobilephone;
	private String unittypecode;
	private String jpush;

	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.regain_pwd);
		// All three extras must be present in the launching Intent; they are read once here and
		// reused by both tasks.
		username = getIntent().getStringExtra("username").toString();
		idcard = getIntent().getStringExtra("idcard").toString();
		certCN = getIntent().getStringExtra("certCN").toString();
		regain_login_pwd = (TextView) findViewById(R.id.regain_login_pwd);
		regain_confirm_pwd = (TextView) findViewById(R.id.regain_confirm_pwd);
		regain_confirm_login = (Button) findViewById(R.id.regain_confirm_login);
		regain_login_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		regain_confirm_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		animationQuit = true;
		initTitle("重置密码");
		// 登陆确认
		regain_confirm_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inputs are copied into fields because they are read later on the background
				// thread by resetPwdTask and again by regainLoginTask.onSuccess.
				newPassword = regain_login_pwd.getText().toString();
				confirmPwd = regain_confirm_pwd.getText().toString();
				if (StringUtil.isNullOrEmpty(newPassword)) {
					alertError("请输入密码");
					return;
				}
				if (StringUtil.isNullOrEmpty(confirmPwd)) {
					alertError("请确认密码");
					return;
				}
				if (!confirmPwd.equals(newPassword)) {
					alertError("两次输入的密码不一致");
					return;
				}
				// Only the pattern check limits length and characters: "ab_1" passes at 4
				// characters, while "abc" (too short) and "my pwd" (contains a space) are
				// rejected.
				if (!newPassword.matches("[a-zA-Z0-9_]{4,32}")) {
					alertError("密码只能由4-32位字母、数字、下划线组成");
					return;
				}
				// 提交解锁Task
				try {
					// Any exception thrown while submitting is shown as an alert, and the form
					// stays as it is.
					TaskManager.getManager().trySubmitIfNotRunning(
							resetPwdTask);
				} catch (Exception e) {
					alertError(e.getMessage());
				}
			}
		});
	}

	Task resetPwdTask = new Task() {
		@Override
		protected void onBegin() {
			super.onBegin();
			startLoading("处理中，请稍候...");
		}

		@Override
		protected int doBackground() throws Exception {
			// CertManager is created lazily on the first run and reused on later attempts.
			if (certManager == null)
				certManager = new CertManager(mContext);
			try {
				// A failed unlock is caught and reported here on the UI thread, using
				// getDetailMessage for OnlineException, and RESULT_ERROR is returned instead of
				// rethrowing.
				certManager.doUnlock(certCN, username, idcard, newPassword);
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopLoading();
						if (e instanceof OnlineException) {
							showErrorTip(((OnlineException) e).getDetailMessage());
						} else {
							showErrorTip(e.getMessage());
						}
					}
				});
				return RESULT_ERROR;
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			stopLoading();
			// 解锁密码成功，需要重新登陆
			Toast.makeText(mContext, "设置密码成功，请牢记您的新密码！", Toast.LENGTH_LONG)
					.show();
			// The login task is submitted only when it is idle or already finished, so a repeated
			// success does not start a second concurrent login.
			if (!regainLoginTask.isRunning() || regainLoginTask.isFinished()) {
				// 直接登陆
				TaskManager.getManager().submit(regainLoginTask);
			}
		}

		@Override
		protected void onException(Exception e) {
			stopLoading();
			if (e instanceof PasswordException) {
				showErrorTip(e.getMessage());
			} else {
				showErrorTip(e);
			}
		}
	};

	Task regainLoginTask = new Task() {

		private LoginResponse response;

		@Override
		protected void onBegin() {
			startLoading(getString(R.string.wait_login));
		}

		@Override
		protected int doBackground() throws Exception {
			LoginRequest request = new LoginRequest();
			request.setChannel(ConfigUtil.CHANNEL);
			// Only the channel, a timestamp encrypted with ConfigUtil.mobileCode and the
			// certificate CN are sent; the new password is not part of the request.
			request.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),
					ConfigUtil.mobileCode));
			// 证书信息
			request.setCert(certCN);
			try {
				response = ServerManager.getManager(mContext).login(request);
				// These fields carry the profile from the response to onSuccess, which persists
				// them.
				name = response.getName();
				personid = response.getPersonid();
				sex = response.getSex();
				socialno = response.getSocialno();
				mobilephone = response.getMobilephone();
				unittypecode = response.getUnittypecode();
				jpush = response.getJpush();
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopLoading();
						showErrorTip(e.getMessage());
					}
				});
				return RESULT_ERROR;
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			stopLoading();
			try {
				// Each value goes into the "config" store, with the password kept DES-encrypted.
				// If a write throws, the remaining keys are skipped and the error is only logged,
				// but navigation to Login still happens.
				ConfigUtil.putString(mContext, "config", "userName", name);
				ConfigUtil.putString(mContext, "config", "certCN", certCN);
				ConfigUtil.putString(mContext, "config", "cert_pwd",
						DES.encrypt(newPassword));
				ConfigUtil.putString(mContext, "config", "idcard", socialno);
				ConfigUtil.putString(mContext, "config", "phoneNumber",
						mobilephone);
				ConfigUtil.putString(mContext, "config", "personid", personid);
				ConfigUtil.putString(mContext, "config", "sex", sex);
				ConfigUtil.putString(mContext, "config", "jpush", jpush);
				ConfigUtil.putString(mContext, "config", "unittypecode",
						unittypecode);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Intent intent = new Intent(mContext, Login.class);
			startActivity(intent);
			// Finishing removes this screen, so Back from Login does not return to the reset form.
			finish();
		}

		@Override
		protected void onException(Exception e) {
			stopLoading();
			// A failed login logs the application out before the error is shown.
			mApplication.logout();
			// 登陆失败，注销登录
			if (e instanceof PasswordException) {
				showErrorTip(e.getMessage());
			} else {
				// 提示错误信息
				showErrorTip(e);
			}
		}
	};
}
