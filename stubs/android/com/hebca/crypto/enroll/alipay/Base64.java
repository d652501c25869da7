/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * Base64 text of bytes (the relocated BouncyCastle does the work).
 */
package com.hebca.crypto.enroll.alipay;

public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return org2.bouncycastle.util.encoders.Base64.toBase64String(data);
    }
}
