/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * signing with a device key failed.
 */
package com.hebca.crypto.exception;

public class SignException extends CryptoException {

    public SignException(String message, Throwable cause) {
        super(message, cause);
    }
}
