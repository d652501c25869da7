/*
 * Declares a read-only view of a parsed seal signature. It returns raw byte arrays, strings, dates
 * and boxed integers for the seal, signed value, timestamp, signing certificate, application and
 * host information, time display settings and embedded signature pictures.
 */
package com.quasadex.seseal;

import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;

import java.util.Date;

public interface ISignatureParser {
	/**
	 * Numeric fields use Integer rather than int, so an implementation may return null, and
	 * callers should check before unboxing.
	 */
	abstract public Integer getVersion();
	abstract public byte[] getSeal();
	abstract public byte[] getSignedValue();
	abstract public String getSealSerialNumber();
	abstract public byte[] getTimeStamp();
	abstract public String getSealB64();
	abstract public String getTimeStampB64();
	abstract public String getSealSoftVersion();
	abstract public Date getTime();
	abstract public byte[] getDigest();
	abstract public byte[] getContent();
	abstract public String getDigestAlgorithm();
	abstract public String[] getCertificates();
	abstract public String[] getCrls();
	abstract public String getSignCert();
	abstract public String getSignCertSN();
	/**
	 * Distinguished names come back as DN objects, whose getters give an empty string for any
	 * attribute the name lacks instead of throwing.
	 */
	abstract public DN getSignCertDN();
	abstract public Date getSignCertNotAfter();
	abstract public DN getSealIssuerName();
	abstract public String getDocName();
	abstract public String getAppInfoName();
	abstract public String getAppInfoVersion();
	abstract public Integer getSealAuthType();
	abstract public String getSealAuthDataSum();
	abstract public byte[] getAuthSignature();
	abstract public String getAuthSignAlg();
	abstract public Integer getContentGenAlgVersion();
	abstract public String getHostInfoComputerName();
	abstract public String getHostInfoMacAddress();
	abstract public String getHostInfoIp();
	abstract public Integer getSignTimeColor();
	abstract public Integer getSignTimeShowFormat();
	/**
	 * SignTimeShow is returned as a typed ASN.1 structure, while color, format, font size and
	 * position come back as plain values.
	 */
	abstract public SignTimeShow getSignTimeShow();
	abstract public String getSignTimePosition();
	abstract public Integer getSignTimeFontSize();
	abstract public String getSignTimeFontName();
	abstract public String getTextSignPic();			//文字签名结构的base64
	abstract public String getTextSignPicMD();		//文字签名结构的摘要的base64值
	abstract public String getHandSignPic();		//手写签名结构的base64
	abstract public String getHandSignPicMD();//手写签名结构摘要的base64值
	abstract public Integer getSealSoftVersionType();	//印章软件版本类型
	public byte[] getTbsSign();
}
