/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a request whose parameters go into the query string of a URL.
 */
package com.hebca.crypto.enroll.server.request;

import java.io.UnsupportedEncodingException;

public interface UrlParam {

    /** The query string, starting with "?". */
    String getParam() throws UnsupportedEncodingException;
}
