/*
 * Turns bytes into Base64 text using the library encoder and the platform default charset.
 */
package com.quasadex.seseal.tx.seal.written;

/**
 * Base64编码, as text.
 */
public class Base64 {
	public static String encodeBase64(byte[] data) {
		return new String(org2.bouncycastle.util.encoders.Base64.encode(data));
	}
}
