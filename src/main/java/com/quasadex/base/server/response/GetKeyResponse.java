package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetKeyResponse {

	private String key;
	private String certCN;
	private String password;

	public static GetKeyResponse parse(JSONObject json) {
		GetKeyResponse response = new GetKeyResponse();
		response.key = json.optString("key");
		response.certCN = json.optString("certCN");
		response.password = json.optString("password");
		return response;
	}

	public String getKey() {
		return key;
	}

	public String getCertCN() {
		return certCN;
	}

	public String getPassword() {
		return password;
	}
}
