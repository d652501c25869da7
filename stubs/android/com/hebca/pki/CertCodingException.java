/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the certificate text is not valid Base64.
 */
package com.hebca.pki;

public class CertCodingException extends Exception {

    public CertCodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
