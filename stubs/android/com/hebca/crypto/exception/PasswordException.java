/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the password given to a device was wrong, or the device is locked.
 */
package com.hebca.crypto.exception;

public class PasswordException extends LoginException {

    public PasswordException(String message) {
        super(message);
    }
}
