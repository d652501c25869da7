/*
 * Wraps the library certificate parser so that it can be built from Base64 text or raw bytes,
 * always with provider name "BC2". It also derives a certificate identity string chosen by two
 * configuration properties.
 */
package com.quasadex.seseal.verify.cert;

import com.hebca.pki.Cert;
import com.hebca.pki.CertCodingException;
import com.hebca.pki.CertParse;
import com.hebca.pki.CertParsingException;
import com.quasadex.seseal.Config;

import java.security.Security;

import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.util.encoders.Base64;

/**
 * HSCertParse ,把CertParse封装了下 ,根据配置获取
 *
 */
public class HSCertParse extends CertParse {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public HSCertParse(String base64Cert) throws CertParsingException, CertCodingException {
        // The String is taken to be Base64 DER; Cert decodes it.
        super(new Cert(base64Cert),"BC2");
    }

    public HSCertParse(byte[] bcert) throws CertParsingException, CertCodingException{
    	// Raw DER bytes are re-encoded to Base64 and sent through the String constructor, so both
    	// paths parse the same way.
    	this(new String(Base64.encode(bcert)));
    }

    /**
     * 得到证书身份
     */
    public String getCertIdentity() {

        // Both properties are read again on every call, so configuration changes take effect
        // without rebuilding the object.
        String certUniqueType = Config.getProperty("cert.certUnique.type");
        String certUniqueName = Config.getProperty("cert.certUnique.name");

        // "cert.certUnique.type" must be numeric or new Integer throws. 1 reads a subject field, 2
        // reads an extension as Base64 ("" when absent), 3 returns the whole subject, and anything
        // else falls back.
        if (1 == new Integer(certUniqueType).intValue()) {
            //获取主题信息
            if ("GOrCN".equals(certUniqueName)) {//g 里面没有取cn
                String gtmp = getSubject("G");
                String ctmp = getSubject("CN");
                // Takes the longer of G and CN. When the lengths are equal, CN wins; for example,
                // G "ab" and CN "cd" yield "cd".
                return gtmp.length() > ctmp.length() ? gtmp : ctmp;
            } else {
                return getSubject(certUniqueName.toUpperCase());
            }
        } else if (2 == new Integer(certUniqueType).intValue()) {
            //扩展项，证书无此扩展时为空串(同主题项)

            byte[] extension = getExtensionValue(certUniqueName);
            return null == extension ? "" : new String(Base64.encode(extension));

        } else if (3 == new Integer(certUniqueType).intValue()) {
            //整个主题
            return getSubject();
        } else {
            // The fallback looks up the upper-cased name as an extension. If the extension is
            // absent it picks the longer of G and CN, and if present it returns getHealthUserid().
            if (null == this.getExtensionValue(certUniqueName.toUpperCase())) {
                String gtmp = getSubject("G");
                String ctmp = getSubject("CN");
                return gtmp.length() > ctmp.length() ? gtmp : ctmp;
            } else
                return getHealthUserid();
        }
    }

}
