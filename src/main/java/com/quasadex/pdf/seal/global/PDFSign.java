/*
 * Mutable record of a handwritten signature or text annotation, filled through setters;
 * SealMaker.getSign sets every field for a handwritten one. Only the type, certificate, size and
 * picture have getters here.
 */
package com.quasadex.pdf.seal.global;

import com.quasadex.pdf.seal.IPDFCert;

/**
 * 外部签批信息(手写签名、文字签批)
 */
public class PDFSign {
	private int mVersion;
	/** 1 手写签名，2 文字签批 */
	private int mAuthType;
	/**
	 * Set only to true; nothing here clears it.
	 */
	private boolean mHaveAutograph;
	/**
	 * getCert hands this out as an IPDFCert, so callers see only the interface.
	 */
	private PDFCert mCert;
	private String mCertName;
	/** 签批图片大小(毫米) */
	private int mWidth;
	private int mHeight;
	private String mPictureType;
	/** 签批图片(Base64) */
	private String mPicture;

	public void setVersion(int version) {
		mVersion = version;
	}

	public int getAuthType() {
		return mAuthType;
	}

	public void setAuthType(int authType) {
		mAuthType = authType;
	}

	/** 含有手写笔迹 */
	public void setHaveAutograph() {
		mHaveAutograph = true;
	}

	public IPDFCert getCert() {
		return mCert;
	}

	public void setCert(PDFCert cert) {
		mCert = cert;
	}

	public void setCertName(String certName) {
		mCertName = certName;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setPictureType(String pictureType) {
		mPictureType = pictureType;
	}

	public String getPicture() {
		return mPicture;
	}

	public void setPicture(String picture) {
		mPicture = picture;
	}
}
