/*
 * Encrypts a string with DES and returns the result as Base64 text.
 */
package com.velvato.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密，用于请求中的timestamp（密钥为ConfigUtil.mobileCode）
 */
public class AndroidDes {

	/**
	 * DES/ECB/PKCS5Padding 加密，结果为Base64文本
	 * @param data 明文
	 * @param key 8字节密钥
	 */
	public static String encryptDES(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
		// Padding rounds up to 8-byte blocks: a 13-digit millisecond timestamp becomes 16 bytes,
		// which Base64 renders as 24 characters with no line breaks.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
