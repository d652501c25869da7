/*
 * Wraps the IOException from a failed network request and keeps it as the cause.
 */
package com.quasadex.base.server;

/**
 * 与印章服务器通讯失败（网络异常）
 */
public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super("连接印章服务器失败", cause);
	}
}
