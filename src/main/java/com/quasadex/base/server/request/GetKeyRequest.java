/*
 * GET parameters code and device, added to the query string in the order they are first set.
 */
package com.quasadex.base.server.request;

public class GetKeyRequest extends UrlParam {

	public void setCode(String code) {
		put("code", code);
	}

	public void setDevice(String device) {
		put("device", device);
	}
}
