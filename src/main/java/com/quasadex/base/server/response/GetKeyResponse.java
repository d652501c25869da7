/*
 * Reads key, certCN and password from a JSON object. parse creates an instance and calls read,
 * which the subclasses reuse so every key answer is read the same way. Missing fields become empty
 * strings.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetKeyResponse {

	private String key;
	private String certCN;
	private String password;

	public static GetKeyResponse parse(JSONObject json) {
		GetKeyResponse response = new GetKeyResponse();
		response.read(json);
		return response;
	}

	/** The key, its certificate name and its password, as every key answer carries them. */
	protected void read(JSONObject json) {
		key = json.optString("key");
		certCN = json.optString("certCN");
		password = json.optString("password");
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
