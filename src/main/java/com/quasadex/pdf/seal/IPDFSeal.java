/*
 * Read-only view of a seal: its name, bound certificate, Base64 data and format, validity range,
 * picture bytes and serial number.
 */
package com.quasadex.pdf.seal;

import java.util.Date;

/**
 * 可用于盖章的电子印章
 */
public interface IPDFSeal {
	public String getName();
	/** 印章绑定的证书 */
	public IPDFCert getBindingCert() throws PDFException;
	public String getSealBase64();
	/** 印章数据格式：0 TX，1 GM */
	public int getFormatType();
	public Date getValidDateBegin();
	public Date getValidDateEnd();
	public byte[] getPictureData();
	public String getSerialNumber();
}
