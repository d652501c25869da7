/*
 * A pluggable seal check. Callers first ask needVerify with the seal and page numbers, and call
 * verify only when it returns true. Failure is reported by throwing VerifyException.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.verify.VerifyException;

/**
 * 印章验证项: one check of a seal, made only when needVerify says so.
 */
public interface ISealVerifyItem {
	boolean needVerify(ISealParser seal, int[] pagenum);

	/**
	 * @param source    签名原文 (ISealParser.getTBSign)
	 * @param sign      签名值 (ISealParser.getSignedData)
	 * @param cert      验签证书 (Base64)
	 * @param algorithm 签名算法名称
	 */
	void verify(byte[] source, byte[] sign, String cert, String algorithm) throws VerifyException;
}
