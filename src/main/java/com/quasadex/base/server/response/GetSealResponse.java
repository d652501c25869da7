/*
 * Holds the sealInfo string of a JSON answer, which is empty when the field is missing.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetSealResponse {

	private String sealInfo;

	public static GetSealResponse parse(JSONObject json) {
		GetSealResponse response = new GetSealResponse();
		response.sealInfo = json.optString("sealInfo");
		return response;
	}

	public String getSealInfo() {
		return sealInfo;
	}
}
