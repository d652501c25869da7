/*
 * Turns a JSON array of objects into a list of SealListInfo, one per element in array order, each
 * holding sealSN and sealStatus. An empty array gives an empty list.
 */
package com.quasadex.base.server.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSealListResponse {

	private List<SealListInfo> sealList = new ArrayList<SealListInfo>();

	public static GetSealListResponse parse(JSONArray json) {
		GetSealListResponse response = new GetSealListResponse();
		for (int i = 0; i < json.length(); i++) {
			// Each element must be a JSON object, because optJSONObject returns null for any other
			// element.
			JSONObject item = json.optJSONObject(i);
			response.sealList.add(new SealListInfo(item.optString("sealSN"),
					item.optString("sealStatus")));
		}
		return response;
	}

	public List<SealListInfo> getSealList() {
		return sealList;
	}
}
