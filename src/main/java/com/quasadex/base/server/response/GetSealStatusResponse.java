/*
 * Holds the status string of a JSON answer, which is empty when the field is missing.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetSealStatusResponse {

	private String status;

	public static GetSealStatusResponse parse(JSONObject json) {
		GetSealStatusResponse response = new GetSealStatusResponse();
		response.status = json.optString("status");
		return response;
	}

	public String getStatus() {
		return status;
	}
}
