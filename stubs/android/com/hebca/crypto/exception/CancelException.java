/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the user cancelled a selection or a password prompt.
 */
package com.hebca.crypto.exception;

public class CancelException extends CryptoException {

    public CancelException() {
        super("操作已取消");
    }
}
