/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a device could not be logged in (wrong password, locked, cancelled).
 */
package com.hebca.crypto.exception;

public class LoginException extends CryptoException {

    public LoginException(String message) {
        super(message);
    }

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoginException(Throwable cause) {
        super(cause);
    }
}
