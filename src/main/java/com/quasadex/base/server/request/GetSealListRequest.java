/*
 * GET request whose query string carries only the certId parameter.
 */
package com.quasadex.base.server.request;

public class GetSealListRequest extends UrlParam {

	public void setCertId(String certId) {
		put("certId", certId);
	}
}
