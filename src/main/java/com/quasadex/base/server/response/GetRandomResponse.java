/*
 * Holds the randomString field of a JSON answer; it is read with optString, so a missing field
 * gives an empty string.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetRandomResponse {

	private String randomString;

	public static GetRandomResponse parse(JSONObject json) {
		GetRandomResponse response = new GetRandomResponse();
		response.randomString = json.optString("randomString");
		return response;
	}

	public String getRandomString() {
		return randomString;
	}
}
