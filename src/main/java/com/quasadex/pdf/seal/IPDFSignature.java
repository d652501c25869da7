/*
 * Read-only view of one signature in an open PDF. It is located by page and by index within that
 * page, and it exposes its type, certificate, seal, verification result and place in the
 * document's signing order.
 */
package com.quasadex.pdf.seal;

/**
 * PDF文档中的一个签章/签批
 */
public interface IPDFSignature {

	/**
	 * 验证状态：mStatus 0 未验证，1 有效，2 无效，3 未识别；mMessage 验证结果说明
	 */
	public static class VerifyStatus {
		public int mStatus;
		public String mMessage;
	}

	public void verifySignature();
	public int getPage();
	/** 在所在页中的序号 */
	public int getIndex();
	/** 0 签名签章，1 手写签名，2 文字签批 */
	public int getAuthType();
	/** 签名证书 */
	public IPDFCert getPDFCert();
	public VerifyStatus getVerifyStatus();
	/** 签章使用的印章 */
	public IPDFSeal getPDFSeal();
	/** 是否文档中最后一个签名(只有最后一个可撤销) */
	public boolean isLast();
	/** 在文档全部签名中的次序，从0开始 */
	public int getSequence();
}
