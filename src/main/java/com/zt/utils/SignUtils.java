/*
 * Turns a set of request fields into a canonical string and signs it with a keyed HMAC-SHA256. A
 * receiver holding the same key can rebuild the same string and compare signatures.
 */
package com.zt.utils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request fields for the e-SSC platform.
 */
public class SignUtils {

    /**
     * The fields are joined as key=value pairs with '&', in the map's (sorted) key order, and the
     * result is signed with HMAC-SHA256 under the client key. The signature is lower-case hex.
     */
    public static String sign(TreeMap<String, String> params, String key) {
        // Example: a TreeMap holding b=2 and a=1 iterates as a then b, giving a=1&b=2. Values are
        // not URL-encoded, and a null value is appended as the text null.
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Key and content are both encoded as UTF-8, so fields with non-ASCII text give the
            // same signature only if the receiver also uses UTF-8.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so every byte gives exactly
                // two hex digits, e.g. byte -1 gives ff. The 32-byte digest therefore yields 64
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any checked crypto exception is wrapped in an unchecked one, so callers need no try
            // block.
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }
}
