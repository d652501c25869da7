/*
 * Changes the certificate device password from a three-field form. onClick checks the inputs in
 * order, then takes the device from the application's cached find-back-password certificate. It
 * sets the new password and logs out and back in with it. On success it stores the new password
 * DES-encrypted under config/cert_pwd, the same entry the splash screen decrypts for automatic
 * login.
 */
package com.velvato;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hebca.crypto.Device;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.exception.SetPasswordException;
import com.hebca.crypto.util.DES;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.io.File;

/**
 * 功能描述: 证书密码修改
 */
public class UpdatePassword extends BaseActivity {
	private EditText currentPwdText;
	private EditText newPwdText;
	private EditText confirmPwdText;
	private String oldPassword;
	private String newPassword;
	private String confirmPwd;
	private File certFile;
	private Button bt_confirm;
	private String phonenum;
	private TextView iv_back;
	private TextView tvtitle;
	private OnlineEnroll enroll;
	private String username;
	private ProviderManager mProviderManager;

	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.config_password);
		currentPwdText = (EditText) findViewById(R.id.et_current_pwd);
		newPwdText = (EditText) findViewById(R.id.et_new_pwd);
		confirmPwdText = (EditText) findViewById(R.id.et_confirm_pwd);

		animationQuit = true;
		iv_back = (TextView)findViewById(R.id.iv_back);
		iv_back.setCompoundDrawablePadding(8);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tvtitle = (TextView)findViewById(R.id.tv_title);
		tvtitle.setText("修改密码");
	}
	public void onClick(View v) {
		switch (v.getId()) {
//		点击提交按钮
			case R.id.bt_confirm:
				oldPassword = currentPwdText.getText().toString();
				newPassword = newPwdText.getText().toString();
				confirmPwd = confirmPwdText.getText().toString();
				// Checks stop at the first failure, each with its own message: an empty field, a
				// mismatch, an unchanged password, then the format.
				if (StringUtil.isNullOrEmpty(oldPassword)) {
					alertError("请输入当前密码");
					return;
				}
				if (StringUtil.isNullOrEmpty(newPassword)) {
					alertError("请输入新密码");
					return;
				}
				if (StringUtil.isNullOrEmpty(confirmPwd)) {
					alertError("请确认新密码");
					return;
				}
				if (!confirmPwd.equals(newPassword)) {
					alertError("两次输入的密码不一致");
					return;
				}
				if (newPassword.equals(oldPassword)) {
					alertError("新旧密码不能相同");
					return;
				}
				// The whole string must be 4 to 32 letters, digits or underscores: "abc" fails on
				// length, "ab-cd" fails on the hyphen, and "ab_12" passes.
				if (!newPassword.matches("[a-zA-Z0-9_]{4,32}")) {
					alertError("密码只能由4-32位字母、数字、下划线组成");
					return;
				}
				Device device;
				try {
//					从缓存中取出找回密码的证书
					device = mApplication.getFindBackPwdSignCert().getContainer().getDevice();
					device.setPassword(oldPassword,newPassword);//修改口令
					// Logging out and back in with newPassword reopens the device session under
					// the new password.
					device.logout();
					device.login(newPassword);
					backOrConfirmQuit();
					Toast.makeText(mContext, "密码修改成功，请牢记您的新密码！", Toast.LENGTH_LONG).show();
					ConfigUtil.putString(mContext, "config", "cert_pwd", DES.encrypt(newPassword));
				} catch (SetPasswordException e) {
					// The detail message is preferred; when it is null or empty, the exception's
					// own message is shown.
					String detailError = e.getDetailMessage();
					if (detailError != null && !"".equals(detailError)) {
						alertError(e.getDetailMessage());
					}else {
						alertError(e.getMessage());
					}
				} catch (Exception e) {
//					错误
					alertError(e.getMessage());
				}
				break;
			default:
				break;
		}
	}
	@Override
	protected void initContent() {
		super.initContent();
	}
}
