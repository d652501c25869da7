/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it): an answer of the app
 * server that could not be read into the expected fields.
 */
package com.hebca.crypto.enroll.server;

public class ResponseDataException extends Exception {

    public ResponseDataException(Throwable cause) {
        super(cause);
    }
}
