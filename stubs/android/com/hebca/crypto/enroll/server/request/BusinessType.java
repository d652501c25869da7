/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the kinds of business an application to the CA is for (form item "BusinessType").
 */
package com.hebca.crypto.enroll.server.request;

public final class BusinessType {

    public static final String doNew = "new";
    public static final String doRenew = "renew";
    public static final String doRegain = "regain";
    public static final String doPostpone = "postpone";
    public static final String doUnlock = "unlock";

    private BusinessType() {
    }
}
