package com.quasadex.pdf.seal;

/**
 * PDF阅读器事件监听器
 */
public interface IPDFViewListener {
	/** 页移动完成 */
	public void onPDFDocPageMoveProgress(int page, int pageCount);
	/** 点击文档主区域 */
	public void onPDFTapDocMainArea();
	/** 点击签章区域 */
	public void onPDFTapSignatureArea();
	/** 文档移动 */
	public void onPDFDocMotion();
	/** 长按文档 */
	public void onPDFDocLongPress(int x, int y);
	/** 签章菜单：验证 */
	public void onPDFMenuClickVerifySignature(IPDFSignature signature);
	/** 签章菜单：撤销 */
	public void onPDFMenuClickDeleteSignature(IPDFSignature signature);
}
