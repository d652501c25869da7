/*
 * A password-change answer has the same key, certCN and password fields, which are read through
 * the inherited read.
 */
package com.quasadex.base.server.response;

import org.json.JSONObject;

public class ModifyPasswordResponse extends GetKeyResponse {

	public static ModifyPasswordResponse parse(JSONObject json) {
		ModifyPasswordResponse response = new ModifyPasswordResponse();
		response.read(json);
		return response;
	}
}
