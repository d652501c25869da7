package com.quasadex.seseal.verify;

/**
 * 验证失败, with the error code of HSConstant (e.g. HSR_SEAL_FALSIFIED_CODE).
 */
public class VerifyException extends Exception {
	private int code;

	public VerifyException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
