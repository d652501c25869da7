/*
 * Makes a seal from SealInfo, signed through IDoSign, as Base64 text or DER bytes, and parses
 * either form back into a SealInfo.
 */
package com.quasadex.seseal;

/**
 * 印章制作与解析接口, one implementation per seal data type (HSConstant.SEAL_DATA_TYPE_*).
 */
public interface ISESealUtil {
	String SESealToBase64(SealInfo seal, IDoSign handler) throws Exception;

	byte[] SESealToBinary(SealInfo seal, IDoSign handler) throws Exception;

	SealInfo parseSeal(String seal);

	SealInfo parseSeal(byte[] seal);
}
