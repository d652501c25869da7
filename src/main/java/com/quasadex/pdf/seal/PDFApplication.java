/*
 * Application subclass holding static state for the whole SDK: the settings object, the document
 * outline, a font cache and the certificates found on crypto devices. onCreate must run first,
 * because it stores the application instance that loadCerts and the seal-server methods use as
 * their Context, and it builds the default PDFConfig. loadCerts fills the certificate list and
 * getCert searches it. Each seal-server method creates a SealManager and turns any failure into
 * PDFException code 3.
 */
package com.quasadex.pdf.seal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;

import com.artifex.mupdf.OutlineItem;
import com.hebca.crypto.Cert;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.config.CryptoConfigFactory;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.SealManager;
import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.request.GetSealConfigRequest;
import com.quasadex.base.server.request.LogRequest;
import com.quasadex.base.server.response.GetSealConfigResponse;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.seseal.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK应用：全局设置、文档大纲、字体、加密设备中的证书、签章服务器
 */
public class PDFApplication extends Application {

	/**
	 * Set in onCreate and null before then, so every static method that passes it on depends on
	 * the application having started.
	 */
	private static PDFApplication mApplication = null;
	private static IPDFConfig mConfig = null;
	private static OutlineItem[] mDocOutline = null;
	/**
	 * loadCerts replaces the whole list instead of changing it, so a list already returned by
	 * getCertList is unaffected by a later reload.
	 */
	private static List<IPDFCert> mCertList = new ArrayList<IPDFCert>();
	/**
	 * Cache of typefaces by font name, guarded by the synchronized getFontTypeface.
	 */
	private static Map<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		Config.mContext = this;
		// Building PDFConfig creates the first ConfigManager, which reads the configuration asset
		// for the whole process.
		mConfig = new PDFConfig(this);
	}

	public static IPDFConfig getConfig() {
		return mConfig;
	}

	public static void setDocOutline(OutlineItem[] outline) {
		mDocOutline = outline;
	}

	/**
	 * 签章时间的字体；系统中没有该字体时为默认字体
	 */
	public static synchronized Typeface getFontTypeface(String fontName) {
		// A null name returns the default typeface and never touches the cache.
		if (fontName == null) {
			return Typeface.DEFAULT;
		}
		Typeface typeface = mTypefaces.get(fontName);
		// The result of Typeface.create, including the fallback used for an unknown family, is
		// cached under the requested name, so each name is looked up only once.
		if (typeface == null) {
			typeface = Typeface.create(fontName, Typeface.NORMAL);
			mTypefaces.put(fontName, typeface);
		}
		return typeface;
	}

	/**
	 * 加载加密设备中的证书
	 */
	public static synchronized void loadCerts() throws PDFException {
		try {
			ProviderManager pm = ProviderManager.Factory.getInstance(mApplication);
			// The isInited check means providers are added from the crypto.xml asset and
			// initialized only once per ProviderManager; later calls go straight to reset.
			if (!pm.isInited()) {
				pm.addProviders(CryptoConfigFactory.getInstance(mApplication).create(mApplication, mApplication.getAssets().open("crypto.xml")).createProviders());
				pm.initialize();
				pm.setContext(mApplication);
			}
			// 重新查找设备，新安装的证书也能找到
			pm.reset();
			List<IPDFCert> list = new ArrayList<IPDFCert>();
			for (Cert cert : pm.getCerts()) {
				list.add(new PDFCert(cert));
			}
			// The list is assigned only after every certificate is wrapped, so a failure partway
			// through keeps the previous list.
			mCertList = list;
		} catch (Exception e) {
			// Every failure, whether from the asset, a provider or a device, becomes code 1 with
			// the cause's message appended.
			throw new PDFException(1, "加载证书失败:" + e.getMessage());
		}
	}

	/**
	 * 已加载的证书中通用名或GIVENNAME为unique的签名证书
	 */
	public static synchronized PDFCert getCert(String unique) {
		// Returns the first match in list order. unique must not be null, and the cast holds
		// because loadCerts only adds PDFCert.
		for (IPDFCert cert : mCertList) {
			// Only signing certificates qualify, and a match on either CN or GIVENNAME is enough;
			// for example, unique "X" finds a certificate whose GIVENNAME is X even when its CN
			// differs.
			if (((PDFCert) cert).getSignCert().isSignCert()
					&& (unique.equals(cert.getCertCommonName()) || unique.equals(cert.getCertGivenName()))) {
				return (PDFCert) cert;
			}
		}
		return null;
	}

	public static synchronized List<IPDFCert> getCertList() {
		return mCertList;
	}

	/**
	 * 签章服务器中印章的状态：0 不存在，1 可用，2 停用，3 废除
	 */
	public static int getSealStatusInSealServer(IPDFSeal seal) throws PDFException {
		try {
			// The serial number is sent with the current time in milliseconds; any failure, from
			// the network or the server, becomes code 3 with its message.
			return new SealManager(mApplication).getSealStatusInSealServer(seal.getSerialNumber(), System.currentTimeMillis());
		} catch (Exception e) {
			throw new PDFException(3, "查询签章状态失败:" + e.getMessage());
		}
	}

	/**
	 * 在签章服务器验证印章
	 */
	public static void verifySealInSealServer(String sealBase64, int formatType) throws PDFException {
		try {
			new SealManager(mApplication).verifySealInServer(sealBase64, formatType, new Date());
		} catch (Exception e) {
			throw new PDFException(3, "签章服务器验证签章失败:" + e.getMessage());
		}
	}

	/**
	 * 以证书登录签章服务器
	 */
	public static void loginSealServer(PDFCert cert) throws PDFException {
		try {
			// The server address comes from the android.seal.net.server.url key in the shared
			// configuration.
			new SealManager(mApplication).loginService(cert.getSignCert(),
					new ConfigManager(mApplication).getLocalKeyValue("android.seal.net.server.url"));
		} catch (Exception e) {
			throw new PDFException(3, "登录签章服务器失败:" + e.getMessage());
		}
	}

	/**
	 * 向签章服务器记录签章日志（证书须已登录签章服务器）
	 */
	public static void sendLogToSealServer(PDFCert cert, LogRequest logRequest) throws PDFException {
		try {
			new SealManager(mApplication).logToSealServer(logRequest);
		} catch (Exception e) {
			throw new PDFException(3, "记录签章日志失败:" + e.getMessage());
		}
	}

	/**
	 * 默认设置：印章版本取自SDK配置，服务器版从签章服务器加载是否检查截止日期，手写笔宽与颜色保存在应用设置中
	 */
	private static class PDFConfig implements IPDFConfig {
		/**
		 * Name of the private SharedPreferences file that holds signColor and signWidth.
		 */
		private static final String PREFS = "pdfseal";
		/**
		 * The same array instance is returned on every call to getSignUseableColor.
		 */
		private static final int[] SIGN_COLORS = { Color.BLACK, Color.RED, Color.BLUE };
		private final SharedPreferences mPrefs;
		private final ConfigManager mSealConfig;
		/**
		 * Stays true until loadServerConfig succeeds, so the end date is checked when no server
		 * settings have been loaded.
		 */
		private boolean mVerifySealEndDate = true;

		PDFConfig(Context context) {
			mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			mSealConfig = new ConfigManager(context);
		}

		@Override
		public int getSealEdition() {
			// Reads the static settings, which the constructor's ConfigManager has already loaded.
			return ConfigManager.getSealEdition();
		}

		@Override
		public void loadServerConfig() throws Exception {
			// Any failure goes to the caller and leaves mVerifySealEndDate unchanged.
			GetSealConfigResponse response = ServerManager.getManager(mApplication,
					mSealConfig.getLocalKeyValue("android.seal.net.server.url")).getSealConfig(new GetSealConfigRequest());
			// Only the exact string "1" turns the check on; "0", an empty string or any other
			// value turns it off.
			mVerifySealEndDate = "1".equals(response.getVerifySealEndDate());
		}

		@Override
		public boolean isVerifySealEndDate() {
			return mVerifySealEndDate;
		}

		@Override
		public String getPublicCertUnique() {
			return "";
		}

		@Override
		public boolean isPublicEquipment() {
			return false;
		}

		@Override
		public String getPublicPassword() {
			return "";
		}

		@Override
		public int[] getSignUseableColor() {
			return SIGN_COLORS;
		}

		@Override
		public int getSignColor() {
			// Returns black until setSignColor stores a value.
			return mPrefs.getInt("signColor", Color.BLACK);
		}

		@Override
		public void setSignColor(int color) {
			// apply writes to disk in the background, but the in-memory preferences change at
			// once, so getSignColor returns the new value immediately.
			mPrefs.edit().putInt("signColor", color).apply();
		}

		@Override
		public int getSignWidth() {
			return mPrefs.getInt("signWidth", 50);
		}

		@Override
		public void setSignWidth(int width) {
			mPrefs.edit().putInt("signWidth", width).apply();
		}
	}
}
