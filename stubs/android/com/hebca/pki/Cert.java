/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * an X.509 certificate given as Base64 text or DER bytes, for CertParse.
 */
package com.hebca.pki;

import org2.bouncycastle.asn1.x509.Certificate;
import org2.bouncycastle.util.encoders.Base64;

public class Cert {

    private final byte[] der;

    public Cert(String base64) throws CertParsingException, CertCodingException {
        this(decode(base64));
    }

    public Cert(byte[] der) throws CertParsingException, CertCodingException {
        try {
            Certificate.getInstance(der);
        } catch (RuntimeException e) {
            throw new CertParsingException("证书格式错误", e);
        }
        this.der = der;
    }

    byte[] getEncoded() {
        return der;
    }

    private static byte[] decode(String base64) throws CertCodingException {
        try {
            return Base64.decode(base64);
        } catch (RuntimeException e) {
            throw new CertCodingException("证书编码错误", e);
        }
    }
}
