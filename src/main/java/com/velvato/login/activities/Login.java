/*
 * Runs the certificate sign-in screen. A background task loads the signing certificates from the
 * crypto provider into a spinner. On login, the server is asked which unit types the chosen
 * certificate is bound to. If it reports success, a dialog stores the picked unit type and person
 * id before loginTask runs; otherwise loginTask runs at once. loginTask unlocks the device, calls
 * the server login and saves the profile. It then runs signLogin (a server challenge signed with
 * the certificate) when the issuer CN contains SM2, or hands off to NewSM2Activity. Fields written
 * by one step, such as loginCert, certPassword, certCN and the profile strings, are read by later
 * steps.
 */
package com.velvato.login.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hebca.crypto.Cert;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.OnlineException;
import com.hebca.crypto.exception.DeviceException;
import com.hebca.crypto.exception.PasswordException;
import com.hebca.crypto.util.DES;
import com.orhanobut.logger.Logger;
import com.velvato.BaseActivity;
import com.velvato.R;
import com.velvato.service.ServerManager;
import com.velvato.service.request.LoginRequest;
import com.velvato.service.request.VerifyRequest;
import com.velvato.service.response.CheckUpdateResponse;
import com.velvato.service.response.LoginResponse;
import com.velvato.service.response.RandomResponse;
import com.velvato.setting.activities.services.UpdateService;
import com.velvato.tab.TabMainActivity;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.ServiceUtils;
import com.velvato.util.StringUtil;
import com.velvato.wk.activity.NewSM2Activity;
import com.velvato.wk.bean.CheckUnittypeBean;
import com.velvato.wk.http.MOkCallBack;
import com.velvato.wk.http.SendRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org2.bouncycastle.util.encoders.Base64;

public class Login extends BaseActivity {

	private Properties props;

	private ProviderManager mProviderManager;

	/**
	 * Keyed by each certificate's GIVENNAME. It is filled together with certCNList and certNames,
	 * so a spinner position indexes certCNList, and that key finds the Cert here.
	 */
	private Map<String, Cert> certMap;

	private List<String> certCNList;

	private ArrayList<String> certNames;

	private Button loginBtn, btn_register;

	private TextView resetBtn;

	private Spinner certSelect;

	private OnlineEnroll enroll;

	/**
	 * Trimmed password set in login() and read later by loginTask for the device login, the saved
	 * config and the NewSM2Activity extras.
	 */
	private String certPassword;

	private String acceptNo;

	/**
	 * Compared with each certificate's GIVENNAME while the list loads, to choose the preselected
	 * item. loginTask overwrites it with the chosen certificate's GIVENNAME.
	 */
	private String certCN;

	/**
	 * Loop index of the certificate whose GIVENNAME matched certCN. It stays 0 when nothing
	 * matches, and showCertView applies it to the spinner.
	 */
	private int selectedIndex;

	private EditText etPWD;

	/**
	 * Stays at its previous value, 0 on first load, when getSignCertCount throws DeviceException.
	 * certNames then stays null and the no-certificate hint is shown.
	 */
	private int certCount;

	/**
	 * Set by the spinner listener and cleared by onNothingSelected. While it is null the login
	 * button does nothing.
	 */
	private Cert loginCert;

	private ProgressDialog mLoadingDialog;

	private String name;

	private String personid;

	private String sex;

	private String mail;

	private String socialno;

	private String mobilephone;

	private String unittypecode;

	private TextView tvVersionCode;
	private int versionCode = 0;//版本号
	private String jpush;
	/**
	 * Holds the success flag from the unit-type lookup. When true, loginTask.onSuccess leaves the
	 * personid and unittypecode chosen in the dialog in place instead of overwriting them.
	 */
	private boolean isTwoType = false;
	private String qiyeunittypecode = "";
	private String jiuanunittypecode = "";
	private String qiyepersionid = "";
	private String jiuanpersionid = "";

	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.activity_login);
		// If the package lookup fails, versionCode stays 0 and the label shows version 0.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;// 版本号
			Log.e("wk", "versionCode==" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("wk", e.toString());
		}
		tvVersionCode = (TextView) findViewById(R.id.tv_login_versioncode);

		tvVersionCode.setText("河北省社保权益单V" + versionCode);
		certCN = null;
		etPWD = (EditText) findViewById(R.id.et_password);
		certSelect = (Spinner) findViewById(R.id.sp_certSelect);
		loginBtn = (Button) findViewById(R.id.bt_login);
		btn_register = (Button) findViewById(R.id.bt_regist);
		resetBtn = (TextView) findViewById(R.id.tv_forget_password);
		findViewById(R.id.tv_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The guide address is derived from the configured server base by swapping the
					// "/interface" segment for the PDF path. For example, a base ending in
					// "/app/interface" becomes "/app/resources/readme.pdf". Any failure, such as a
					// missing property or no viewer, is only printed.
					String guideUrl = mApplication.getProperty("server_base_url").replaceAll("/interface", "/resources/readme.pdf");
					Intent urlIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(guideUrl));
					startActivity(urlIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 禁止复制粘贴
		etPWD.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks the untrimmed text. Whitespace-only input passes here and is caught by
				// the trimmed check in login().
				if (StringUtil.isNullOrEmpty(etPWD.getText().toString())) {
					Toast.makeText(mContext, getString(R.string.hint_password),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (loginCert != null) {
					login();
				}
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Login.this,
						RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
		resetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(mContext,
							FindPasswordActivity.class);
					if (loginCert == null) {
						intent.putExtra("certCN", "");
					} else {
						// The identifier is read straight from the provider by spinner position,
						// then passed to the recovery screen.
						intent.putExtra("certCN", mProviderManager
								.getSignCert(certSelect.getSelectedItemPosition())
								.getSubjectDN().getItem("GIVENNAME", 0));
					}
					// A RESULT_OK reply for this request code finishes this activity in
					// onActivityResult.
					startActivityForResult(intent, RQC_FIND_BACK_PWD);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The update check is skipped while UpdateService already runs. The single task instance
		// is resubmitted only if it was never submitted or has finished, so two checks never
		// overlap.
		if (!ServiceUtils.isServiceRunning(mContext,
				UpdateService.class.getCanonicalName())) {
			if (checktask == null) {
				checktask = new CheckUpdateTask();
			}

			if (!checktask.isSubmited() || checktask.isFinished()) {
				TaskManager.getManager().submit(checktask);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RQC_FIND_BACK_PWD) {
				finish();
			}
		}
	}

	public String getTime(){
		return String.valueOf(System.currentTimeMillis());
	}

	@Override
	protected void initContent() {
		super.initContent();
		initTitle("河北省社保权益单");
		enroll = new OnlineEnroll(mContext,
				mApplication.getProperty("online_url"));
		acceptNo = ConfigUtil.getString(mContext, "config",
				"acceptNo");
		TaskManager.getManager().submit(new Task() {

			@Override
			protected void onBegin() {
				startLoading(getString(R.string.wait_loading));
				super.onBegin();
			}

			@Override
			protected int doBackground() throws Exception {
				// A DeviceException whose message has the device-open error text starts
				// NewSM2Activity with type "1" and finishes. Execution still continues to the
				// encrypt-certificate count below.
				mProviderManager = getProviderManager(true);
				try {
					 certCount = mProviderManager.getSignCertCount();
				} catch (DeviceException dev) {
					Log.e("wkDeviceException",dev.getMessage());
					if(dev.getMessage().contains("设备打开错误")){
						startActivity(new Intent(Login.this,NewSM2Activity.class)
								.putExtra("type","1"));
						finish();
					}

				}
				int allEncryptCertCount = mProviderManager.getEncryptCertCount();
				Log.e("wk", "allSignCertCount==" + certCount
						+ "||||" + "allEncryptCertCount==" + allEncryptCertCount);
				// All three collections are recreated together on each load, so they stay aligned
				// with one another.
				if (certCount > 0) {
					certMap = new HashMap<String, Cert>();
					certCNList = new ArrayList<String>();
					certNames = new ArrayList<String>();
					for (int i = 0; i < certCount; i++) {
						Cert cert = mProviderManager.getSignCert(i);
						// 获取证书GIVENNAME信息，作为证书唯一标识来使用
						String certCN = cert.getSubjectDN().getItem("GIVENNAME",
								0);
						System.out
								.println("wk------------certCN---------------"
										+ certCN);
						// 获取证书主题的CN，作为显示名称
						String certName = cert.getSubjectDN().getItem("CN", 0);
						System.out
								.println("wk------------certName---------------"
										+ certName);
						// Certificates whose CN is "root" are left out. The lists can therefore be
						// shorter than certCount.
						if (!certName.equals("root")) {
							certMap.put(certCN, cert);
							certCNList.add(certCN);
							certNames.add(certName);
						}
						if (certCN.equals(Login.this.certCN)) {
							selectedIndex = i;
						}
					}
				}
				return RESULT_SUCCESS;
			}

			@Override
			protected void onSuccess() {
				super.onSuccess();
				stopLoading();
				// certNames is null only when no signing certificate was counted. If every
				// certificate is "root", the spinner gets an empty adapter.
				if (certNames != null) {
					ArrayAdapter sAdapter = new ArrayAdapter<String>(mContext,
							R.layout.cert_list_show, certNames);
					sAdapter.setDropDownViewResource(R.layout.cert_list_item);
					certSelect.setAdapter(sAdapter);
					certSelect
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// The position is mapped through certCNList to the Cert in
									// certMap. That is why both lists must keep the same order.
									loginCert = certMap.get(certCNList
											.get(position));
									Log.e("wkIssuerCN",loginCert.getIssuerItem("CN",0));
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
									loginCert = null;
								}
							});
					// 会传递到spinner的OnItemSelectedListener监听器
					showCertView();

					certSelect.setVisibility(View.VISIBLE);
					findViewById(R.id.sp_certSelect_tv).setVisibility(View.GONE);
				} else {
					// With no certificates, the hint view replaces the spinner and tells the user,
					// on tap, to register or recover a certificate.
					certSelect.setVisibility(View.GONE);
					findViewById(R.id.sp_certSelect_tv).setVisibility(
							View.VISIBLE);
					findViewById(R.id.sp_certSelect_tv).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(Login.this,
									"1.未注册,请先注册下载证书  2.已注册,请点击忘记密码恢复证书", Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
				// Closes the loading dialog opened in onBegin whenever certificate loading fails.
				stopLoading();
			}
		});
	}

	/**
	 * setSelection fires the item-selected listener, which sets loginCert to the preselected
	 * certificate.
	 */
	private void showCertView() {
		certSelect.setVisibility(View.VISIBLE);
		certSelect.setSelection(selectedIndex);
	}

	/**
	 * 登录操作
	 */
	private void login() {
		certPassword = etPWD.getText().toString().trim();
		if (certPassword.equals("")) {
			Toast.makeText(mContext, getString(R.string.alert_emptypwd),
					Toast.LENGTH_LONG).show();
			return;
		}
       // Login does not start here. It continues in the unit lookup callback or in the unit-type
       // dialog.
       getunitname();

	}

	/*
	   把证书的个人唯一标识传到后台判断当前证书有没有绑定的企业

	 */
	private void getunitname() {
		try {
			// The current time, DES-encrypted with ConfigUtil.mobileCode, serves as the request
			// token. loginTask builds the same token for the login request.
			String timedES = AndroidDes.encryptDES(StringUtil.getTime(),ConfigUtil.mobileCode);
			SendRequest.getunitname(loginCert.getSubjectItem(7, 0), timedES, "3", new MOkCallBack() {
				@Override
				public void onSuccess(String result) {
					Log.e("wkSuccess", result);
					// An HTML body is treated as an error page. The user is told to reopen, and no
					// login is attempted.
					if(result.contains("<html>")){
						Toast.makeText(Login.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						CheckUnittypeBean bean = JSON.parseObject(result,CheckUnittypeBean.class);
						// The success flag decides whether the user must pick a unit type from the
						// returned data. Otherwise loginTask is submitted directly.
						isTwoType=bean.isSuccess();
						if(isTwoType){
							chooseUnittype(bean.getData());
						}else {
							if (!loginTask.isRunning() || loginTask.isFinished()){
								TaskManager.getManager().submit(loginTask);
							}
						}
					} catch (Exception e) {
						// A parse failure is only logged, so the login simply does not proceed.
						Log.e("wkException",e.toString());
					}

				}

				@Override
				public void onFailure(Throwable throwable) {
					Log.e("wkFailure", throwable.toString());
					Toast.makeText(Login.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			Log.e("wkException",e.toString());
		}
	}

        /*
        单位类型选择
         */

	AlertDialog dialog;
	/**
	 * Builds one clickable row per entry, each preceded by a 1-pixel black divider. For example,
	 * two entries give divider, row, divider, row.
	 */
	private void chooseUnittype(final List<CheckUnittypeBean.DataBean> list) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_choose_unittype, null);
		LinearLayout lin_list = (LinearLayout) inflate.findViewById(R.id.ll_choose_unittype_list);
		for (int i = 0; i < list.size(); i++) {
			final int finalI = i;
			TextView line=new TextView(this);
			line.setHeight(1);
			line.setBackgroundColor(Color.BLACK);
			lin_list.addView(line);

			TextView tx = new TextView(this);
			tx.setText(list.get(i).getUnitname());
			tx.setHeight(120);
			tx.setTextSize(18);
			tx.setTextColor(Color.BLACK);
			tx.setPadding(40, 0, 0, 0);
			tx.setGravity(Gravity.CENTER_VERTICAL);
			tx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("wk", "点击TextView位置" + finalI);
					// dialog is assigned after the rows are built but before any click, so this
					// closes the dialog that holds the tapped row.
					dialog.cancel();
					// These keys are the same ones loginTask.onSuccess writes only when isTwoType
					// is false, so the chosen values are the ones kept.
					ConfigUtil.putString(mContext, "config", "unittypecode", list.get(finalI).getUnittypecode());
					ConfigUtil.putString(mContext, "config", "personid", list.get(finalI).getPersionid());
					if (!loginTask.isRunning() || loginTask.isFinished()){
						TaskManager.getManager().submit(loginTask);
					}
				}
			});
			lin_list.addView(tx);
		}

		builder.setView(inflate);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs after the unit-type step. It unlocks the device, logs in to the server and then chooses
	 * the next screen.
	 */
	Task loginTask = new Task() {
		private LoginResponse response;

		@Override
		protected void onBegin() {
			startLoading(getString(R.string.wait_login));
		}

		@Override
		protected int doBackground() throws Exception {
			// 登陆校验
			loginCert.getContainer().getDevice().login(certPassword);
			certCN = loginCert.getSubjectDN().getItem("GIVENNAME", 0);
			mApplication.setDevice(loginCert.getContainer().getDevice());

			LoginRequest loginRequest = new LoginRequest();
			loginRequest.setChannel(ConfigUtil.CHANNEL);
			loginRequest.setTimestamp(AndroidDes.encryptDES(StringUtil.getTime(),ConfigUtil.mobileCode));
			loginRequest.setCert(certCN);
			// Server errors are handled here rather than thrown. An OnlineException detail goes
			// through handler, which shows it and stops loading; other errors are shown on the UI
			// thread. RESULT_ERROR is then returned.
			try {
				response = ServerManager.getManager(mContext).login(
						loginRequest);
				name = response.getName();
				personid = response.getPersonid();
				sex = response.getSex();
				mail = response.getMail();
				socialno = response.getSocialno();
				mobilephone = response.getMobilephone();
				unittypecode = response.getUnittypecode();
				jpush = response.getJpush();

			} catch (final Exception ex) {
				if (ex instanceof OnlineException) {
					String message = ((OnlineException) ex).getDetailMessage();
					Logger.e(message);
					Message msg = Message.obtain();
					msg.obj = message;
					handler.sendMessage(msg);
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							stopLoading();
							showErrorTip(ex.getMessage());
						}
					});
				}
				return RESULT_ERROR;
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			// The certificate is registered with the application before the profile is saved.
			mApplication.setSignCert(loginCert);
			try {
				ConfigUtil.putString(mContext, "config",
						"userName", name);
				// 保存最后一次登陆的信息
				ConfigUtil.putString(mContext, "config",
						"certCN", certCN);
				// The password is stored through DES.encrypt rather than as typed.
				ConfigUtil.putString(mContext, "config",
						"cert_pwd",
						DES.encrypt(certPassword));
				ConfigUtil.putString(mContext, "config",
						"idcard", socialno);
				ConfigUtil.putString(mContext, "config",
						"phoneNumber", mobilephone);
				ConfigUtil.putString(mContext, "config",
						"sex", sex);
				ConfigUtil.putString(mContext, "config",
						"mail", mail);
				ConfigUtil.putString(mContext, "config",
						"jpush", jpush);
				if(!isTwoType){
					ConfigUtil.putString(mContext, "config",
							"personid", personid);
					ConfigUtil.putString(mContext, "config",
							"unittypecode", unittypecode);
				}
				// An issuer CN containing "SM2" leads to the challenge-signature login. Any other
				// issuer goes to NewSM2Activity with type "3" and the profile and password as
				// extras.
				if (loginCert.getIssuerItem("CN",0).contains("SM2")) {
					if (!signLogin.isRunning() || signLogin.isFinished()) {
						TaskManager.getManager().submit(signLogin);
					}
				} else {
					startActivity(new Intent(Login.this,NewSM2Activity.class)
							.putExtra("type","3")
							.putExtra("username",name)
							.putExtra("phonenum",mobilephone)
							.putExtra("idcard",socialno)
							.putExtra("certCN",certCN)
							.putExtra("certPassword",certPassword));
					finish();
				}
			} catch (Exception e) {
				Log.e("wkException",e.toString());
				finish();
			}
		}

		@Override
		protected void onException(Exception e) {
			stopLoading();
			// Every failure calls logout on the application, after doBackground may already have
			// set the device.
			mApplication.logout();
			if (e instanceof PasswordException) {
				showErrorTip(e.getMessage());
			} else {
				showErrorTip(e);
			}
		}
	};

	/**
	 * Proves possession of the key by signing the server's random code. TabMainActivity opens only
	 * when the server verifies the signature.
	 */
	Task signLogin = new Task() {
		private RandomResponse randomResponse;

		@Override
		protected int doBackground() throws Exception {
			randomResponse = ServerManager.getManager(mContext).signLogin();
			String random = randomResponse.getRandomcode();
			Log.e("wk", "Random==" + random);
			// The random code's bytes are signed with SM3WithSM2. The signature is then
			// Base64-encoded and turned into a UTF-8 string for the verify request.
			byte[] randomsigna = loginCert.sign("SM3WithSM2", random.getBytes());
			String randomsign = new String(Base64.encode(randomsigna), "utf-8");

			VerifyRequest verifyRequest = new VerifyRequest();
			verifyRequest.setCert(loginCert.getCertB64());
			verifyRequest.setRandomsign(randomsign);
			// The request carries the certificate in Base64 along with the signature. A false
			// verification returns RESULT_ERROR instead of throwing.
			boolean verify = ServerManager.getManager(mContext).verify(verifyRequest);
			Log.e("wk", "签名验签登录==" + verify);
			if (verify) {
				return RESULT_SUCCESS;
			} else {
				return RESULT_ERROR;
			}
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			Intent intent = new Intent(Login.this, TabMainActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		protected void onException(Exception e) {
			// Stops the loading dialog still open from loginTask, then shows the error.
			super.onException(e);
			stopLoading();
			showErrorTip(e);
		}
	};

	private static final int PASSWORD_MIWEN = 0x81; // 密文

	private static final int PASSWORD_MINGWEN = 0x90; // 明文

	CheckUpdateTask checktask;

	public static final int RQC_FIND_BACK_PWD = 0x6f;

	private String filePath;

	/**
	 * Asks the server whether an update exists and, if so, offers to start UpdateService with the
	 * download details.
	 */
	protected class CheckUpdateTask extends Task {

		private CheckUpdateResponse response;

		public CheckUpdateTask() {

		}

		@Override
		protected int doBackground() throws Exception {
			// A failed check is shown on the UI thread and returns RESULT_ERROR. The exception
			// does not reach onException here.
			try {
				response = ServerManager.getManager(mContext)
						.checkUpdate();
			} catch (final Exception e) {
				Log.e("wkException",e.toString());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showErrorTip(e.getMessage());
					}
				});
				return RESULT_ERROR;
			}
			return RESULT_SUCCESS;
		}

		@Override
		protected void onSuccess() {
			Log.e("wk", "IsUpdate==" + response.getIsUpdate());
			// Only the value 1 opens the dialog. Any other value does nothing.
			if (response.getIsUpdate() == 1) {
				// The public Downloads directory is stored in filePath and passed to UpdateService
				// as the save location.
				filePath = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
				Log.e("wk", "filePath==" + filePath);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setTitle("软件更新")
						.setMessage("检测到新版本，立即更新吗")
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// 启动服务进行更新
										Intent intent = new Intent(mContext,
												UpdateService.class);
										// forceUpdate is passed through as "forceFinish", along
										// with the description, download URL and file name.
										intent.putExtra("forceFinish", response
												.getForceUpdate());
										intent.putExtra("description", response
												.getDescription());
										intent.putExtra("name", "社保权益单");
										intent.putExtra("filePath",filePath);
										intent.putExtra("downloadUrl", response
												.getDownloadURL());
										intent.putExtra("fileName", "velvato.apk");
										startService(intent);
										dialog.dismiss();
									}
								});
						// When forceUpdate is 0, a dismiss button is added. Otherwise only the
						// update button exists, and since the dialog cannot be cancelled, the user
						// cannot skip the update.
						if (response.getForceUpdate() == 0) {
							builder.setNegativeButton(
									"下次再说",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											dialog.dismiss();
										}
									});
						}
					builder.setCancelable(false);
					builder.show();
			}
		}

		@Override
		protected void onBegin() {
		}

		@Override
		protected void onException(Exception e) {
			e.printStackTrace();
			if (e instanceof OnlineException) {
				publishError(
						0,
						"出现错误："
								+ ((OnlineException) e).getDetailMessage());
			} else {
				publishError(0, "出现错误：" + e.getMessage());
			}
		}

		@Override
		protected void onError(int code, String message) {
		}
	}

	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs on the
	 * UI thread. msg.obj must be non-null, because toString is called on it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showErrorTip(msg.obj.toString());
			stopLoading();
		}
	};

}
