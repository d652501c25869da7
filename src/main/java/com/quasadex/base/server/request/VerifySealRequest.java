/*
 * POST body with seal, type and time, written as a JSON object in the order they are first set.
 */
package com.quasadex.base.server.request;

public class VerifySealRequest extends JsonParam {

	public void setSeal(String seal) {
		put("seal", seal);
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setTime(String time) {
		put("time", time);
	}
}
