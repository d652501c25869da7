/*
 * Builds a signed GM electronic seal from a SealInfo and a signing callback, and parses encoded
 * seals back into SealInfo. initSESeal decodes the seal maker certificate from Base64 and resolves
 * the signature algorithm OID. It then assembles the to-be-signed sequence, passes its DER
 * encoding to the IDoSign handler, and wraps seal info plus sign info into a GMSESeal. Both output
 * methods go through that one construction and differ only in whether the DER bytes are
 * Base64-encoded. Parsing is delegated entirely to GMSealParser.
 */
package com.quasadex.seseal.gm.seal;

import com.quasadex.seseal.IDoSign;
import com.quasadex.seseal.ISESealUtil;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.gm.seal.asn1.GMSESeal;
import com.quasadex.seseal.gm.seal.asn1.GMSealInfo;
import com.quasadex.seseal.gm.seal.asn1.GMSignInfo;
import com.quasadex.seseal.gm.seal.parse.GMSealParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.DERBitString;
import org2.bouncycastle.asn1.DEROctetString;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.util.encoders.Base64;

public class GMSealUtil implements ISESealUtil {

    static {
        // Registering the BouncyCastle provider at class load lets the CertificateFactory lookup
        // by provider name succeed later; addProvider leaves the provider list unchanged if one
        // with that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    public String SESealToBase64(SealInfo seal,IDoSign handler) throws Exception {
        // Each call rebuilds the seal, so the handler is asked to sign again every time.
        return new String(Base64.encode(initSESeal(seal, handler).getEncoded()));
    }

    @Override
    public byte[] SESealToBinary(SealInfo seal,IDoSign handler) throws Exception {
        return initSESeal(seal, handler).getEncoded();
    }

    /**
     * SealInfo must carry a Base64 maker certificate and an algorithm name SealX509Util
     * recognises; an unknown name becomes an IllegalArgumentException before anything is signed.
     */
    private DERSequence initSESeal(SealInfo seal,IDoSign handler) throws Exception{
        GMSealInfo gmsealinfo = new GMSealInfo(seal);
        CertificateFactory cf = CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME);

        // 读取证书  
        byte[] certBytes = Base64.decode(seal.getSealMakerCert().getBytes());
        InputStream in = new ByteArrayInputStream(certBytes);
        InputStream certIn = new BufferedInputStream(in);
        Certificate cert = cf.generateCertificate(certIn);
        // The parsed certificate is re-encoded and stored as an octet string, the same object used
        // in both the signed content and the sign info.
        DEROctetString x509 = new DEROctetString(cert.getEncoded());
        in.close();
        certIn.close();

        ASN1ObjectIdentifier sigOID;
        try {
            sigOID = SealX509Util.getAlgorithmOID(seal.getAlgorithmIdentifier());
        } catch (final Exception e) {
            throw new IllegalArgumentException(
                    "Unknown signature type requested: " + seal.getAlgorithmIdentifier());
        }
        // Only the algorithm OID of the returned identifier is kept; any parameters it carries are
        // not encoded.
        ASN1ObjectIdentifier alg = SealX509Util.getSigAlgID(sigOID, seal.getAlgorithmIdentifier()).getAlgorithm();

        // The order seal info, certificate, algorithm must match GMSealParser.getTBSign, which
        // rebuilds this sequence from parsed fields so the signature can be checked against
        // identical bytes.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(gmsealinfo);
        v.add(x509);
        v.add(alg);

        DERSequence tbsSeal = new DERSequence(v);

        // The handler receives the full DER encoding of the to-be-signed sequence and must return
        // the finished signature bytes, stored as a bit string with no unused bits.
        byte[] signature = handler.sign(tbsSeal.getEncoded());
        DERBitString signData = new DERBitString(signature);

        GMSignInfo signinfo = new GMSignInfo();
        signinfo.setCert(x509);
        signinfo.setSignatureAlgorithm(alg);
        signinfo.setSignData(signData);

        GMSESeal gmseseal = new GMSESeal(gmsealinfo, signinfo);

        return (DERSequence) gmseseal.toASN1Primitive();
    }

    @Override
    public SealInfo parseSeal(String sealStr) {
        GMSealParser parser = new GMSealParser(sealStr);
        return new SealInfo(parser);
    }

    @Override
    public SealInfo parseSeal(byte[] seal) {
        GMSealParser parser = new GMSealParser(seal);
        return new SealInfo(parser);
    }
}
