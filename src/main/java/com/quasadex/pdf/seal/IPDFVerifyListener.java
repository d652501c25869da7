/*
 * Callbacks around verification: one before it starts and one when it finishes, with no result
 * passed.
 */
package com.quasadex.pdf.seal;

/**
 * 签名验证事件监听器
 */
public interface IPDFVerifyListener {
	public void onVerifyPre();
	public void onVerifyFinish();
}
