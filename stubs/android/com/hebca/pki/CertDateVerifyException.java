/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a certificate is not valid at the date checked.
 */
package com.hebca.pki;

public class CertDateVerifyException extends Exception {

    public CertDateVerifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
