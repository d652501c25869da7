/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a certificate's signature does not verify with the issuer key.
 */
package com.hebca.pki;

public class CertChainVerifyException extends Exception {

    public CertChainVerifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
