/*
 * Decodes a DER-encoded GM seal, given raw or as Base64 text, and exposes its fields through the
 * ISealParser getters. The constructor splits the structure once, caching seal info, sign info,
 * header, property and picture and parsing the signing certificate; every getter reads only from
 * these cached parts, so no call order is needed between getters. Optional values sit in
 * extensions inside the tagged extDatas field of seal info; each extension getter re-parses that
 * field, looks up its own OID and falls back to null or 0 when the field or extension is absent.
 * Date, certificate and encoding failures are printed and reported as null instead of being
 * thrown.
 */
package com.quasadex.seseal.gm.seal.parse;

import com.hebca.pki.Cert;
import com.hebca.pki.CertParse;
import com.quasadex.seseal.DN;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SealCertBinding;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX509Name;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.gm.seal.asn1.GMHeader;
import com.quasadex.seseal.gm.seal.asn1.GMPictrueInfo;
import com.quasadex.seseal.gm.seal.asn1.GMPropertyInfo;
import com.quasadex.seseal.gm.seal.asn1.GMSESeal;
import com.quasadex.seseal.gm.seal.asn1.GMSealInfo;
import com.quasadex.seseal.gm.seal.asn1.GMSignInfo;
import com.quasadex.seseal.tx.seal.asn1.SealExtension;
import com.quasadex.seseal.verify.VerifyException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.ASN1OctetString;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.ASN1TaggedObject;
import org2.bouncycastle.asn1.DEROctetString;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERUTF8String;
import org2.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.Extension;
import org2.bouncycastle.asn1.x509.Extensions;
import org2.bouncycastle.asn1.x509.X509Name;
import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.util.encoders.Base64;

public class GMSealParser implements ISealParser {
    private GMSealInfo sealInfo;

    private GMHeader header;

    private GMPropertyInfo property;

    private GMPictrueInfo picture;

    /**
     * Set only here and never reassigned, so getSealFormatType always returns 1.
     */
    private int sealFormatType = 1;

    private GMSignInfo signInfo;

    /**
     * Stays null when the certificate in sign info cannot be parsed; the three issuer certificate
     * getters and getSealMakerCert check for that and return null.
     */
    private Certificate sealMakerCert;

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public GMSealParser(String sealStr) {
        // Base64 text is decoded first and then follows exactly the same path as raw bytes.
        this(Base64.decode(sealStr));
    }

    public GMSealParser(byte[] seal) {
        // The sub-structures are cached here so getters never decode the whole seal again.
        GMSESeal gmseseal = GMSESeal.getInstance(seal);
        this.sealInfo = gmseseal.getSealInfo();
        this.signInfo = gmseseal.getSignInfo();

        this.header = sealInfo.getHeader();
        this.property = sealInfo.getProperty();
        this.picture = sealInfo.getPicture();

        try {
            // Certificate and missing provider errors are only printed, leaving sealMakerCert null
            // while construction still succeeds.
            this.sealMakerCert = CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME)
                    .generateCertificate(signInfo.getCert().getOctetStream());
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSealFormatType() {
        return this.sealFormatType;
    }

    @Override
    public int getVersion() {
        return header.getVersion().getValue().intValue();
    }

    @Override
    public String getSerialNumber() {
        return sealInfo.getEsID().toString();
    }

    @Override
    public String getSignatureAlgorithm() {

        // Seals whose version equals SEAL_VERSION_OFFLINE name the algorithm OID through
        // DigestAlgorithmUtil; every other version, including 0 when no version extension exists,
        // uses SealX509Util.
        if (getSealVersion() == HSConstant.SEAL_VERSION_OFFLINE) {
            return DigestAlgorithmUtil.getAlgorithmName(ASN1ObjectIdentifier.getInstance(signInfo.getSignatureAlgorithm()));
        }
        return SealX509Util.getAlgorithmName(ASN1ObjectIdentifier.getInstance(signInfo.getSignatureAlgorithm()));
    }

    /**
     * 获取印章生成服务器版本
     */
    @Override
    public int getSealVersion() {
        // Returns 0 when extDatas is missing, when it has no sealVersion extension, or when the
        // integer cannot be read.
        ASN1TaggedObject taggedObject = sealInfo.getExtDatas();
        if (taggedObject != null) {
            Extensions extensions = Extensions.getInstance(taggedObject.getObject());
            Extension ver = extensions.getExtension(SealObjectIdentifiers.sealVersion);
            if (ver != null) {

                // The extension value is an octet string whose contents are themselves a DER
                // INTEGER, so it is unwrapped twice.
                ASN1Integer iVer = ASN1Integer.getInstance(((DEROctetString) ver.getExtnValue()).getOctets());
                try {
                    return iVer.getValue().intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * 获取印章类型（0 : 实体印章；1：电子印章）
     */
    @Override
    public int getSealType() {

        // The stored type is one-based; a stored 1 returns 0 (physical seal) and a stored 2
        // returns 1 (electronic seal).
        return property.getType().getValue().intValue() - 1;
    }

    /**
     * 获取印章标识
     */
    @Override
    public String getSealIdentifier() {
        ASN1TaggedObject taggedObject = sealInfo.getExtDatas();
        if (taggedObject == null) {
            return null;
        }
        Extensions exts = Extensions.getInstance(taggedObject.getObject());
        Extension extension = exts.getExtension(SealObjectIdentifiers.sealIdentifier);
        if (extension != null) {
            // The extension octets contain a DER UTF8String, which is decoded to a Java string.
            return DERUTF8String.getInstance(((DEROctetString) extension.getExtnValue()).getOctets()).getString();
        }
        return null;
    }

    @Override
    public String getSealName() {
        return sealInfo.getProperty().getName().toString();
    }

    /**
     * 获得签章服务器主体信息
     */
    @Override
    public DN getSealIssuer() {

        ASN1TaggedObject taggedObject = sealInfo.getExtDatas();
        if (taggedObject != null) {
            Extensions extensions = Extensions.getInstance(taggedObject.getObject());
            Extension extension = extensions.getExtension(SealObjectIdentifiers.sealIssuer);
            if (extension != null) {
                // The octets hold a DER-encoded X500Name, wrapped in DN; getSealUser and
                // getSealHolder read their own extensions the same way.
                ASN1OctetString name = DEROctetString.getInstance(extension.getExtnValue());
                return new DN(X500Name.getInstance(name.getOctets()));
            }
        }

        return null;
    }

    /**
     * 获得电子印章使用者主体信息
     */
    @Override
    public DN getSealUser() {
        ASN1TaggedObject taggedObject = sealInfo.getExtDatas();
        if (taggedObject != null) {
            Extensions extensions = Extensions.getInstance(taggedObject.getObject());
            Extension extension = extensions.getExtension(SealObjectIdentifiers.sealUser);
            if (extension != null) {
                ASN1OctetString name = DEROctetString.getInstance(extension.getExtnValue());
                return new DN(X500Name.getInstance(name.getOctets()));
            }
        }
        return null;
    }

    /**
     * 获取电子印章持有者主体信息(印章所能代表或私钥的持有者)
     */
    @Override
    public DN getSealHolder() {
        ASN1TaggedObject taggedObject = sealInfo.getExtDatas();
        if (taggedObject != null) {
            Extensions extensions = Extensions.getInstance(taggedObject.getObject());
            Extension extension = extensions.getExtension(SealObjectIdentifiers.sealHolder);
            if (extension != null) {
                ASN1OctetString name = DEROctetString.getInstance(extension.getExtnValue());
                return new DN(X500Name.getInstance(name.getOctets()));
            }
        }
        return null;
    }

    /**
     * 获取电子印章信息绑定类型:0 : 未绑定; 1：证书信息; 2：扩展属性;3：主体信息;
     */
    @Override
    public int getCertBindingType() {
        ASN1TaggedObject taggedObject = sealInfo.getExtDatas();
        if (taggedObject != null) {
            Extensions extensions = Extensions.getInstance(taggedObject.getObject());
            Extension extension = extensions.getExtension(SealObjectIdentifiers.certBinding);
            if (extension != null) {
                SealCertBinding certBinding = SealCertBinding.getInstance(
                        DEROctetString.getInstance(extension.getExtnValue()).getOctets());
                // Returns the type stored in the binding; with no binding extension the result is
                // 0, matching the unbound case.
                return certBinding.getCertBindingType().getValue().intValue();
            }
        }
        return 0;
    }

    /**
     * 获取电子印私钥印章信息绑定类型名称：证书信息：证书序列号；扩展属性：扩展id；主体信息：绑定主体dn；
     */
    @Override
    public String getCertBindingName() {
        ASN1TaggedObject taggedObject = sealInfo.getExtDatas();
        if (taggedObject != null) {
            Extensions extensions = Extensions.getInstance(taggedObject.getObject());
            Extension extension = extensions.getExtension(SealObjectIdentifiers.certBinding);
            if (extension == null) {
                return null;
            }
            SealCertBinding certBinding = SealCertBinding.getInstance(
                    DEROctetString.getInstance(extension.getExtnValue()).getOctets());
            // The binding value octets decode to a sequence whose first element is an OID.
            ASN1Sequence certBindingValueAndType = ASN1Sequence.getInstance(certBinding.getCertBindingValue()
                    .getOctets());

            if (SealX509Name.DefaultSymbols.get((ASN1ObjectIdentifier) certBindingValueAndType
                    .getObjectAt(0)) == null) {
                return ASN1ObjectIdentifier.getInstance(certBindingValueAndType.getObjectAt(0)).getId();
            } else {
                return SealX509Name.DefaultSymbols.get((ASN1ObjectIdentifier) certBindingValueAndType
                        .getObjectAt(0)).toString();
            }

        }
        return null;
    }

    /**
     * 获取电子印章绑定的私钥信息值
     */
    @Override
    public String getCertBindingValue() {

        ASN1TaggedObject taggedObject = sealInfo.getExtDatas();
        if (taggedObject != null) {
            Extensions extensions = Extensions.getInstance(taggedObject.getObject());
            Extension extension = extensions.getExtension(SealObjectIdentifiers.certBinding);
            if (extension == null) {
                return null;
            }
            SealCertBinding certBinding = SealCertBinding.getInstance(
                    DEROctetString.getInstance(extension.getExtnValue()).getOctets());
            // These bytes are interpreted by binding type, so the branch taken depends entirely on
            // the stored type number.
            byte[] bytes = certBinding.getCertBindingValue().getOctets();
            // 1->证书信息：证书序列号
            if (certBinding.getCertBindingType().getValue().intValue() == 1) {
                AttributeTypeAndValue sealExtension = AttributeTypeAndValue.getInstance(ASN1Sequence.getInstance(bytes));
                // Type 1 decodes an attribute type-and-value pair and returns the string form of
                // its ASN.1 value.
                return new String(sealExtension.getValue().toASN1Primitive().toString());
            } else if (certBinding.getCertBindingType().getValue().intValue() == 2) {
                // 2：扩展属性：扩展id
                SealExtension sealExtension = SealExtension.getInstance(ASN1Sequence.getInstance(bytes));
                // Type 2 decodes a SealExtension and returns the string form of its extension
                // value.
                return new String(sealExtension.getExtValue().toASN1Primitive().toString());
            } else if (certBinding.getCertBindingType().getValue().intValue() == 3) {
                // 3：主体信息：绑定主体DN
                X509Name x509Name = X509Name.getInstance(X500Name.getInstance(bytes));

                // Type 3 treats the bytes as a DER name and returns its X509Name text form.
                return x509Name.toString();
            } else {
                // Any other type reads the bytes as a SealExtension whose value is an octet
                // string.
                DEROctetString str = (DEROctetString) DEROctetString
                        .getInstance(SealExtension.getInstance(ASN1Sequence.getInstance(bytes)).getExtValue());
                // The first two bytes of the octets are skipped and the rest decoded with the
                // platform charset; 10 octets give an 8-byte string, and fewer than 2 octets make
                // the String constructor throw.
                return new String(str.getOctets(), 2, str.getOctets().length - 2);
            }
        }
        return null;
    }

    /**
     * 获取印章制章时间
     */
    @Override
    public Date getIssuerTime() {
        try {
            // A ParseException is printed and the method returns null; the same applies to the
            // start and end times.
            return property.getCreateDate().getDate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取印章有效起始时间
     */
    @Override
    public Date getSealStartTime() {
        try {
            return property.getValidStart().getDate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取印章有效结束时间
     */
    @Override
    public Date getSealExpiryTime() {
        try {
            // The end time is read through getAdjustedDate, while the creation and start times use
            // getDate.
            return property.getValidEnd().getAdjustedDate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getSealPicWidth() {
        return picture.getWidth().getValue().intValue();
    }

    @Override
    public int getSealPicHeight() {
        return picture.getHeight().getValue().intValue();
    }

    @Override
    public String getSealPicType() {
        return picture.getType().toString();
    }

    @Override
    public byte[] getSealPic() {
        try {
            // Any exception while reading the picture data is printed and null is returned.
            return picture.getData().getOctets();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public DN getSealIssuerCertInfoDN() {
        if (sealMakerCert != null) {
            try {
                // The certificate is re-encoded for CertParse; CN, OU and O come from its subject
                // while C is always the literal CN, so subject CN=A, OU=B, O=C yields "CN=A,OU=B,
                // O=C, C=CN".
                CertParse c = new CertParse(new Cert(sealMakerCert.getEncoded()), BouncyCastleProvider.PROVIDER_NAME);
                return new DN("CN=" + c.getSubject("CN") + ",OU=" + c.getSubject("OU") + ", O=" + c.getSubject("O") + ", C=CN");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    @Override
    public String getSealIssuerCertInfoSN() {
        if (sealMakerCert != null) {
            try {
                // Reads the serial number through CertParse and returns its toString form; any
                // failure gives null.
                return new CertParse(new Cert(sealMakerCert.getEncoded()), BouncyCastleProvider.PROVIDER_NAME)
                        .getSerialNumber().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    @Override
    public Date getSealIssuerCertInfoNotAfter() {
        if (sealMakerCert != null) {
            try {
                return new CertParse(new Cert(sealMakerCert.getEncoded()), BouncyCastleProvider.PROVIDER_NAME)
                        .getNotAfter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void verify() throws VerifyException {
    }

    @Override
    public byte[] getTBSign() {
        // Rebuilds the signed content in the same order GMSealUtil.initSESeal used: seal info,
        // certificate octet string, algorithm OID. Together with getSignedData this gives the byte
        // pair needed to check the signature against the maker certificate.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(sealInfo);
        v.add(signInfo.getCert());
        v.add(signInfo.getSignatureAlgorithm());

        DERSequence tbsSeal = new DERSequence(v);
        try {
            return tbsSeal.getEncoded();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getSignedData() {
        try {
            // The bit string bytes are the raw signature returned by the signing handler when the
            // seal was made.
            return signInfo.getSignData().getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getCert() {

        // Only the first entry of the property certificate list is read; each entry is expected to
        // be an octet string holding a DER certificate.
        Enumeration certs = sealInfo.getProperty().getCertList().getObjects();
        if (certs.hasMoreElements()) {
            DEROctetString cert = (DEROctetString) certs.nextElement();
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME);

                byte[] certBytes = cert.getOctets();
                InputStream in = new ByteArrayInputStream(certBytes);
                InputStream certIn = new BufferedInputStream(in);
                Certificate certificate = cf.generateCertificate(certIn);

                // The certificate is parsed and re-encoded before Base64 encoding, so unparseable
                // bytes yield null rather than being passed through; an empty list also returns
                // null.
                return new String(Base64.encode(certificate.getEncoded()));
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public String getSealMakerCert() {
        if (sealMakerCert != null) {
            try {
                // Returns the Base64 form of the parsed maker certificate, or null if it is absent
                // or cannot be encoded.
                return new String(Base64.encode(sealMakerCert.getEncoded()));
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getSealBase64() {
        return null;
    }

}
