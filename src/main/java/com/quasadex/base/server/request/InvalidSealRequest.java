/*
 * GET parameters sealSN, cert and signature; getParam URL-encodes each value, so the Base64
 * characters '+' and '/' arrive intact.
 */
package com.quasadex.base.server.request;

public class InvalidSealRequest extends UrlParam {

	public void setSealSN(String sealSN) {
		put("sealSN", sealSN);
	}

	public void setCert(String cert) {
		put("cert", cert);
	}

	public void setSignature(String signature) {
		put("signature", signature);
	}
}
