/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a server could not be reached or did not answer with HTTP 200.
 */
package com.hebca.crypto.enroll.server;

import com.hebca.crypto.exception.CryptoException;

public class HttpException extends CryptoException {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(String message) {
        super(message);
    }
}
