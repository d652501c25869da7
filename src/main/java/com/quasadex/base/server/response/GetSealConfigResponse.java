/*
 * Reads verifySealEndDate as a string; PDFConfig compares it with "1", so a missing field reads as
 * empty and turns the check off.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetSealConfigResponse {

	/** "1" 检查印章截止日期 */
	private String verifySealEndDate;

	public static GetSealConfigResponse parse(JSONObject json) {
		GetSealConfigResponse response = new GetSealConfigResponse();
		response.verifySealEndDate = json.optString("verifySealEndDate");
		return response;
	}

	public String getVerifySealEndDate() {
		return verifySealEndDate;
	}
}
