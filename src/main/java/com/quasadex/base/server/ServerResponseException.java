/*
 * Raised by HttpHandler for a bad status or a body that is not JSON; the code argument is not
 * stored.
 */
package com.quasadex.base.server;

/**
 * 印章服务器响应无法解析（1 响应状态错误，2 解析JSON数据失败）; only the message is read.
 */
public class ServerResponseException extends Exception {

	public ServerResponseException(int code, String message) {
		super(message);
	}
}
