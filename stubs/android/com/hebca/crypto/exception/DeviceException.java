/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a device could not be found, opened or written.
 */
package com.hebca.crypto.exception;

public class DeviceException extends CryptoException {

    public DeviceException(String message) {
        super(message);
    }

    public DeviceException(String message, Throwable cause) {
        super(message, cause);
    }
}
