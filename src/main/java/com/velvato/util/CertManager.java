/*
 * Drives the soft-certificate lifecycle against an online enrollment service: issuing a new
 * certificate, renewing, recovering and unlocking. The constructor loads provider settings from
 * the crypto.xml asset, registers the providers and initializes the shared ProviderManager, which
 * every operation then uses. Issuing and recovery each submit a request form to get an acceptance
 * number. They then create a fresh file key store on the SD card named after the user, pick it
 * through RegistDeviceSelect by matching device labels against the certFile field, log in and
 * install the certificate. On any failure those methods delete the partly created store and
 * rethrow.
 */
package com.velvato.util;

import android.content.Context;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Container;
import com.hebca.crypto.Device;
import com.hebca.crypto.DeviceSelect;
import com.hebca.crypto.FileType;
import com.hebca.crypto.Provider;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.config.CryptoConfig;
import com.hebca.crypto.config.CryptoConfigFactory;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.server.request.BusinessType;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.exception.CancelException;
import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.exception.DeviceException;
import com.velvato.App;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 证书管理
 */
public class CertManager {

	private Context mContext;
	private ProviderManager mProviderManager;
	/**
	 * Client for the enrollment server, built from the online_url property; every request and
	 * every certificate install goes through it.
	 */
	private OnlineEnroll enroll;

	private App mApplication;
	/**
	 * Key store of the operation in progress. It is cleared at the start of each issuing method,
	 * read by RegistDeviceSelect to choose the device, and handed to deleteCertFile on failure, so
	 * operations on one instance must not overlap.
	 */
	private File certFile;// 用户证书仓库文件

	public CertManager(Context context) throws CryptoException, IOException {
		mContext = context;
		mApplication = (App) mContext.getApplicationContext();

		enroll = new OnlineEnroll(mContext, mApplication.getProperty("online_url"));

		// 获取证书管理器
		mProviderManager = ProviderManager.Factory.getInstance(mContext);
		// The parsed config is passed to App.addConfigPath with the SD card position before
		// providers are created from it, so that step must come first.
		CryptoConfig cfg = CryptoConfigFactory.getInstance(mContext).create(mContext,mContext.getAssets().open("crypto.xml"));
		App.addConfigPath(cfg, ProviderManager.FileDevicePosition.SDCard);
		List<Provider> providers = cfg.createProviders();
		// 向ProviderManager中添加Provider
		for (int i = 0; i < providers.size(); i++) {
			mProviderManager.addProvider(providers.get(i));
		}
		// The context is set before initialize, and the license and reset follow initialization.
		mProviderManager.setContext(mContext);
		mProviderManager.initialize();
		
		mProviderManager.setLicense("YOUR_HEBCA_LICENSE");
		mProviderManager.reset();
	}

	/**
	 *	申请新证书
	 * @param userName 用户名
	 * @param idCardString 身份证号
	 * @return
	 * @throws Exception
	 */
	public Device doNew(String userName, String idCardString) throws Exception {
		try {
			// Cleared first so that a failure before the store is named leaves certFile null, and
			// deleteCertFile then deletes nothing rather than a store from an earlier call.
			certFile = null;
			String acceptNo_regist;// 申请新证书的受理号

			// 设置请求参数
			RequestForm form_regist = new RequestForm();
			form_regist.SetStringItem("ProjectID", mApplication.getProperty("project_id"));
			form_regist.SetStringItem("DivID", "个人");
			form_regist.SetStringItem("UserName", userName);
			form_regist.SetStringItem("OperatorName", userName);
			form_regist.SetStringItem("IdentityCard", idCardString);// 身份证号
			PhoneInfo.getInstance(mContext);
			// Here the serial number is the ID card number, whereas doNewAndPwd sends the phone's
			// device ID.
			form_regist.SetStringItem("SerialNumber", idCardString);
			form_regist.SetStringItem("tokentype", "1");// 1-软证书
			// 提交注册申请，并获得【受理号】
			acceptNo_regist = enroll.requestNew(form_regist);

			// Picks the first unused store name: the user name itself, then the name with 1, 2 and
			// so on appended. For example, if alice and alice1 both exist, the loop ends with k at
			// 3 and the store named alice2.
			certFile = new File(StorageUtil.getStorageFilePath(mContext) + "/" + userName);
			int k = 1;
			while (certFile.exists()) {
				String candidate = userName + "";
				candidate += k;
				certFile = new File(StorageUtil.getStorageFilePath(mContext) + "/" + candidate);
				k++;
			}

			// 创建一个仓库
			String deviceName = certFile.getName();
			String devicePwd = "123456";
			// The store is formatted with a fixed default password, and the same name is passed to
			// format. RegistDeviceSelect later compares device labels against this name, and reset
			// runs before selectDevice in every issuing method.
			mProviderManager.createFileDevice(deviceName, FileType.BKS, ProviderManager.FileDevicePosition.SDCard).format(devicePwd, deviceName);
			mProviderManager.reset();
			// 选择仓库
			Device device = mProviderManager.selectDevice(true,new RegistDeviceSelect());
			// 登录
			device.login(devicePwd);

			// 生成并安装证书
			enroll.doNew(acceptNo_regist, device, "", userName, false);
			// Returned still logged in under the fixed default password; this method never changes
			// it.
			return device;
		} catch (Exception e) {
			// Removes whatever store was created before the failure, then rethrows the original
			// exception unchanged.
			deleteCertFile(certFile);
			throw e;
		}
	}
	
	/**
	 * 申请新证书加设置新密码
	 * @param newPassword
	 * @param userName
	 * @param phone
	 * @param idCardString
	 * @return
	 * @throws Exception
	 */
	public Device doNewAndPwd(String newPassword, String userName, String phone, String idCardString) throws Exception {
		try {
			certFile = null;
			String acceptNo_regist;// 申请新证书的受理号

			// 设置请求参数
			RequestForm form_regist = new RequestForm();
			form_regist.SetStringItem("ProjectID", mApplication.getProperty("project_id"));
			form_regist.SetStringItem("DivID", "个人");
			form_regist.SetStringItem("UserName", userName);
			form_regist.SetStringItem("OperatorName", userName);
			form_regist.SetStringItem("OperatorPhone", phone);
			form_regist.SetStringItem("IdentityCard", idCardString);// 身份证号
			PhoneInfo info_regist = PhoneInfo.getInstance(mContext);
			// Unlike doNew, the serial number is the phone's device ID and an operator phone is
			// also sent.
			form_regist.SetStringItem("SerialNumber", info_regist.getDeviceId());
			form_regist.SetStringItem("tokentype", "1");// 1-软证书
			// 提交注册申请，并获得【受理号】
			acceptNo_regist = enroll.requestNew(form_regist);

			certFile = new File(StorageUtil.getStorageFilePath(mContext) + "/" + userName);
			int k = 1;
			while (certFile.exists()) {
				String candidate = userName + "";
				candidate += k;
				certFile = new File(StorageUtil.getStorageFilePath(mContext) + "/" + candidate);
				k++;
			}

			// 创建一个仓库
			String deviceName = certFile.getName();
			String devicePwd = "123456";
			mProviderManager.createFileDevice(deviceName, FileType.BKS, ProviderManager.FileDevicePosition.SDCard).format(devicePwd, deviceName);
			mProviderManager.reset();
			// 选择仓库
			Device device = mProviderManager.selectDevice(true,new RegistDeviceSelect());
			// 登录
			device.login(devicePwd);

			// 生成并安装证书
			enroll.doNew(acceptNo_regist, device, "", userName, false);
			// After the install the default password is replaced by newPassword. The logout and
			// fresh login leave the returned device open under the new password.
			device.setPassword(devicePwd, newPassword);
			
			device.logout();
			device.login(newPassword);
			return device;
		} catch (Exception e) {
			deleteCertFile(certFile);
			throw e;
		}
	}	

	/**
	 * 证书延期
	 * 
	 * @param certCN
	 * @param userName
	 * @param phone
	 * @param idCardString
	 * @param container
	 * @throws Exception
	 */
	public void doDelay(String certCN, String userName, String phone,
			String idCardString, Container container) throws Exception {
		// Works on an existing container and creates no store, so nothing is cleaned up on
		// failure.
		try {
			String acceptNo_delay;// 证书延期受理号

			RequestForm form_delay = new RequestForm();
			form_delay.SetStringItem("ProjectID",
					mApplication.getProperty("project_id"));
			form_delay.SetStringItem("DivID", "个人");
			form_delay.SetStringItem("UserName", userName);
			form_delay.SetStringItem("OperatorName", userName);
			form_delay.SetStringItem("OperatorPhone", phone);
			form_delay.SetStringItem("IdentityCard", idCardString);// 身份证号
			form_delay.SetStringItem("appopenmoney", "0");
			// 使用【签名证书】签名
			Cert signCert_delay = container.getCert(true);
			form_delay.SetStringItem("SignData", signCert_delay.createSigner("SHA1WithRSA").signB64("".getBytes()));
			form_delay.SetStringItem("signCert", signCert_delay.getCertB64());
			form_delay.SetStringItem("originalData", "");
			form_delay.SetStringItem("Certcn", certCN);
			PhoneInfo info = PhoneInfo.getInstance(mContext);
			form_delay.SetStringItem("SerialNumber", info.getDeviceId());
			// The acceptance number from requestPostpone is what doPostpone needs to update the
			// certificate in the given container.
			acceptNo_delay = enroll.requestPostpone(form_delay);
			// 不校验证书生效时间
			enroll.doPostpone(acceptNo_delay, "", container, certCN, false);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 找回证书
	 * 
	 * @param certCN
	 * @param fullName
	 * @param idcard
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public Device doRegain(String certCN, String fullName, String idcard,
			String password) throws Exception {
		try {
			certFile = null;
			String acceptNo_regain = "";// 申请证书找回的受理号

			System.out.println("-----CertManager-------certCN-----------------"
					+ certCN);
			System.out.println("-----CertManager-----App.PROJECT_ID---------------"
							+ mApplication.getProperty("project_id"));

			// 设置请求参数
			RequestForm form_regain = new RequestForm();
			form_regain.SetStringItem("ProjectID",
					mApplication.getProperty("project_id"));
			form_regain.SetStringItem("DivID", "个人");

			form_regain.SetStringItem("certCN", certCN);
			form_regain.SetStringItem("userName", fullName);
			form_regain.SetStringItem("operatorName", fullName);
			// Both operatorPhone and SerialNumber carry the ID card number, and these field names
			// start in lower case, unlike the forms in doNew and doNewAndPwd.
			form_regain.SetStringItem("operatorPhone", idcard);
			form_regain.SetStringItem("identityCard", idcard);
			form_regain.SetStringItem("SerialNumber", idcard);
			// 介质类型为软证书
			form_regain.SetStringItem("tokentype", "1");// 1-软证书
			// 提交申请，并获得【受理号】
			acceptNo_regain = enroll.requestRegain(form_regain);
			System.out.println("-----CertManager-------acceptNo-----------------"
							+ acceptNo_regain);

			// 选择新仓库
			certFile = new File(StorageUtil.getStorageFilePath(mContext) + "/" + fullName);

			int k = 1;
			while (certFile.exists()) {
				String candidate = fullName + "";
				candidate += k;
				certFile = new File(StorageUtil.getStorageFilePath(mContext) + "/" + candidate);
				k++;
			}

			// 创建软件仓库
			String deviceName = certFile.getName();
			String devicePwd = "123456";
			mProviderManager.createFileDevice(deviceName, FileType.BKS, ProviderManager.FileDevicePosition.SDCard).format(devicePwd, deviceName);

			mProviderManager.reset();
			Device device = mProviderManager.selectDevice(true,new RegistDeviceSelect());
			// 登录并使用默认密码
			device.login(devicePwd);

			// 生成并安装证书
			enroll.doRegain(acceptNo_regain, device, "", fullName, false);

			device.setPassword(devicePwd, password);// 将默认密码修改为用户密码
			// Logging out and back in with the user's password leaves the returned device open
			// under it.
			device.logout();
			device.login(password);
			return device;
		} catch (Exception e) {
			deleteCertFile(certFile);
			throw e;
		}
	}

	/**
	 * 解锁证书并设置新密码
	 * @param certCN
	 * @param userName
	 * @param idcard
	 * @param password
	 * @throws Exception
	 */
	public void doUnlock(String certCN, String userName, String idcard,
			String password) throws Exception {
		try {
			RequestForm form_unlock = new RequestForm();
			form_unlock.SetStringItem("ProjectID",
					mApplication.getProperty("project_id"));
			// Only the unlock form sets BusinessType explicitly.
			form_unlock.SetStringItem("BusinessType",
					BusinessType.doUnlock);
			
			form_unlock.SetStringItem("DivID", "个人");
			form_unlock.SetStringItem("certCN", certCN);
			form_unlock.SetStringItem("userName", userName);
			form_unlock.SetStringItem("operatorName", userName);
			form_unlock.SetStringItem("operatorPhone", idcard);
			form_unlock.SetStringItem("identityCard", idcard);
			form_unlock.SetStringItem("SerialNumber", idcard);
			
			Cert unlockCert = null;
			// Scans the signing certificates visible through the ProviderManager and keeps the
			// first whose subject GIVENNAME item equals certCN; any later matches are ignored.
			int certCount = mProviderManager.getSignCertCount();
			for (int i = 0; i < certCount; i++){
				Cert cert = mProviderManager.getSignCert(i);
				if ((cert.getSubjectDN().getItem("GIVENNAME", 0)).equals(certCN)){
					unlockCert = cert;
					break;
				}
			}
			
			// initPassword is called on the device holding the matched certificate, with the fixed
			// default value and the caller's password.
			unlockCert.getContainer().getDevice().initPassword("123456", password);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * 删除证书仓库文件
	 */
	private void deleteCertFile(File certFile) {
		// A store may be a directory, so its direct children are deleted first; File.delete cannot
		// remove a non-empty directory. A sibling file at the same path plus .keystore is then
		// removed if present.
		if (certFile != null && certFile.exists()) {
			File[] files = certFile.listFiles();
			for (File f : files) {
				f.delete();
			}
			certFile.delete();
			File bksFile = new File(certFile.getAbsolutePath() + ".keystore");
			if(bksFile.exists()){
				bksFile.delete();
			}
		}
	}

	/**
	 * Selector used right after a store is created. It returns the index of the first device whose
	 * label equals the current certFile name, and falls back to index 0 when none matches or
	 * reading a label throws.
	 */
	class RegistDeviceSelect implements DeviceSelect {
		// 选择与当前证书文件同名的仓库
		@Override
		public int select(List<Device> deviceList) throws CancelException {
			try {
				for (int i = 0; i < deviceList.size(); i++) {
				
					Device device = deviceList.get(i);
					String dLabel = device.getDeviceInfo().getLabel();
					if (certFile.getName().equals(dLabel)) {
						return i;
					}
				}
			} catch (DeviceException e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * This selector needs no context, so the call has no effect.
		 */
		@Override
		public void setContext(Context context) {

		}
	}

}
