/*
 * Carries the data of one signing act: callers fill it with setters for encoding through
 * ISESignatureUtil, or it is copied from an ISignatureParser. The copying constructor turns absent
 * Integer values into 0 and keeps either the time or the time-stamp. Several members, such as
 * content, crls, timestamp and the sign-time display settings, have getters only, so only the
 * parser constructor sets them.
 */
package com.quasadex.seseal;

import java.util.Date;

/**
 * 签章结果信息: the data of one signing act. The seal is named either whole (sealBase64) or by
 * issuer and serial number; the sign time either as time (timeInfo) or as a time-stamp.
 */
public class Signature {
	private int version;
	private byte[] content;
	/**
	 * certificates and crls keep the parser's arrays as they are, so changing an element changes
	 * this object too.
	 */
	private String[] certificates; // 签章人证书等 (Base64)
	private String[] crls; // 证书吊销列表 (Base64)
	private byte[] digest; // 文档摘要 (SHA-1)
	private DN signCertDN;
	private String signCertSN; // 十进制
	/**
	 * Expiry of the signer's certificate, which signCertDN and signCertSN describe together with
	 * it.
	 */
	private Date signCertNotAfter;
	/**
	 * The whole seal as Base64, the form SESealParseFactory reads; the other choice is sealIssuer
	 * together with sealSn.
	 */
	private String sealBase64;
	private DN sealIssuer;
	private String sealSn; // 十进制
	/**
	 * Sign time held directly; it is null when the parsed signature has a time-stamp.
	 */
	private Date timeInfo;
	private String timestamp; // 时间戳响应 (Base64)
	private int contentGenAlgVersion;
	private String appName;
	private String appVersion;
	private String docName;
	private String hostIp;
	private String hostMac;
	private String computerName;
	private int softVersionType;
	private String softVersion;
	/**
	 * Sign-time display settings: format, font, size, colour and position, taken from the parser's
	 * getSignTime values; 0 stands for an absent number.
	 */
	private int format;
	private String fontName;
	private int fontSize;
	private int color;
	private String position;

	public Signature() {
	}

	public Signature(ISignatureParser parser) {
		// Integers the parser lacks become 0 through intValue, so a stored 0 cannot tell an absent
		// value from a zero.
		version = intValue(parser.getVersion());
		content = parser.getContent();
		certificates = parser.getCertificates();
		crls = parser.getCrls();
		digest = parser.getDigest();
		signCertDN = parser.getSignCertDN();
		signCertSN = parser.getSignCertSN();
		signCertNotAfter = parser.getSignCertNotAfter();
		// Both the whole seal and its issuer and serial number are copied, and either may be null
		// depending on what the parsed signature carries.
		sealBase64 = parser.getSealB64();
		sealIssuer = parser.getSealIssuerName();
		sealSn = parser.getSealSerialNumber();
		timestamp = parser.getTimeStampB64();
		// With a time-stamp, getTime is the time-stamp's time: the signature holds no time of its own.
		timeInfo = timestamp == null ? parser.getTime() : null;
		contentGenAlgVersion = intValue(parser.getContentGenAlgVersion());
		appName = parser.getAppInfoName();
		appVersion = parser.getAppInfoVersion();
		docName = parser.getDocName();
		hostIp = parser.getHostInfoIp();
		hostMac = parser.getHostInfoMacAddress();
		computerName = parser.getHostInfoComputerName();
		softVersionType = intValue(parser.getSealSoftVersionType());
		softVersion = parser.getSealSoftVersion();
		format = intValue(parser.getSignTimeShowFormat());
		fontName = parser.getSignTimeFontName();
		fontSize = intValue(parser.getSignTimeFontSize());
		color = intValue(parser.getSignTimeColor());
		position = parser.getSignTimePosition();
	}

	private static int intValue(Integer i) {
		return i == null ? 0 : i.intValue();
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Returns the stored array itself, so changes to it show in this object.
	 */
	public byte[] getContent() {
		return content;
	}

	public String[] getCertificates() {
		return certificates;
	}

	public void setCertificates(String[] certificates) {
		this.certificates = certificates;
	}

	public String[] getCrls() {
		return crls;
	}

	public byte[] getDigest() {
		return digest;
	}

	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	public DN getSignCertDN() {
		return signCertDN;
	}

	public void setSignCertDN(DN signCertDN) {
		this.signCertDN = signCertDN;
	}

	public String getSignCertSN() {
		return signCertSN;
	}

	public void setSignCertSN(String signCertSN) {
		this.signCertSN = signCertSN;
	}

	public Date getSignCertNotAfter() {
		return signCertNotAfter;
	}

	public void setSignCertNotAfter(Date signCertNotAfter) {
		this.signCertNotAfter = signCertNotAfter;
	}

	public String getSealBase64() {
		return sealBase64;
	}

	public void setSealBase64(String sealBase64) {
		this.sealBase64 = sealBase64;
	}

	public DN getSealIssuer() {
		return sealIssuer;
	}

	public void setSealIssuer(DN sealIssuer) {
		this.sealIssuer = sealIssuer;
	}

	public String getSealSn() {
		return sealSn;
	}

	public void setSealSn(String sealSn) {
		this.sealSn = sealSn;
	}

	public Date getTimeInfo() {
		return timeInfo;
	}

	public void setTimeInfo(Date timeInfo) {
		this.timeInfo = timeInfo;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public int getContentGenAlgVersion() {
		return contentGenAlgVersion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public String getHostMac() {
		return hostMac;
	}

	public void setHostMac(String hostMac) {
		this.hostMac = hostMac;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public int getSoftVersionType() {
		return softVersionType;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public int getFormat() {
		return format;
	}

	public String getFontName() {
		return fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getColor() {
		return color;
	}

	public String getPosition() {
		return position;
	}
}
