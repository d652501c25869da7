/*
 * parse ignores its JSON argument and returns an instance with no fields.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class VerifyCertResponse {

	public static VerifyCertResponse parse(JSONObject json) {
		return new VerifyCertResponse();
	}
}
