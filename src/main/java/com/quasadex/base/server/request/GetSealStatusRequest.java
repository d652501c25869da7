/*
 * GET parameters sealSN and time, in the order they are first set.
 */
package com.quasadex.base.server.request;

public class GetSealStatusRequest extends UrlParam {

	public void setSealSN(String sealSN) {
		put("sealSN", sealSN);
	}

	public void setTime(String time) {
		put("time", time);
	}
}
