/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the password of a device could not be changed.
 */
package com.hebca.crypto.exception;

public class SetPasswordException extends CryptoException {

    public SetPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
