/*
 * GET parameters code and deviceID, added to the query string in the order they are first set.
 */
package com.quasadex.base.server.request;

public class GetKeyAndSealRequest extends UrlParam {

	public void setCode(String code) {
		put("code", code);
	}

	public void setDeviceID(String deviceID) {
		put("deviceID", deviceID);
	}
}
