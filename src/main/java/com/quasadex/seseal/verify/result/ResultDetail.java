/*
 * Immutable outcome of one verification item. The single-argument constructor records that item as
 * passed, with result 0 and a null message.
 */
package com.quasadex.seseal.verify.result;

/**
 * 单项验证结果: type is the item's HSConstant.VT_* bit, result 0 success or an error code.
 */
public class ResultDetail {
	private int type;
	private int result;
	private String msg;

	public ResultDetail(int type) {
		this(type, 0, null);
	}

	public ResultDetail(int type, int result, String msg) {
		this.type = type;
		this.result = result;
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
