/*
 * Immutable pair of a seal serial number and its status string, built by
 * GetSealListResponse.parse.
 */
package com.quasadex.base.server.response;

/**
 * 印章列表项：印章序列号及状态(1 使用中，2 停用，3 吊销)
 */
public class SealListInfo {

	private String sealSN;
	private String sealStatus;

	public SealListInfo(String sealSN, String sealStatus) {
		this.sealSN = sealSN;
		this.sealStatus = sealStatus;
	}

	public String getSealSN() {
		return sealSN;
	}

	public String getSealStatus() {
		return sealStatus;
	}
}
