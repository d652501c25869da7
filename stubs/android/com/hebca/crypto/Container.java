/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * one key of a device with its certificate.
 */
package com.hebca.crypto;

import com.hebca.crypto.exception.CertException;
import com.hebca.crypto.exception.CryptoException;

public class Container {

    private final Device device;
    private final String alias;

    Container(Device device, String alias) {
        this.device = device;
        this.alias = alias;
    }

    public Device getDevice() {
        return device;
    }

    /** The name of the key in its device. */
    public String getName() {
        return alias;
    }

    /** The container's certificate if it is of the kind asked for (sign or encryption). */
    public Cert getCert(boolean sign) throws CryptoException {
        for (Cert cert : device.certs()) {
            if (cert.alias.equals(alias) && cert.isSignCert() == sign) {
                return cert;
            }
        }
        throw new CertException(sign ? "容器中没有签名证书" : "容器中没有加密证书");
    }
}
