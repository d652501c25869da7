/*
 * Shows a modal password dialog for a certificate login and blocks the calling thread until the
 * user answers. login stores the device and container, then showDialog shows the dialog and runs a
 * nested Looper.loop. The OK button tries the password in endDialog. On success or Cancel,
 * endDialog records the result and posts a message whose handler throws to end that loop. A wrong
 * password keeps the dialog open with the error text, and any result other than OK makes login
 * throw a LoginException wrapping a CancelException.
 */
package com.quasadex.pdf.seal.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdf.R;
import com.hebca.crypto.Container;
import com.hebca.crypto.Device;
import com.hebca.crypto.Login;
import com.hebca.crypto.exception.CancelException;
import com.hebca.crypto.exception.LoginException;

public class CertLoginDialog extends Dialog implements Login {

	private Handler mHandler = null;
	private String mDialogTitle = "对话框标题";
	private String mErrorMessage = null;
	private String mCertName = "证书名称";
	private int dialogResult;
	private static final int BTN_OK = 1;
	private static final int BTN_CANCEL = 0;
	private TextView mErrorMsg;
	
	private Context mContext = null;
	public EditText mPasswd;
	
	/**
	 * The context must be an Activity because it is cast to set the owner; the layout is built
	 * here, so the title, name and error message passed in stay fixed for this dialog.
	 */
	public CertLoginDialog(Context context, String title, String certName, String errorMessage) {
		super(context, R.style.dialog_0);
		this.setOwnerActivity((Activity) context);
		mContext = context;
		mDialogTitle = title;
		mErrorMessage = errorMessage;
		mCertName = certName;
		onCreate();
	}

	public int getDialogResult() {
		return dialogResult;
	}

	public void setDialogResult(int dialogResult) {
		this.dialogResult = dialogResult;
	}

	public void onCreate() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.seal_cert_login, null);

		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.seal_login_layout_id);

		// title
		TextView title = (TextView) v.findViewById(R.id.seal_login_title);
		title.setText(mDialogTitle);

		// name
		TextView name = (TextView) v.findViewById(R.id.seal_login_name);
		name.setText(mCertName);
		
		// password
		mPasswd = (EditText) v.findViewById(R.id.seal_login_passwd);
		
		setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Neither an outside touch nor Back can close it, so the two buttons, through endDialog,
		// are how the nested loop in showDialog ends.
		setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		View button_ok = this.findViewById(R.id.seal_login_button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				endDialog(BTN_OK);
			}
		});

		View button_cancel = this.findViewById(R.id.seal_login_button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				endDialog(BTN_CANCEL);
			}
		});
		
		mErrorMsg = (TextView) v.findViewById(R.id.seal_login_error_msg);
		mErrorMsg.setText("");
		// When an error message is given, the password box and OK are disabled at the start,
		// leaving Cancel as the only usable button.
		if(mErrorMessage != null) {
			mErrorMsg.setVisibility(View.VISIBLE);
			mErrorMsg.setText(mErrorMessage);
			mPasswd.setEnabled(false);
			this.findViewById(R.id.seal_login_button_ok).setEnabled(false);
		}
	}

	/**
	 * For OK the password goes to the container's device when a container was set, otherwise to
	 * the device itself; a LoginException shows its message and detail and returns early, so the
	 * dialog stays up and the loop keeps running.
	 */
	public void endDialog(int result) {
		
		if (BTN_OK == result) {
			try {
				String passwd = mPasswd.getText().toString();
				if(mContainer != null) {
					mContainer.getDevice().login(passwd);
				} else {
					mDevice.login(passwd);
				}
				FLog.d("登录成功");
			} catch (LoginException e) {
				mErrorMsg.setText(e.getMessageAndDetail());
				return;
			}
		}
		
		// The result is stored before the message is sent, so showDialog reads it after the
		// handler throws out of the loop.
		this.dismiss();
		this.setDialogResult(result);
		Message msg = mHandler.obtainMessage();
		mHandler.sendMessage(msg);
	}

	public int showDialog() {

		if (mHandler != null)
			mHandler = null;

		// the handler throws to break out of the nested Looper.loop() once the dialog ends
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				throw new RuntimeException();
			}
		};

		try {
			if (!super.isShowing()) {
				super.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Looper.getMainLooper();
			Looper.loop();
		} catch (final RuntimeException e2) {
		}

		return this.getDialogResult();
	}

	private Device mDevice = null;
	private Container mContainer = null;
	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void login(Device dev, Container con) throws LoginException {
		mDevice = dev;
		mContainer = con;
		
		if (BTN_OK != this.showDialog()) {
			throw new LoginException(new CancelException());
		}
	}
	
	

}
