/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the JCA provider the SDK works with, the relocated BouncyCastle registered under the name "BC2".
 */
package com.hebca.crypto.util;

import java.security.Security;

import org2.bouncycastle.jce.provider.BouncyCastleProvider;

public final class Jca {

    public static final String BC2 = BouncyCastleProvider.PROVIDER_NAME;

    private Jca() {
    }

    /** Registers the relocated provider once and returns its name. */
    public static synchronized String provider() {
        if (Security.getProvider(BC2) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        return BC2;
    }
}
