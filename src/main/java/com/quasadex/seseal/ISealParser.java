/*
 * Gives the members of a parsed seal as plain Java values that are the same for both formats, so
 * SealInfo(ISealParser) can copy any seal. verify checks the seal and reports a failure as
 * VerifyException.
 */
package com.quasadex.seseal;

import com.quasadex.seseal.verify.VerifyException;

import java.util.Date;

/**
 * 印章解析接口: a read-only view of one seal, whatever its format (0 TX, 1 GM).
 */
public interface ISealParser {
	int getSealFormatType();
	int getVersion();
	String getSerialNumber();
	String getSignatureAlgorithm();
	int getSealVersion();
	int getSealType();
	String getSealIdentifier();
	String getSealName();
	/**
	 * SealInfo reads CN from these names, and also phone and GIVENNAME from the holder, and it
	 * treats a null name as absent.
	 */
	DN getSealIssuer();
	DN getSealUser();
	DN getSealHolder();
	int getCertBindingType();
	String getCertBindingName();
	String getCertBindingValue();
	Date getIssuerTime();
	Date getSealStartTime();
	Date getSealExpiryTime();
	int getSealPicWidth();
	int getSealPicHeight();
	String getSealPicType();
	byte[] getSealPic();
	DN getSealIssuerCertInfoDN();
	String getSealIssuerCertInfoSN();
	Date getSealIssuerCertInfoNotAfter();
	void verify() throws VerifyException;
	/** 印章签名的原文 */
	byte[] getTBSign();
	/** 印章的签名值 */
	byte[] getSignedData();
	/** 签章人证书 (Base64) */
	String getCert();
	/** 印章制作者证书 (Base64) */
	String getSealMakerCert();
	String getSealBase64();
}
