/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a certificate could not be read or is missing.
 */
package com.hebca.crypto.exception;

public class CertException extends CryptoException {

    public CertException(String message) {
        super(message);
    }

    public CertException(String message, Throwable cause) {
        super(message, cause);
    }
}
