/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the root of the SDK's checked exceptions; getDetailMessage() is the text shown to the user.
 */
package com.hebca.crypto.exception;

public class CryptoException extends Exception {

    private final String detail;

    public CryptoException(String message) {
        this(message, (String) null);
    }

    public CryptoException(String message, String detail) {
        super(message);
        this.detail = detail;
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
        this.detail = null;
    }

    public CryptoException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.detail = null;
    }

    /** The text for the user: the detail when one was given, else the message. */
    public String getDetailMessage() {
        return detail != null ? detail : getMessage();
    }

    public String getMessageAndDetail() {
        String message = getMessage();
        if (detail == null || detail.equals(message)) {
            return message;
        }
        return message == null ? detail : message + ": " + detail;
    }
}
