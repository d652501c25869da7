/*
 * Reads code and msg from a JSON answer; this answer uses the key msg rather than message, and
 * missing fields read as empty strings.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class VerifySealResponse {

	private String code;
	private String msg;

	public static VerifySealResponse parse(JSONObject json) {
		VerifySealResponse response = new VerifySealResponse();
		response.code = json.optString("code");
		response.msg = json.optString("msg");
		return response;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
