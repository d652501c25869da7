/*
 * Encrypts the whole input in one AES call. The key string's UTF-8 bytes are the key, and they
 * must number 16, 24 or 32, or init throws.
 */
package com.quasadex.seseal;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密 of verification results: the key's UTF-8 bytes are the AES key (16 bytes for AES-128),
 * ECB mode with PKCS#5 padding.
 */
public class AesUtils {
	public static byte[] encrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher.doFinal(data);
	}
}
