/*
 * POST body carrying a signing certificate and a signature, sent as a JSON object.
 */
package com.quasadex.base.server.request;

public class LoginRequest extends JsonParam {

	public void setSignCert(String signCert) {
		put("signCert", signCert);
	}

	public void setSignature(String signature) {
		put("signature", signature);
	}
}
