/*
 * Encodes a Signature, signed through IDoSign, as Base64 or as bytes, and parses Base64 back into
 * a Signature.
 */
package com.quasadex.seseal;

/**
 * 签章结果编码与解析接口.
 */
public interface ISESignatureUtil {
	String SESignatureToBase64(Signature signature, IDoSign doSign) throws Exception;

	Signature parseSignature(String base64);

	byte[] SESignatureToBytes(Signature signature, IDoSign doSign) throws Exception;
}
