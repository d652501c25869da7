/*
 * Callbacks for undoing a signature: one before the work starts, then either success or failure
 * with the error.
 */
package com.quasadex.pdf.seal;

/**
 * 撤销签章/签批事件监听器
 */
public interface IPDFDeleteListener {
	public void onDeletePre();
	public void onDeleteSuccess();
	public void onDeleteFailed(PDFException e);
}
