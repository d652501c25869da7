/*
 * Sets a new certificate password after the user types it twice. The entries must match, and the
 * password must be 4–32 letters, digits or underscores. The password on the signing certificate's
 * device is then changed, the device logs in again with it, and a DES-encrypted copy is stored. On
 * success it opens Login and finishes; on any failure it shows the error and stays.
 */
package com.velvato.login.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hebca.crypto.Device;
import com.hebca.crypto.exception.SetPasswordException;
import com.hebca.crypto.util.DES;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

public class InputPasswordActivity extends BaseActivity {

	private TextView tvtitle;
	private EditText et_login_pwd;// 输入框
	private EditText et_confirm_login_pwd;// 确认密码
	private Button btn_confirm_login;// 提交
	private String newPassword;// 新密码
	private String confirmPwd;// 确认密码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputpwd);
		/**************自定义标题***************/
		tvtitle = (TextView) findViewById(R.id.tv_title);
		tvtitle.setText("设置密码");
		
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		et_confirm_login_pwd = (EditText) findViewById(R.id.et_confirm_login_pwd);
		et_login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_confirm_login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		btn_confirm_login = (Button) findViewById(R.id.btn_confirm_login);
		btn_confirm_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newPassword = et_login_pwd.getText().toString();
				confirmPwd = et_confirm_login_pwd.getText().toString();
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
				// Checked after the match test; e.g. "ab_1" passes, while "abc" (too short) and
				// "a-b1" (hyphen) fail.
				if(!newPassword.matches("[a-zA-Z0-9_]{4,32}")){
					alertError("密码只能由4-32位字母、数字、下划线组成");
					return;
				}
				
				// 设置新密码
				try {
					//更换证书口令
					Device device = mApplication.getSignCert().getContainer().getDevice();
					device.setPassword("123456", newPassword);
					// Logout then login with the new password, so the device session ends up using
					// the new password.
					device.logout();
					device.login(newPassword);
					backOrConfirmQuit();
					Toast.makeText(mContext, "设置密码成功，请牢记您的新密码！", Toast.LENGTH_LONG).show();
					//保存DES加密后的新口令
					ConfigUtil.putString(mContext, "config", "cert_pwd", DES.encrypt(newPassword));
				} catch (SetPasswordException e) {
					// A non-empty detail message is preferred; otherwise the exception's standard
					// message is shown.
					if (e.getDetailMessage()!=null&&!"".equals(e.getDetailMessage())) {
						alertError(e.getDetailMessage());
					}else {
						alertError(e.getMessage());
					}
					return;
				} catch (Exception e) {
					// Both catch branches return, so a failure never opens Login.
					alertError(e.getMessage());
					return;
				}
				
				//跳到登陆页面
				Intent intent = new Intent(InputPasswordActivity.this, Login.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
