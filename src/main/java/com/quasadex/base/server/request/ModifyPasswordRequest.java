/*
 * GET parameters cert, oldPass and newPass, set by the constructor in that order and URL-encoded
 * by getParam.
 */
package com.quasadex.base.server.request;

public class ModifyPasswordRequest extends UrlParam {

	/**
	 * @param cert 证书Base64
	 * @param oldPass 原密码(AES加密)
	 * @param newPass 新密码(AES加密)
	 */
	public ModifyPasswordRequest(String cert, String oldPass, String newPass) {
		put("cert", cert);
		put("oldPass", oldPass);
		put("newPass", newPass);
	}
}
