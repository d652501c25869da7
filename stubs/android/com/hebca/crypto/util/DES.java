/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * reversible DES encryption of the device password the app keeps in its preferences.
 */
package com.hebca.crypto.util;

import com.hebca.crypto.exception.CryptoException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org2.bouncycastle.util.encoders.Base64;

public final class DES {

    private static final byte[] KEY = {0x68, 0x65, 0x62, 0x73, 0x69, 0x2e, 0x70, 0x77};

    private DES() {
    }

    public static String encrypt(String text) throws CryptoException {
        return Base64.toBase64String(run(Cipher.ENCRYPT_MODE, utf8(text)));
    }

    public static String decrypt(String text) throws CryptoException {
        try {
            return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text)), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new CryptoException("解密失败", e);
        }
    }

    private static byte[] utf8(String text) throws CryptoException {
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new CryptoException("加密失败", e);
        }
    }

    private static byte[] run(int mode, byte[] data) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(mode == Cipher.ENCRYPT_MODE ? "加密失败" : "解密失败", e);
        }
    }
}
