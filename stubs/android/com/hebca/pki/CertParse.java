/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the fields of a certificate, read through the JCA provider the caller names ("BC" is the
 * platform's BouncyCastle, "BC2" the relocated one, the default).
 */
package com.hebca.pki;

import com.hebca.crypto.util.Jca;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.ASN1OctetString;

public class CertParse {

    /** Subject items by number: C, ST, L, O, OU, CN, E, G. */
    private static final String[] ITEMS = {"C", "ST", "L", "O", "OU", "CN", "E", "G"};

    private final X509Certificate x509;
    private final String provider;

    public CertParse(Cert cert) throws CertParsingException, CertCodingException {
        this(cert, Jca.provider());
    }

    public CertParse(Cert cert, String provider) throws CertParsingException, CertCodingException {
        if (Jca.BC2.equals(provider)) {
            Jca.provider();
        }
        try {
            x509 = (X509Certificate) CertificateFactory.getInstance("X.509", provider)
                    .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
        } catch (Exception e) {
            throw new CertParsingException("证书解析失败", e);
        }
        this.provider = provider;
    }

    /** The whole subject, e.g. "C=CN,CN=...". */
    public String getSubject() {
        return subject().toString();
    }

    /** A subject item by its short name ("CN", "O", "OU", "G" ...), "" when absent. */
    public String getSubject(String item) {
        return subject().getItem(item, 0);
    }

    /** A subject item by number: 0..7 = C, ST, L, O, OU, CN, E, G. */
    public String getSubject(int item) {
        return getSubject(ITEMS[item]);
    }

    public String getIssuer(String item) {
        return new com.hebca.crypto.Cert.DN(x509.getIssuerX500Principal().getEncoded()).getItem(item, 0);
    }

    /** The value of the extension with this object identifier, null when absent. */
    public byte[] getExtensionValue(String oid) {
        try {
            byte[] value = x509.getExtensionValue(new ASN1ObjectIdentifier(oid).getId());
            return value == null ? null : ASN1OctetString.getInstance(value).getOctets();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The holder's user id: the subject's GIVENNAME, where this system's CA puts it. */
    public String getHealthUserid() {
        return getSubject("G");
    }

    public BigInteger getSerialNumber() {
        return x509.getSerialNumber();
    }

    public String getSerialNumberDecString() {
        return x509.getSerialNumber().toString();
    }

    public Date getNotAfter() {
        return x509.getNotAfter();
    }

    public String getSigAlgName() {
        return x509.getSigAlgName();
    }

    public PublicKey getPublicKey() {
        return x509.getPublicKey();
    }

    public void checkValidity(Date date) throws CertDateVerifyException {
        try {
            x509.checkValidity(date);
        } catch (Exception e) {
            throw new CertDateVerifyException("证书不在有效期内", e);
        }
    }

    public void verify(PublicKey issuerKey) throws CertChainVerifyException {
        try {
            x509.verify(issuerKey, provider);
        } catch (Exception e) {
            throw new CertChainVerifyException("证书签名验证失败", e);
        }
    }

    private com.hebca.crypto.Cert.DN subject() {
        return new com.hebca.crypto.Cert.DN(x509.getSubjectX500Principal().getEncoded());
    }
}
