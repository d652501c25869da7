/*
 * Collects name/value pairs in insertion order and turns them into one flat JSON object, which
 * HttpHandler.doPost sends as the request body.
 */
package com.quasadex.base.server.request;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST请求参数，以JSON发送
 */
public abstract class JsonParam {

	/**
	 * Setting the same name twice keeps its first position and its last value.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	protected void put(String name, String value) {
		params.put(name, value);
	}

	public String getJson() {
		return new JSONObject(params).toString();
	}
}
