/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a server (the app server or the CA) answered that it refuses the request; getDetailMessage()
 * is the server's text.
 */
package com.hebca.crypto.enroll;

import com.hebca.crypto.exception.CryptoException;

public class OnlineException extends CryptoException {

    public OnlineException(String message) {
        super(message);
    }
}
