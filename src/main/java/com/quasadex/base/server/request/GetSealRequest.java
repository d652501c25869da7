/*
 * GET request whose query string carries only the sealSN parameter.
 */
package com.quasadex.base.server.request;

public class GetSealRequest extends UrlParam {

	public void setSealSN(String sealSN) {
		put("sealSN", sealSN);
	}
}
