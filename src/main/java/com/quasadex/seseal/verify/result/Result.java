/*
 * Immutable outcome code with its message; the no-argument constructor gives success with a null
 * message.
 */
package com.quasadex.seseal.verify.result;

/**
 * 验证结果: result 0 is success, otherwise an HSConstant error code with its message.
 */
public class Result {
	private int result;
	private String msg;

	public Result() {
		this(0, null);
	}

	public Result(int result, String msg) {
		this.result = result;
		this.msg = msg;
	}

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
