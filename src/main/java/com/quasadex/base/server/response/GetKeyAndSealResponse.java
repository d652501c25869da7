/*
 * Adds the seal field to the key answer: parse fills the inherited key, certCN and password
 * through read, then reads seal, which is empty when the field is missing.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetKeyAndSealResponse extends GetKeyResponse {

	private String seal;

	public static GetKeyAndSealResponse parse(JSONObject json) {
		GetKeyAndSealResponse response = new GetKeyAndSealResponse();
		response.read(json);
		response.seal = json.optString("seal");
		return response;
	}

	public String getSeal() {
		return seal;
	}
}
