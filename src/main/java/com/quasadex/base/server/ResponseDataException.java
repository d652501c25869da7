/*
 * Carries the message text the server returned with a failed HttpHandler answer.
 */
package com.quasadex.base.server;

/**
 * 印章服务器返回错误信息
 */
public class ResponseDataException extends Exception {

	public ResponseDataException(String message) {
		super(message);
	}
}
