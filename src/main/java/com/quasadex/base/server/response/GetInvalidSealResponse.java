/*
 * Reads code and message from a JSON answer with optString, so a missing field becomes an empty
 * string rather than null.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetInvalidSealResponse {

	private String code;
	private String message;

	public static GetInvalidSealResponse parse(JSONObject json) {
		GetInvalidSealResponse response = new GetInvalidSealResponse();
		response.code = json.optString("code");
		response.message = json.optString("message");
		return response;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
