/*
 * Encrypts UTF-8 text to Base64 ciphertext and decrypts it back. Both public methods get a fresh
 * AES cipher from getCipher, which is keyed with the UTF-8 bytes of the key string. Any failure,
 * such as a bad key length, bad Base64 or bad padding, is rethrown as IllegalArgumentException
 * with the cause kept.
 */
package com.quasadex.base;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org2.bouncycastle.util.encoders.Base64;

/**
 * AES加解密（AES/ECB/PKCS5Padding，密文为Base64编码）
 */
public class AesUtils {

	/**
	 * 加密
	 * 
	 * @param content 明文
	 * @param key 16字节密钥
	 * @return Base64编码的密文
	 */
	public static String encrypttoStr(String content, String key) {
		try {
			return new String(Base64.encode(getCipher(Cipher.ENCRYPT_MODE, key)
					.doFinal(content.getBytes("utf-8"))));
		} catch (Exception e) {
			throw new IllegalArgumentException("加密失败", e);
		}
	}

	/**
	 * 解密
	 * 
	 * @param content Base64编码的密文
	 * @param key 16字节密钥
	 * @return 明文
	 */
	public static String decrypttoStr(String content, String key) {
		try {
			return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(
					Base64.decode(content)), "utf-8");
		} catch (Exception e) {
			throw new IllegalArgumentException("解密失败", e);
		}
	}

	/**
	 * A new Cipher is built on every call, so the static methods share no cipher state between
	 * threads.
	 */
	private static Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
		return cipher;
	}
}
