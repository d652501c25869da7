/*
 * Builds a URL query string from name/value pairs kept in insertion order.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET请求参数，getParam返回附加在地址后的查询串
 */
public abstract class UrlParam {

	private Map<String, String> params = new LinkedHashMap<String, String>();

	protected void put(String name, String value) {
		params.put(name, value);
	}

	public String getParam() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// The first pair is prefixed with '?' and later pairs with '&', and with no pairs the
			// result is empty; for example code="a b" and device="x" give ?code=a+b&device=x.
			query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append("=");
			// A null value still writes the name, as "name=".
			if (param.getValue() != null) {
				query.append(URLEncoder.encode(param.getValue(), "utf-8"));
			}
		}
		return query.toString();
	}
}
