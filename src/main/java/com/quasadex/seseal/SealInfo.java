/*
 * Holds one seal's data in a form that does not depend on the format. Callers either fill it with
 * setters before a maker such as GMSealInfo reads it, or build it from an ISealParser after
 * parsing. Names are plain strings here and become X.500 names only when a seal is made, and the
 * picture and certificates travel as Base64 strings. sealMakerCert has no setter, so only the
 * parser constructor sets it.
 */
package com.quasadex.seseal;

import java.util.Date;

import org2.bouncycastle.util.encoders.Base64;

/**
 * 印章信息: the format-neutral data of one seal, what the makers read and the parsers give.
 */
public class SealInfo {
	private int version;
	private String algorithmIdentifier;
	private String sealSerialNumber;
	private int sealVersion;
	/**
	 * GMSealInfo writes this value plus one. SealX500NameUtil adds the organisation to the user
	 * name when it equals HSConstant.SEAL_USER_TYPE_1.
	 */
	private int sealType;
	private String sealIdentifier;
	private String sealName;
	private String sealUser;
	private String sealHolder;
	private String sealHolderPhone;
	private String sealHolderId;
	private int certBindingType;
	private String certBindingName;
	private Date issuerTime;
	/**
	 * Picture size, which the GM picture structure records in millimetres.
	 */
	private int width;
	private int height;
	private String pictureType;
	/**
	 * Picture bytes as Base64: GMSealInfo decodes them, and the parser constructor encodes
	 * getSealPic into this form.
	 */
	private String picture;
	/**
	 * Start and end of validity, copied from getSealStartTime and getSealExpiryTime; GMSealInfo
	 * writes both as UTCTime.
	 */
	private Date beginDate;
	private Date endDate;
	/**
	 * Signer's certificate as Base64 DER. GMSealInfo puts it in the certificate list and takes the
	 * fallback names and the binding from it.
	 */
	private String cert;
	private String sealMakerCert;
	/**
	 * Issuer as an X.500 name string. When it is set, GMSealInfo parses it with X500Principal, so
	 * it must be in a form that class accepts; when it is null, the seal maker's certificate
	 * supplies the issuer.
	 */
	private String sealIssuer;

	public SealInfo() {
	}

	/**
	 * Copies a parsed seal. Holder and user are read back from the names SealX500NameUtil builds:
	 * CN the name, GIVENNAME the holder's id, telephoneNumber the holder's phone.
	 */
	public SealInfo(ISealParser parser) {
		version = parser.getVersion();
		algorithmIdentifier = parser.getSignatureAlgorithm();
		sealSerialNumber = parser.getSerialNumber();
		sealVersion = parser.getSealVersion();
		sealType = parser.getSealType();
		sealIdentifier = parser.getSealIdentifier();
		sealName = parser.getSealName();
		DN user = parser.getSealUser();
		// A missing user or holder leaves its fields null rather than failing.
		if (user != null) {
			sealUser = user.getCN();
		}
		DN holder = parser.getSealHolder();
		if (holder != null) {
			sealHolder = holder.getCN();
			sealHolderPhone = holder.getPhone();
			sealHolderId = holder.getG();
		}
		DN issuer = parser.getSealIssuer();
		// The issuer keeps the whole name through DN.toString, not only its CN.
		if (issuer != null) {
			sealIssuer = issuer.toString();
		}
		certBindingType = parser.getCertBindingType();
		certBindingName = parser.getCertBindingName();
		issuerTime = parser.getIssuerTime();
		width = parser.getSealPicWidth();
		height = parser.getSealPicHeight();
		pictureType = parser.getSealPicType();
		byte[] pic = parser.getSealPic();
		// A seal without picture bytes leaves picture null.
		if (pic != null) {
			picture = new String(Base64.encode(pic));
		}
		beginDate = parser.getSealStartTime();
		endDate = parser.getSealExpiryTime();
		cert = parser.getCert();
		sealMakerCert = parser.getSealMakerCert();
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getAlgorithmIdentifier() {
		return algorithmIdentifier;
	}

	public void setAlgorithmIdentifier(String algorithmIdentifier) {
		this.algorithmIdentifier = algorithmIdentifier;
	}

	public String getSealSerialNumber() {
		return sealSerialNumber;
	}

	public void setSealSerialNumber(String sealSerialNumber) {
		this.sealSerialNumber = sealSerialNumber;
	}

	public int getSealVersion() {
		return sealVersion;
	}

	public void setSealVersion(int sealVersion) {
		this.sealVersion = sealVersion;
	}

	public int getSealType() {
		return sealType;
	}

	public void setSealType(int sealType) {
		this.sealType = sealType;
	}

	public String getSealIdentifier() {
		return sealIdentifier;
	}

	public void setSealIdentifier(String sealIdentifier) {
		this.sealIdentifier = sealIdentifier;
	}

	public String getSealName() {
		return sealName;
	}

	public void setSealName(String sealName) {
		this.sealName = sealName;
	}

	public String getSealUser() {
		return sealUser;
	}

	public void setSealUser(String sealUser) {
		this.sealUser = sealUser;
	}

	public String getSealHolder() {
		return sealHolder;
	}

	public void setSealHolder(String sealHolder) {
		this.sealHolder = sealHolder;
	}

	public String getSealHolderPhone() {
		return sealHolderPhone;
	}

	public void setSealHolderPhone(String sealHolderPhone) {
		this.sealHolderPhone = sealHolderPhone;
	}

	public String getSealHolderId() {
		return sealHolderId;
	}

	public void setSealHolderId(String sealHolderId) {
		this.sealHolderId = sealHolderId;
	}

	public int getCertBindingType() {
		return certBindingType;
	}

	public void setCertBindingType(int certBindingType) {
		this.certBindingType = certBindingType;
	}

	public String getCertBindingName() {
		return certBindingName;
	}

	public void setCertBindingName(String certBindingName) {
		this.certBindingName = certBindingName;
	}

	public Date getIssuerTime() {
		return issuerTime;
	}

	public void setIssuerTime(Date issuerTime) {
		this.issuerTime = issuerTime;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getPictureType() {
		return pictureType;
	}

	public void setPictureType(String pictureType) {
		this.pictureType = pictureType;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getSealMakerCert() {
		return sealMakerCert;
	}

	public String getSealIssuer() {
		return sealIssuer;
	}

	public void setSealIssuer(String sealIssuer) {
		this.sealIssuer = sealIssuer;
	}
}
