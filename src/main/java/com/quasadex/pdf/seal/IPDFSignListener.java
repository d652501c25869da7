/*
 * Callbacks for signing: one before the work starts, then either success or failure with the
 * error.
 */
package com.quasadex.pdf.seal;

/**
 * 签章/签批事件监听器
 */
public interface IPDFSignListener {
	public void onSignPre();
	public void onSignSuccess();
	public void onSignFailed(PDFException e);
}
