/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the data is not a certificate, or the named JCA provider cannot read it.
 */
package com.hebca.pki;

public class CertParsingException extends Exception {

    public CertParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
