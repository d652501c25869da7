package com.quasadex.base.server.response;

import org.json.JSONObject;

public class GetSealConfigResponse {

	public static GetSealConfigResponse parse(JSONObject json) {
		GetSealConfigResponse response = new GetSealConfigResponse();
		return response;
	}
}
