/*
 * parse ignores its JSON argument and returns an instance with no fields.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class VerifySealDetailResponse {

	public static VerifySealDetailResponse parse(JSONObject json) {
		return new VerifySealDetailResponse();
	}
}
