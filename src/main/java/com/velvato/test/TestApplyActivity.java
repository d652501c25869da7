/*
 * Enrolls a user certificate into a new password-protected file key store. The apply button
 * submits downloadCertTask unless it is already queued or running. Its doBackground reads the
 * name, ID card and phone fields, sends a new-certificate request to the enrollment service,
 * creates and formats a file device named after the user, selects it through RegistDeviceSelect,
 * logs in and completes enrollment. The request id is saved to config and a subject item of the
 * first certificate is kept in certCN, while onBegin, onSuccess and onException drive the loading
 * dialog and error tip.
 */
package com.velvato.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.DeviceSelect;
import com.hebca.crypto.FileType;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.server.request.BusinessType;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.exception.CancelException;
import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.exception.DeviceException;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class TestApplyActivity extends BaseActivity {

	Button mBtnGetCode;

	EditText mEtName;
	EditText mEtPhone;
	EditText mEtCode;
	EditText mEtCard;

	private String mId;

	private ProgressDialog mProgressDialog;
	private ProviderManager mProviderManager;
	private String mSignCertStr;
	
	private OnlineEnroll enroll;
	private String filePath;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_apply);

		initView();
	}

	private void initView() {
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtCard = (EditText) findViewById(R.id.et_card);

		mProgressDialog = new ProgressDialog(this);

		// If obtaining the provider manager fails, the field stays null and the exception is only
		// printed; a later doBackground then fails on it and ends in onException.
		try {
			mProviderManager = getProviderManager();
		} catch (CryptoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		findViewById(R.id.btn_apply).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Equivalent to !isRunning: a task never submitted (NOT_SUBMIT) or
						// finished is resubmitted, while NOT_BEGIN or DOING ignores the click, so
						// repeated taps don't start a second run.
						if (!downloadCertTask.isRunning()
								|| downloadCertTask
										.isFinished()) {
							TaskManager.getManager().submit(
									downloadCertTask);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private String certCN;
	private File certFile;
	
	/**
	 * Created as a field initializer along with the activity, so its callbacks run on that thread
	 * while doBackground runs on a pool thread.
	 */
	Task downloadCertTask = new Task() {

		@Override
		protected void onBegin() {
			super.onBegin();
			startLoading(getString(R.string.wait_connect));
		}
		
		@Override
		protected int doBackground() throws Exception {
			String name = mEtName.getText().toString().trim();
			String card = mEtCard.getText().toString().trim();
			String phone = mEtPhone.getText().toString().trim();
			
			filePath = StorageUtil.getStorageFilePath(mContext);
			enroll = new OnlineEnroll(mContext, mApplication.getProperty("online_url"));
			RequestForm requestform = new RequestForm();
			requestform.SetStringItem("ProjectID", mApplication.getProperty("project_id"));
			requestform.SetStringItem("BusinessType", BusinessType.doNew);
			requestform.SetStringItem("DivID", "个人");
			requestform.SetStringItem("UserName", name);
			requestform.SetStringItem("OperatorName", name);
			requestform.SetStringItem("OperatorPhone", phone);
			requestform.SetStringItem("IdentityCard", card);
			requestform.SetStringItem("SerialNumber", card);
			requestform.SetStringItem("tokentype", "1");
			// The returned id links the later doNew call to this request and is also stored as
			// acceptNo.
			String rid = enroll.requestNew(requestform);
			
			// keep the user name as device name, appending a number on file name conflict
			String deviceName = name;
			// Example: if the storage folder already holds files named user and user1, the loop
			// tries user, then user1, and settles on user2.
			certFile = new File(filePath +"/" +deviceName);
			int i = 1;
			while(certFile.exists()){
				deviceName = name +(i++);
				certFile = new File(filePath +"/" +deviceName);
			}
			deviceName = certFile.getName();
			String pwd = "123456";
			Device device = null;

			mProviderManager.createFileDevice(
					deviceName, FileType.BKS, ProviderManager.FileDevicePosition.SDCard)
					.format(pwd, deviceName);

			mProviderManager.reset();
			// RegistDeviceSelect picks the device whose label equals the new file name, so the
			// password below logs into the store just formatted.
			device = mProviderManager
					.selectDevice(true, new RegistDeviceSelect());
			device.login(pwd);

			enroll.doNew(rid, device, "", name, false);

			device.getName();

			ConfigUtil.putString(mContext, "config", "acceptNo", rid);

			Cert cert = device.getCert(0);
			// certCN holds the first GIVENNAME item of the subject of the certificate at index 0
			// of the device.
			certCN = cert.getSubjectDN().getItem("GIVENNAME", 0);
			return RESULT_SUCCESS; 
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			stopLoading();
		}
		
		@Override
		protected void onException(Exception e) {
			super.onException(e);
			stopLoading();
			showErrorTip(e);
		}
		
	};

	/**
	 * Derives a name-based UUID from the ANDROID_ID bytes, so the same device id always yields the
	 * same string; returns null if UTF-8 encoding is rejected.
	 */
	private String getPhoneSN() {
		String m_szUniqueID;
		try {
			String m_szAndroidID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			m_szUniqueID = UUID.nameUUIDFromBytes(
					m_szAndroidID.getBytes("utf8")).toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			m_szUniqueID = null;
		}
		return m_szUniqueID;
	}

	/**
	 * Chooses among the offered devices by matching each label against certFile's name, which
	 * doBackground sets before calling selectDevice; if no label matches or reading device info
	 * throws, index 0 is returned.
	 */
	class RegistDeviceSelect implements DeviceSelect {

		@Override
		public void setContext(Context context) {
		}

		@Override
		public int select(List<Device> devices) throws CancelException {
			try {
				for (int i = 0; i < devices.size(); i++) {
					Device device = devices.get(i);
					String label = device.getDeviceInfo().getLabel();
					if (certFile.getName().equals(label)) {
						return i;
					}
				}
			} catch (DeviceException e) {
				e.printStackTrace();
			}
			return 0;
		}

	}

}
