package com.quasadex.base;

import android.content.Context;
import android.os.Environment;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.FileType;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.config.CryptoConfigFactory;
import com.hebca.crypto.exception.CertDetachedContainerException;
import com.hebca.crypto.exception.CertException;
import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.exception.DataException;
import com.hebca.crypto.exception.DeviceException;
import com.hebca.crypto.exception.LoginException;
import com.hebca.crypto.exception.SignException;
import com.hebca.crypto.util.SysInfo;
import com.hebca.pki.CertCodingException;
import com.hebca.pki.CertParsingException;
import com.quasadex.base.server.HttpException;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.ServerResponseException;
import com.quasadex.base.server.request.GetKeyAndSealRequest;
import com.quasadex.base.server.request.GetKeyRequest;
import com.quasadex.base.server.request.GetSealListRequest;
import com.quasadex.base.server.request.GetSealRequest;
import com.quasadex.base.server.request.GetSealStatusRequest;
import com.quasadex.base.server.request.InvalidSealRequest;
import com.quasadex.base.server.request.LogRequest;
import com.quasadex.base.server.request.ModifyPasswordRequest;
import com.quasadex.base.server.request.VerifySealRequest;
import com.quasadex.base.server.response.GetInvalidSealResponse;
import com.quasadex.base.server.response.GetKeyAndSealResponse;
import com.quasadex.base.server.response.GetKeyResponse;
import com.quasadex.base.server.response.GetSealResponse;
import com.quasadex.base.server.response.ModifyPasswordResponse;
import com.quasadex.base.server.response.SealListInfo;
import com.quasadex.base.server.response.VerifySealResponse;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SESealParseFactory;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.verify.cert.HSCertParse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org2.bouncycastle.util.encoders.Base64;

/**
 * Reads, installs, verifies and revokes seals. Edition 1 keeps seals on the certificate's file
 * device, and other editions fetch them from the seal server.
 */
public class SealManager {

	private Context context;
	private ConfigManager config;

	// 数据密码
	private final String PASSWORD_PRIVATE_KEY = "AES_KEY_16_BYTES";
	
	private ProviderManager.FileDevicePosition sealPosition = ProviderManager.FileDevicePosition.SDCard;

	public SealManager(Context context) {
		this.context = context;
		config = new ConfigManager(context);
		// When external storage is not mounted, seal devices are created in memory instead of on
		// the SD card.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sealPosition = ProviderManager.FileDevicePosition.Memory;
		}
	}
	
	/**
	 * 获取所有签名证书下的印章列表
	 * 
	 * @return 印章列表
	 * @throws CryptoException
	 * @throws IOException
	 * @throws ServerResponseException
	 * @throws ResponseDataException
	 * @throws HttpException
	 * @throws CertParsingException
	 * @throws CertCodingException
	 */
	public List<SealInfo> getSealList() throws CryptoException, IOException,
			ServerResponseException, ResponseDataException, HttpException,
			CertParsingException, CertCodingException {

		List<SealInfo> sealList = new ArrayList<SealInfo>();
		
		// ProviderManager 初始化
		ProviderManager manager = ProviderManager.Factory
				.getInstance(context);
		
		// The provider manager is configured from the crypto.xml asset only on the first call that
		// finds it uninitialized. Later calls reuse that state.
		if (!manager.isInited()) {
			manager.addProviders(CryptoConfigFactory.getInstance(context)
				.create(context, context.getAssets().open("crypto.xml")).createProviders());
			manager.initialize();
			manager.setContext(context);
		}
		
		// 获取证书
		int count = manager.getSignCertCount();
		List<Cert> certList = new ArrayList<Cert>();
		// With no sign certificates the result is an empty list, never null.
		if (count == 0) {
			return sealList;
		} else {
			for (int i = 0; i < count; i++) {
				certList.add(manager.getSignCert(i));
			}
		}
		for (int i = 0; i < certList.size(); i++) {			
			Cert signCert = certList.get(i);
			// In edition 1, seals are read from the certificate's own device. Otherwise the app
			// logs in with each certificate in turn and asks the server, because the session
			// belongs to the certificate.
			if (ConfigManager.getSealEdition() == HSConstant.SEAL_VERSION_OFFLINE) {
				String[] dataNames = signCert.getContainer().getDevice().enumData();
				for (int j = 0; j < dataNames.length; j++) {
					// Entries whose name before the first dot is "soConfig" are not seals. Every
					// other entry is read by that same dot-stripped name, so "abc.dat" is read as
					// "abc".
					if (dataNames[j].split("\\.")[0].equals("soConfig")) {
						continue;
					}
					String szSeal = new String(signCert.getContainer().getDevice()
							.readData(dataNames[j].split("\\.")[0]), "utf-8");
					TXSealUtil sealUtil = new TXSealUtil();
					SealInfo info = sealUtil.parseSeal(szSeal);
					sealList.add(info);
				}
			} else {
				String serverUrl = config.getLocalKeyValue("android.seal.net.server.url");
				loginService(certList.get(i), serverUrl);
				sealList.addAll(getServerSealByCert(certList.get(i)));
			}
		}
		return sealList;
	}

	/**
	 * 通过服务器获取印章列表
	 * 
	 * @param cert
	 * @return 印章列表
	 * @throws CertParsingException
	 * @throws CertCodingException
	 * @throws ResponseDataException
	 * @throws ServerResponseException
	 * @throws HttpException
	 * @throws IOException
	 * @throws CertException
	 */
	private List<SealInfo> getServerSealByCert(Cert cert)
			throws ServerResponseException, ResponseDataException,
			HttpException, IOException, CertException, CertParsingException,
			CertCodingException {
		String serverUrl = config.getLocalKeyValue("android.seal.net.server.url");
		ServerManager manager = ServerManager.getManager(context, serverUrl);

		// 获取印章列表
		GetSealListRequest sealListRequest = new GetSealListRequest();
		sealListRequest.setCertId(new HSCertParse(cert.getCertB64()).getCertIdentity());
		List<SealListInfo> sealInfos = manager.getSealList(sealListRequest)
				.getSealList();

		// 根据列表获取印章信息
		List<SealInfo> sealInfoList = new ArrayList<SealInfo>();
		GetSealRequest sealRequest = null;
		GetSealResponse sealResponse = null;
		for (int i = 0; i < sealInfos.size(); i++) {
			// Only seals with status "1" are fetched. Each one costs a separate getSeal request
			// after the list request.
			if (sealInfos.get(i).getSealStatus().equals("1")) {
				sealRequest = new GetSealRequest();
				sealRequest.setSealSN(sealInfos.get(i).getSealSN());
				sealResponse = manager.getSeal(sealRequest);
				TXSealUtil sealUtil = new TXSealUtil();
				sealInfoList.add(sealUtil.parseSeal(sealResponse.getSealInfo()));
			}
		}

		return sealInfoList;
	}

	/**
	 * 通过服务器获取印章列表解析器列表
	 * 
	 * @param cert
	 * @return 印章解析器列表
	 * @throws Exception
	 * @throws CertParsingException
	 * @throws CertCodingException
	 * @throws ResponseDataException
	 * @throws ServerResponseException
	 * @throws HttpException
	 * @throws IOException
	 * @throws CertException
	 */
	private List<ISealParser> getServerSealParserByCert(Cert cert)
			throws ServerResponseException, ResponseDataException,
			HttpException, IOException, Exception  {
		String serverUrl = config.getLocalKeyValue("android.seal.net.server.url");
		ServerManager manager = ServerManager.getManager(context, serverUrl);

		// 获取印章列表
		GetSealListRequest sealListRequest = new GetSealListRequest();
		sealListRequest.setCertId(new HSCertParse(cert.getCertB64())
				.getCertIdentity());
		List<SealListInfo> sealInfos = manager.getSealList(sealListRequest)
				.getSealList();

		// 根据列表获取印章信息
		List<ISealParser> sealInfoList = new ArrayList<ISealParser>();
		GetSealRequest sealRequest = null;
		GetSealResponse sealResponse = null;
		for (int i = 0; i < sealInfos.size(); i++) {
			// Only seals with status "1" are fetched and wrapped by SESealParseFactory.
			if (sealInfos.get(i).getSealStatus().equals("1")) {
				sealRequest = new GetSealRequest();
				sealRequest.setSealSN(sealInfos.get(i).getSealSN());
				sealResponse = manager.getSeal(sealRequest);
				sealInfoList.add(SESealParseFactory.getInstance(sealResponse
						.getSealInfo()));
			}
		}

		return sealInfoList;
	}

	/**
	 * 获取某证书下的印章列表
	 * 
	 * @param cert 证书
	 * @return 印章列表
	 * @throws ServerResponseException
	 * @throws ResponseDataException
	 * @throws HttpException
	 * @throws IOException
	 * @throws CryptoException
	 * @throws CertCodingException
	 * @throws CertParsingException
	 */
	public List<SealInfo> getSealListByCert(Cert cert) throws CryptoException,
			IOException, ServerResponseException, ResponseDataException,
			HttpException, CertParsingException, CertCodingException {
		
		List<SealInfo> sealList = new ArrayList<SealInfo>();
		// ProviderManager 初始化
		ProviderManager manager = ProviderManager.Factory.getInstance(context);
				
		if (!manager.isInited()) {
			manager.addProviders(CryptoConfigFactory.getInstance(context)
				.create(context, context.getAssets().open("crypto.xml")).createProviders());
			manager.initialize();
			manager.setContext(context);
		}

		// In edition 1, seals come from the device data, skipping "soConfig" entries. Otherwise
		// the server list replaces the empty local list after logging in with this certificate.
		if (ConfigManager.getSealEdition() == HSConstant.SEAL_VERSION_OFFLINE) {
			String[] dataNames = cert.getContainer().getDevice().enumData();
			
			for (int j = 0; j < dataNames.length; j++) {
				if (dataNames[j].split("\\.")[0].equals("soConfig")) {
					continue;
				}
				String szSeal = new String(cert.getContainer().getDevice()
						.readData(dataNames[j].split("\\.")[0]), "utf-8");
				TXSealUtil sealUtil = new TXSealUtil();
				SealInfo info = sealUtil.parseSeal(szSeal);
				sealList.add(info);
			}
		} else {
			String serverUrl = config.getLocalKeyValue("android.seal.net.server.url");
			loginService(cert, serverUrl);
			sealList = getServerSealByCert(cert);
		}
		return sealList;
	}
	
	/**
	 * 获取某证书下的印章解析器列表
	 * 
	 * @param cert
	 *            证书
	 * @return 印章解析器列表
	 * @throws CryptoException
	 * @throws IOException
	 * @throws ResponseDataException
	 * @throws ServerResponseException
	 * @throws Exception
	 * @throws HttpException
	 */
	public List<ISealParser> getSealParserListByCert(Cert cert) throws CryptoException, IOException,
			ServerResponseException, ResponseDataException,
			HttpException, Exception {

		List<ISealParser> sealList = new ArrayList<ISealParser>();
		// ProviderManager 初始化
		ProviderManager manager = ProviderManager.Factory.getInstance(context);
		
		if (!manager.isInited()) {
			manager.addProviders(CryptoConfigFactory.getInstance(context)
				.create(context, context.getAssets().open("crypto.xml")).createProviders());
			manager.initialize();
			manager.setContext(context);
		}

		if (ConfigManager.getSealEdition() == HSConstant.SEAL_VERSION_OFFLINE) {
			String[] dataNames = cert.getContainer().getDevice().enumData();
			for (int j = 0; j < dataNames.length; j++) {
				if (dataNames[j].split("\\.")[0].equals("soConfig")) {
					continue;
				}
				sealList.add(SESealParseFactory.getInstance(new String(cert
						.getContainer().getDevice()
						.readData(dataNames[j].split("\\.")[0]), "utf-8")));
			}
		} else {
			String serverUrl = config.getLocalKeyValue("android.seal.net.server.url");
			loginService(cert, serverUrl);
			sealList = getServerSealParserByCert(cert);
		}
		return sealList;
	}

	/**
	 * 登录服务器
	 * 
	 * @param cert 证书
	 * @param serverUrl 服务器地址
	 * @throws ServerResponseException
	 * @throws ResponseDataException
	 * @throws HttpException
	 * @throws CryptoException
	 */
	public void loginService(Cert cert, String serverUrl) throws ServerResponseException,
			ResponseDataException, HttpException, CryptoException {
		// Each login first gets a fresh random string from the server. The login is done with the
		// certificate and that random string.
		ServerManager manager = ServerManager.getManager(context, serverUrl);
		String randomString = manager.getRandom().getRandomString();
		manager.login(cert, randomString);
	}

	/**
	 * 向印章服务器发送日志信息
	 * 
	 * @param request
	 * @throws HttpException
	 * @throws ServerResponseException
	 * @throws ResponseDataException
	 */
	public void logToSealServer(LogRequest request) throws HttpException,
			ServerResponseException, ResponseDataException {
		String serverUrl = config
				.getLocalKeyValue("android.seal.net.server.url");
		// The log goes to the net server URL, whatever the edition.
		ServerManager.getManager(context, serverUrl).logToServer(request);
	}

	/**
	 * 验证印章是否在中心服务有效，如无效则抛出异常
	 * 
	 * @param seal
	 * @param type
	 * @param time
	 * @throws ResponseDataException
	 * @throws HttpException
	 * @throws ServerResponseException
	 */
	public void verifySealInServer(String seal, int type, Date time)
			throws ResponseDataException, HttpException,
			ServerResponseException {
		
		VerifySealRequest request = new VerifySealRequest();
		request.setSeal(seal);
		// The type is sent as its decimal text, so 3 becomes "3".
		request.setType(type + "");
		request.setTime("0");
		String serverUrl = config.getLocalKeyValue("android.seal.net.server.url");
		VerifySealResponse response = ServerManager.getManager(context,
				serverUrl).verifySeal(request);

		// Any code other than "0" means the seal is not valid on the server, and the server
		// message is thrown as ResponseDataException.
		if (!response.getCode().equals("0")) {
			throw new ResponseDataException(response.getMsg());
		}
	}

	/**
	 * 查询印章在服务器中的状态
	 * 
	 * @param sealSN
	 * @param time 毫秒时间，发送前转换为秒
	 * @return 印章状态
	 * @throws ResponseDataException
	 * @throws IOException
	 * @throws ServerResponseException
	 * @throws HttpException
	 * @throws Exception
	 */
	public int getSealStatusInSealServer(String sealSN, long time)
			throws HttpException, ServerResponseException,
			ResponseDataException, IOException, Exception {
		GetSealStatusRequest getSealStatusRequest = new GetSealStatusRequest();
		getSealStatusRequest.setSealSN(sealSN);
		// The argument is in milliseconds and the server takes whole seconds. Integer division
		// truncates, so 1,699,999 ms is sent as "1699".
		getSealStatusRequest.setTime(Long.toString(time/1000));
		String serverUrl = config.getLocalKeyValue("android.seal.net.server.url");
		// A status that is not a decimal integer throws NumberFormatException.
		return Integer.parseInt(ServerManager.getManager(context, serverUrl)
				.getSealStatus(getSealStatusRequest).getStatus());
	}

	/**
	 * 注销印章
	 * 
	 * @param info
	 *            要注销的印章信息
	 * @param cert
	 *            证书
	 * @throws ServerResponseException
	 * @throws UnsupportedEncodingException
	 * @throws CertDetachedContainerException
	 * @throws SignException
	 * @throws CertException
	 * @throws LoginException
	 * @throws ResponseDataException
	 * @throws HttpException
	 */
	public void uninstallSeal(SealInfo info, Cert cert)
			throws CertException, SignException,
			CertDetachedContainerException, LoginException,
			UnsupportedEncodingException, HttpException,
			ServerResponseException, ResponseDataException, DataException, DeviceException, CryptoException {
		// In edition 2 this returns at once: nothing is sent to the server and nothing is deleted
		// locally.
		if (ConfigManager.getSealEdition() == HSConstant.SEAL_VERSION_ONLINE) {
			return;
		}

		String serverUrl = config.getLocalKeyValue("android.seal.register.server.url");
		ServerManager serverManager = ServerManager.getManager(context,
				serverUrl);

		// 登录服务器
		loginService(cert, serverUrl);

		// 向服务器注销印章
		InvalidSealRequest request = new InvalidSealRequest();
		request.setSealSN(info.getSealSerialNumber());
		request.setCert(cert.getCertB64());
		// The signature covers the seal serial number's bytes in the platform default charset. It
		// uses the algorithm named by the certificate's own signature algorithm, so the server
		// must verify with the same one.
		request.setSignature(cert.createSigner(
				cert.getX509Certificate().getSigAlgName()).signB64(
				info.getSealSerialNumber().getBytes()));

		GetInvalidSealResponse response = serverManager.invalidSeal(request);
		// The local seal data is deleted only after the server reports code "0". On any other code
		// the exception carries the server message and the device keeps the seal.
		if (response.getCode().equals("0")) {
			// 从本地删除印章
			cert.getContainer().getDevice()
					.deleteData(info.getSealIdentifier());
		} else {
			throw new ResponseDataException(response.getMessage());
		}
	}

	/**
	 * 安装印章
	 * 
	 * @param code
	 *            安装码
	 * @throws HttpException
	 * @throws ServerResponseException
	 * @throws ResponseDataException
	 * @throws CertParsingException 
	 * @throws CertCodingException 
	 * @throws CryptoException 
	 * @throws DeviceException 
	 * @throws IOException 
	 */
	public void installSeal(String code) throws ResponseDataException,
			HttpException, ServerResponseException, DeviceException, CryptoException, IOException, CertParsingException, CertCodingException {

		// 初始化参数
		ServerManager serverManager;
		GetKeyAndSealRequest getKeyAndSealRequest;
		GetKeyAndSealResponse getKeyAndSealResponse;
		GetKeyRequest getKeyRequest;
		GetKeyResponse getKeyResponse;
		String serverUrl;
		String password="";

		// Edition 1 installs from the register server. Every other edition value uses the net
		// server.
		if (ConfigManager.getSealEdition() == HSConstant.SEAL_VERSION_OFFLINE) {
			serverUrl = config.getLocalKeyValue("android.seal.register.server.url");
		} else {
			serverUrl = config.getLocalKeyValue("android.seal.net.server.url");
		}
		serverManager = ServerManager.getManager(context, serverUrl);
		
		ProviderManager manager = ProviderManager.Factory.getInstance(context);
		
		if (!manager.isInited()) {
			manager.addProviders(CryptoConfigFactory.getInstance(context)
				.create(context, context.getAssets().open("crypto.xml")).createProviders());
			manager.initialize();
			manager.setContext(context);
		}

		// 获取密钥，并解析印章数据

		if (ConfigManager.getSealEdition() == HSConstant.SEAL_VERSION_OFFLINE) {
			getKeyAndSealRequest = new GetKeyAndSealRequest();
			getKeyAndSealRequest.setCode(code);
			getKeyAndSealRequest.setDeviceID(SysInfo.getDeviceId(context));

			getKeyAndSealResponse = serverManager
					.getKeyAndSeal(getKeyAndSealRequest);

			// 检查服务器数据是否有效
			if (getKeyAndSealResponse.getKey().isEmpty()
					|| getKeyAndSealResponse.getCertCN().isEmpty()) {
				throw new ResponseDataException("服务器返回证书数据错误，无法安装签章");
			}
			
			// 服务器未返回密码时使用默认设备密码
			password = "123456";
			
			if (!getKeyAndSealResponse.getPassword().isEmpty()) {
				password = AesUtils.decrypttoStr(getKeyAndSealResponse.getPassword(), PASSWORD_PRIVATE_KEY);
			}
			
			/*
			 * 如果已有设备，则先删除设备
			 */
			List<Cert> certs = manager.getCerts();
			// Only the first sign certificate whose identity matches the returned CN is formatted.
			// Its device is wiped before the new file device is created under that CN.
			for (Cert c : certs) {
				HSCertParse parse = new HSCertParse(c.getCertB64());
				String certCn = parse.getCertIdentity();
				if (c.isSignCert()) {
					if (certCn.equals(getKeyAndSealResponse.getCertCN())) {							
						c.getContainer().getDevice().format("123456", getKeyAndSealResponse.getCertCN());
						break;
					}
				}
			}
			String key = getKeyAndSealResponse.getKey();
			// The key arrives as Base64 of a PKCS#12 store. It is stored as a BKS file device at
			// sealPosition and opened with the decrypted password, or "123456" when the server
			// sent none.
			Device device = manager.createFileDeviceWithPKCS12(getKeyAndSealResponse.getCertCN(),
					FileType.BKS, Base64.decode(key.getBytes("utf-8")), password, sealPosition);
			device.login(password);
			// A null or empty seal field installs the key device with no seals on it.
			if (getKeyAndSealResponse.getSeal() != null
					&& !"".equals(getKeyAndSealResponse.getSeal())) {
				
				// The seal field holds comma-separated seals. Each one is parsed only to learn its
				// identifier, and its raw text is written as UTF-8 under that identifier.
				String[] seal = getKeyAndSealResponse.getSeal().split(",");
				for (int i = 0; i < seal.length; i++) {
					TXSealUtil sealUtil = new TXSealUtil();
					SealInfo info = sealUtil.parseSeal(seal[i]);
					
					device.writeData(info.getSealIdentifier(),
							seal[i].getBytes("utf-8"), false);
				}
			}
		} else {
			// Edition 2 only installs the key device. Its seals are fetched from the server later,
			// in getServerSealByCert.
			getKeyRequest = new GetKeyRequest();
			getKeyRequest.setCode(code);
			getKeyRequest.setDevice(SysInfo.getDeviceId(context));

			getKeyResponse = serverManager.getKey(getKeyRequest);
			
			password = "123456";
			
			if (!getKeyResponse.getPassword().isEmpty()) {
				password = AesUtils.decrypttoStr(getKeyResponse.getPassword(), PASSWORD_PRIVATE_KEY);
			}
			
			/*
			 * 如果已有设备，则先删除设备
			 */
			List<Cert> certs = manager.getCerts();
			for (Cert c : certs) {
				HSCertParse parse = new HSCertParse(c.getCertB64());
				String certCn = parse.getCertIdentity();
				if (c.isSignCert()) {
					if (certCn.equals(getKeyResponse.getCertCN())) {							
						c.getContainer().getDevice().format("123456", getKeyResponse.getCertCN());
						break;
					}
				}
			}
			
			String key = getKeyResponse.getKey();
			manager.createFileDeviceWithPKCS12(getKeyResponse.getCertCN(),
					FileType.BKS, Base64.decode(key.getBytes("utf-8")), password, sealPosition);
		}
	}

	public void setCertPasswordToService(Cert _oldCert, String _oldPass, String _newPass)
			throws ServerResponseException, ResponseDataException, HttpException, CryptoException, IOException, CertParsingException, CertCodingException {
		String serverUrl = "";
		String newPass = "";
		String oldPass = "";
		ModifyPasswordRequest modifyPasswordRequest;
		ModifyPasswordResponse modifyPasswordResponse;
		
		// ProviderManager 初始化
		ProviderManager manager = ProviderManager.Factory.getInstance(context);
				
		if (!manager.isInited()) {
			manager.addProviders(CryptoConfigFactory.getInstance(context)
				.create(context, context.getAssets().open("crypto.xml")).createProviders());
			manager.initialize();
			manager.setContext(context);
		}

		// Here only edition 2 uses the net server, and every other value uses the register server.
		// This differs from installSeal for editions other than 1 and 2.
		if (ConfigManager.getSealEdition() == HSConstant.SEAL_VERSION_ONLINE) {
			serverUrl = config
					.getLocalKeyValue("android.seal.net.server.url");
		} else {
			serverUrl = config
					.getLocalKeyValue("android.seal.register.server.url");
		}

		// 获取服务器请求

		ServerManager serverManager = ServerManager.getManager(context,
				serverUrl);

		// 登录服务器
		loginService(_oldCert, serverUrl);

		// 转加密密码
		oldPass = AesUtils.encrypttoStr(_oldPass, PASSWORD_PRIVATE_KEY);
		// Both passwords go to the server AES-encrypted with PASSWORD_PRIVATE_KEY. The password in
		// the response is decrypted with the same key.
		newPass =	AesUtils.encrypttoStr(_newPass, PASSWORD_PRIVATE_KEY);
		
		modifyPasswordRequest = new ModifyPasswordRequest(_oldCert.getCertB64(), oldPass, newPass);
		// 设置
		modifyPasswordResponse = serverManager.setPassword(modifyPasswordRequest);

		String password = "123456";
		if (!modifyPasswordResponse.getPassword().isEmpty()) {
			password = AesUtils.decrypttoStr(modifyPasswordResponse.getPassword(), PASSWORD_PRIVATE_KEY);
		}
		
		/*
		 * 如果已有设备，则先删除设备
		 */
		List<Cert> certs = manager.getCerts();
		// As in installSeal, a matching sign certificate's device is formatted first. The device
		// is then rebuilt from the returned key with the returned password.
		for (Cert c : certs) {
			HSCertParse parse = new HSCertParse(c.getCertB64());
			String certCn = parse.getCertIdentity();
			if (c.isSignCert()) {
				if (certCn.equals(modifyPasswordResponse.getCertCN())) {
					c.getContainer().getDevice().format("123456", modifyPasswordResponse.getCertCN());
					break;
				}
			}
		}

		String key = modifyPasswordResponse.getKey();
		manager.createFileDeviceWithPKCS12(modifyPasswordResponse.getCertCN(),
				FileType.BKS, Base64.decode(key.getBytes("utf-8")), password, sealPosition);
	}

}
