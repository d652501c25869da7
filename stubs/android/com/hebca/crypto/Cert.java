/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a certificate on a device, signing with the device's key for it.
 */
package com.hebca.crypto;

import com.hebca.crypto.exception.CertDetachedContainerException;
import com.hebca.crypto.exception.CertException;
import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.exception.LoginException;
import com.hebca.crypto.exception.SignException;
import com.hebca.crypto.util.Jca;

import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org2.bouncycastle.asn1.ASN1Encodable;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.ASN1String;
import org2.bouncycastle.asn1.x500.RDN;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x500.style.BCStyle;
import org2.bouncycastle.util.encoders.Base64;

public class Cert {

    /** Subject items by number, as getSubjectItem counts them. */
    private static final ASN1ObjectIdentifier[] ITEMS = {BCStyle.C, BCStyle.ST, BCStyle.L, BCStyle.O,
            BCStyle.OU, BCStyle.CN, BCStyle.E, BCStyle.GIVENNAME};

    private final Device device;
    final String alias;
    private final X509Certificate x509;

    Cert(Device device, String alias, X509Certificate x509) {
        this.device = device;
        this.alias = alias;
        this.x509 = x509;
    }

    public DN getSubjectDN() {
        return new DN(x509.getSubjectX500Principal().getEncoded());
    }

    public String getIssuerItem(String item, int index) {
        return new DN(x509.getIssuerX500Principal().getEncoded()).getItem(item, index);
    }

    /** Item 0..7 = C, ST, L, O, OU, CN, E, G(IVENNAME). */
    public String getSubjectItem(int item, int index) {
        return getSubjectDN().getItem(ITEMS[item], index);
    }

    public Container getContainer() throws CertDetachedContainerException {
        return new Container(device, alias);
    }

    /** A signature of data made with the key of this certificate; the device must be logged in. */
    public byte[] sign(String algorithm, byte[] data) throws CryptoException {
        try {
            Signature signature = Signature.getInstance(algorithm, Jca.provider());
            signature.initSign(device.getPrivateKey(alias));
            signature.update(data);
            return signature.sign();
        } catch (LoginException e) {
            throw e;
        } catch (Exception e) {
            throw new SignException("签名失败: " + algorithm, e);
        }
    }

    public String getCertB64() throws CertException {
        try {
            return Base64.toBase64String(x509.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new CertException("证书编码错误", e);
        }
    }

    public Signer createSigner(String algorithm) throws CertDetachedContainerException, CertException {
        return new Signer(algorithm);
    }

    public X509Certificate getX509Certificate() throws CertException {
        return x509;
    }

    /** A certificate for signatures: no key usage, or digitalSignature or nonRepudiation. */
    public boolean isSignCert() {
        boolean[] usage = x509.getKeyUsage();
        return usage == null || usage[0] || usage[1];
    }

    public Date getNotBefore() {
        return x509.getNotBefore();
    }

    public Date getNotAfter() {
        return x509.getNotAfter();
    }

    /** Signs with the certificate's key and gives the signature as Base64. */
    public class Signer {

        private final String algorithm;

        Signer(String algorithm) {
            this.algorithm = algorithm;
        }

        public String signB64(byte[] data) throws SignException, LoginException {
            try {
                return Base64.toBase64String(sign(algorithm, data));
            } catch (LoginException e) {
                throw e;
            } catch (SignException e) {
                throw e;
            } catch (CryptoException e) {
                throw new SignException(e.getMessage(), e);
            }
        }
    }

    /** A distinguished name; items by their short names (C, ST, L, O, OU, CN, E, G or GIVENNAME ...). */
    public static class DN {

        private static final Map<String, ASN1ObjectIdentifier> NAMES = new HashMap<String, ASN1ObjectIdentifier>();

        static {
            NAMES.put("G", BCStyle.GIVENNAME);
            NAMES.put("E", BCStyle.E);
            NAMES.put("EMAIL", BCStyle.E);
        }

        private final X500Name name;

        public DN(byte[] encoded) {
            name = X500Name.getInstance(encoded);
        }

        /** The index-th value of the item, "" when there is none. */
        public String getItem(String item, int index) {
            ASN1ObjectIdentifier oid = NAMES.get(item.toUpperCase());
            if (oid == null) {
                try {
                    oid = BCStyle.INSTANCE.attrNameToOID(item);
                } catch (IllegalArgumentException e) {
                    return "";
                }
            }
            return getItem(oid, index);
        }

        String getItem(ASN1ObjectIdentifier oid, int index) {
            RDN[] rdns = name.getRDNs(oid);
            if (index >= rdns.length) {
                return "";
            }
            ASN1Encodable value = rdns[index].getFirst().getValue();
            return value instanceof ASN1String ? ((ASN1String) value).getString() : value.toString();
        }

        @Override
        public String toString() {
            return name.toString();
        }
    }
}
