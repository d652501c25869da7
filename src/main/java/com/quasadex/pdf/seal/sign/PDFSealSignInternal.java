/*
 * Plain holder with public fields; both arrays are null until assigned.
 */
package com.quasadex.pdf.seal.sign;

/**
 * 插入签章图片的结果：签名域的ByteRange及其覆盖内容的摘要(SHA-1)
 */
public class PDFSealSignInternal {
	public byte[] mDigest;
	public int[] mByteRange;
}
