/*
 * Mutable holder for one fingerprint capture, filled through setters: the bitmap, the template as
 * hex text, the raw image and template bytes, and a quality value. Only the template bytes and the
 * quality have getters.
 */
package com.quasadex.pdf.fingerprint;

import android.graphics.Bitmap;

/**
 * 一次采集的指纹
 */
public class FingerPrint {
	private Bitmap fpImg;
	/** 模板的16进制串 */
	private String fpVal;
	private byte[] img;
	private byte[] template;
	private int quality;

	public void setFpImg(Bitmap fpImg) {
		this.fpImg = fpImg;
	}

	public void setFpVal(String fpVal) {
		this.fpVal = fpVal;
	}

	public void setImg(byte[] img) {
		this.img = img;
	}

	public byte[] getTemplate() {
		return template;
	}

	public void setTemplate(byte[] template) {
		this.template = template;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
