/*
 * Holds a seal's properties, read once from its Base64 data by the parser that SESealParseFactory
 * picks, plus an optional bound certificate; the getters only return the stored values. The
 * no-argument constructor gives an unreadable seal: name and holder stay "", sizes are 0 and every
 * object field is null, so callers must expect null dates, picture and data.
 */
package com.quasadex.pdf.seal.global;

import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SESealParseFactory;

import java.util.Date;

/**
 * 电子印章
 */
public class PDFSeal implements IPDFSeal {
	private String mSealBase64;
	private int mFormatType;
	private String mName = "";
	private String mHolder = "";
	/** 印章图片大小(毫米) */
	private int mWidth;
	private int mHeight;
	private Date mValidDateBegin;
	private Date mValidDateEnd;
	private byte[] mPictureData;
	private String mSerialNumber;
	private PDFCert mBindingCert;

	/** 无法读取的印章 */
	public PDFSeal() {
	}

	/**
	 * @param sealBase64 印章数据(TX或GM格式)
	 * @param bindingCert 印章绑定的证书，可为null
	 */
	public PDFSeal(String sealBase64, PDFCert bindingCert) throws Exception {
		// Any parse failure throws from here before a field is set, so no half-filled seal is ever
		// built.
		ISealParser parser = SESealParseFactory.getInstance(sealBase64);
		mSealBase64 = sealBase64;
		mFormatType = parser.getSealFormatType();
		mName = parser.getSealName();
		// Only the holder's CN is kept, not the full name.
		mHolder = parser.getSealHolder().getCN();
		mWidth = parser.getSealPicWidth();
		mHeight = parser.getSealPicHeight();
		mValidDateBegin = parser.getSealStartTime();
		mValidDateEnd = parser.getSealExpiryTime();
		mPictureData = parser.getSealPic();
		mSerialNumber = parser.getSerialNumber();
		mBindingCert = bindingCert;
	}

	@Override
	public String getName() {
		return mName;
	}

	/** 持有人 */
	public String getHolder() {
		return mHolder;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	@Override
	public IPDFCert getBindingCert() throws PDFException {
		return mBindingCert;
	}

	@Override
	public String getSealBase64() {
		return mSealBase64;
	}

	@Override
	public int getFormatType() {
		return mFormatType;
	}

	@Override
	public Date getValidDateBegin() {
		return mValidDateBegin;
	}

	@Override
	public Date getValidDateEnd() {
		return mValidDateEnd;
	}

	@Override
	public byte[] getPictureData() {
		return mPictureData;
	}

	@Override
	public String getSerialNumber() {
		return mSerialNumber;
	}
}
