package com.quasadex.base.server.response;

import org.json.JSONObject;

public class VerifySealDetailResponse {

	private String code;
	private String msg;

	public static VerifySealDetailResponse parse(JSONObject json) {
		VerifySealDetailResponse response = new VerifySealDetailResponse();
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
