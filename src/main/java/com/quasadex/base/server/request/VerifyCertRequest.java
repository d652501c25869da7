package com.quasadex.base.server.request;

public class VerifyCertRequest extends JsonParam {

	public void setCert(String cert) {
		put("cert", cert);
	}

	public void setTime(String time) {
		put("time", time);
	}
}
