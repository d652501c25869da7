/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a data item of a device could not be read, written or deleted.
 */
package com.hebca.crypto.exception;

public class DataException extends CryptoException {

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
