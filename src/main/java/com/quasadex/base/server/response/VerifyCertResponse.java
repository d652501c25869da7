package com.quasadex.base.server.response;

import org.json.JSONObject;

public class VerifyCertResponse {

	private String code;
	private String msg;

	public static VerifyCertResponse parse(JSONObject json) {
		VerifyCertResponse response = new VerifyCertResponse();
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
