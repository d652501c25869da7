/*
 * A checked exception for a failed seal or signature check, so every caller of a verify method
 * must catch or declare it.
 */
package com.quasadex.seseal.verify;

/**
 * 验证失败. Callers pass the error code of HSConstant (e.g. HSR_SEAL_FALSIFIED_CODE); only the
 * message is read.
 */
public class VerifyException extends Exception {

	public VerifyException(int code, String msg) {
		super(msg);
	}
}
