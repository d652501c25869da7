package com.quasadex.base.server;

/**
 * 印章服务器响应无法解析（1 响应状态错误，2 解析JSON数据失败）
 */
public class ServerResponseException extends Exception {

	private int code;

	public ServerResponseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
