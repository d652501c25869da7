package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetKeyAndSealResponse {

	private String key;
	private String certCN;
	private String password;
	private String seal;

	public static GetKeyAndSealResponse parse(JSONObject json) {
		GetKeyAndSealResponse response = new GetKeyAndSealResponse();
		response.key = json.optString("key");
		response.certCN = json.optString("certCN");
		response.password = json.optString("password");
		response.seal = json.optString("seal");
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

	public String getSeal() {
		return seal;
	}
}
