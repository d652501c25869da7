package com.quasadex.pdf.seal;

/**
 * 可登录的数字证书
 */
public interface IPDFCert {
	/** 证书主题通用名(CN) */
	public String getCertCommonName();
	/** 证书主题GIVENNAME项 */
	public String getCertGivenName();
	/** 以口令登录证书所在设备 */
	public void login(String password) throws PDFException;
}
