/*
 * Wraps a crypto-library Cert to expose its subject names and to log in to the device that holds
 * it, either with a given password or through a dialog. login and showLoginDialog both reach the
 * device through the certificate's container and turn library errors into PDFException, with code
 * 5 used only when the user cancels. getSignCert returns the wrapped Cert for callers such as
 * PDFApplication.getCert and the server login.
 */
package com.quasadex.pdf.seal.global;

import android.content.Context;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Container;
import com.hebca.crypto.exception.CancelException;
import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.exception.LoginException;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.util.CertLoginDialog;

/**
 * 加密设备中的证书
 */
public class PDFCert implements IPDFCert {
	private final Cert mCert;

	public PDFCert(Cert cert) {
		mCert = cert;
	}

	/** 签名证书 */
	public Cert getSignCert() {
		return mCert;
	}

	@Override
	public String getCertCommonName() {
		return mCert.getSubjectDN().getItem("CN", 0);
	}

	@Override
	public String getCertGivenName() {
		return mCert.getSubjectDN().getItem("GIVENNAME", 0);
	}

	@Override
	public void login(String password) throws PDFException {
		try {
			mCert.getContainer().getDevice().login(password);
		} catch (CryptoException e) {
			throw new PDFException(1, "证书登录失败:" + e.getMessage());
		}
	}

	/**
	 * 弹出口令框登录证书所在设备；设备已登录且不要求重新登录时直接返回
	 * @param title 口令框标题
	 * @param relogin 设备已登录时是否仍要求输入口令
	 * @param needSignCert 是否只允许签名证书
	 * @return 登录成功为true
	 * @throws PDFException 用户取消时错误码为5
	 */
	public boolean showLoginDialog(Context context, String title, boolean relogin, boolean needSignCert) throws PDFException {
		// This check runs before the device is touched, so a certificate that is not a signing
		// certificate fails with code 1 and no prompt is shown.
		if (needSignCert && !mCert.isSignCert()) {
			throw new PDFException(1, "不是签名证书");
		}
		Container container;
		try {
			container = mCert.getContainer();
		} catch (CryptoException e) {
			throw new PDFException(1, "证书不在加密设备中");
		}
		// With relogin false, a device that is already logged in skips the dialog; with relogin
		// true, the user is always asked again.
		if (!relogin && container.getDevice().isLogined()) {
			return true;
		}
		CertLoginDialog dialog = new CertLoginDialog(context, title, getCertCommonName(), null);
		dialog.setContext(context);
		try {
			dialog.login(container.getDevice(), container);
		} catch (LoginException e) {
			// A cancel arrives as the cause of a LoginException and is the only case mapped to
			// code 5; any other login error keeps its message under code 1.
			if (e.getCause() instanceof CancelException) {
				throw new PDFException(5, "用户取消登录");
			}
			throw new PDFException(1, e.getMessage());
		}
		return true;
	}
}
