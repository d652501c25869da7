/*
 * Settings shared across the SDK: the edition, options loaded from the server such as the end-date
 * check, public-device certificate values, and the pen color and width for handwriting.
 */
package com.quasadex.pdf.seal;

/**
 * SDK全局设置
 */
public interface IPDFConfig {
	/** 印章版本：1 单机版，2 服务器版 */
	public int getSealEdition();
	/** 加载签章服务器配置 */
	public void loadServerConfig() throws Exception;
	/** 盖章时是否检查印章截止日期 */
	public boolean isVerifySealEndDate();
	/** 公共设备上的公共证书标识(CN或GIVENNAME) */
	public String getPublicCertUnique();
	/** 是否公共设备 */
	public boolean isPublicEquipment();
	/** 公共证书口令 */
	public String getPublicPassword();
	/** 手写签批可选颜色 */
	public int[] getSignUseableColor();
	public int getSignColor();
	public void setSignColor(int color);
	/**
	 * Pen width; the default implementation returns 50 until a width is stored.
	 */
	public int getSignWidth();
	public void setSignWidth(int width);
}
