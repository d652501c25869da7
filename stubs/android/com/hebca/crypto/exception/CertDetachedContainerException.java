/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a certificate that belongs to no key container.
 */
package com.hebca.crypto.exception;

public class CertDetachedContainerException extends CryptoException {

    public CertDetachedContainerException(String message) {
        super(message);
    }
}
