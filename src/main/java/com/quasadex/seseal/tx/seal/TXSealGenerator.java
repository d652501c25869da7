/*
 * Builds the unsigned TBSSealData of a seal from a SealInfo, turning each field into its ASN.1
 * type. The signer certificate is given as Base64 and is parsed once; the holder, user and
 * cert-binding builders all share it. The validity dates always go into critical extensions. The
 * seal version then picks the issuer source: the online version reads the maker certificate and
 * adds an issuer-cert-info extension, and the offline version parses a DN string. The algorithm
 * identifier is left for the caller to set before signing.
 */
package com.quasadex.seseal.tx.seal;

import com.hebca.pki.Cert;
import com.hebca.pki.CertParse;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.SealCertBindingGenerator;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX500NameUtil;
import com.quasadex.seseal.tx.seal.asn1.SealIssuerCertInfo;
import com.quasadex.seseal.tx.seal.asn1.SealPic;
import com.quasadex.seseal.tx.seal.asn1.TBSSealData;

import java.math.BigInteger;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.DERBitString;
import org2.bouncycastle.asn1.DERIA5String;
import org2.bouncycastle.asn1.DERInteger;
import org2.bouncycastle.asn1.DERUTF8String;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.ExtensionsGenerator;
import org2.bouncycastle.asn1.x509.Time;
import org2.bouncycastle.util.encoders.Base64;

/**
 * 印章制作工具
 * 
 */
public class TXSealGenerator {
    /**
     * 根据印章信息，制作SeSeal明细数据ASN.1结构
     * 
     * @param sealInfo
     *            印章信息
     * @return SeSeal明细数据
     * @throws Exception
     */
    public static TBSSealData generate(SealInfo sealInfo) throws Exception {
        TBSSealData sealData = new TBSSealData();
        // 设置印章版本号
        long ver = sealInfo.getVersion();
        sealData.setVersion(new DERInteger(ver));

        // 设置印章唯一标识
        BigInteger sealSn = BigInteger.valueOf(Long.valueOf(sealInfo.getSealSerialNumber()));
        // The serial is stored as an ASN.1 INTEGER built from a long, and TXSealParse reads it
        // back with longValue, so the value round-trips unchanged.
        sealData.setSealSerialNumber(new DERInteger(sealSn));

        // 设置SESeal数据格式版本号
        long sealversion = sealInfo.getSealVersion();
        // This is the SESeal format version, separate from the data-format version above; it also
        // chooses the issuer branches further down.
        sealData.setSealVersion(new DERInteger(sealversion));

        // 设置印章类型
        long sealType = sealInfo.getSealType();
        sealData.setSealType(new DERInteger(sealType));

        // 设置印章识别码
        String sealIdentifier = sealInfo.getSealIdentifier();
        sealData.setSealIdentifier(new DERUTF8String(sealIdentifier));

        // 设置印章名称
        String sealName = sealInfo.getSealName();
        sealData.setSealName(new DERUTF8String(sealName));

        // 签章人证书
        String base64Cert = sealInfo.getCert();
        Cert cert = new Cert(base64Cert);
        // The parsed signer certificate, with the "BC" provider name, is reused by the holder,
        // user and cert-binding builders below, so all three describe the same certificate.
        CertParse certParse = new CertParse(cert, "BC");

        // 设置印章持有者
        sealData.setSealHolder(SealX500NameUtil.getSealHolder(sealInfo
                .getSealHolder(), sealInfo.getSealHolderPhone(), sealInfo
                .getSealHolderId(), certParse));
        // 设置使用者
        sealData.setSealUser(SealX500NameUtil.getSealUser(sealInfo
                .getSealType(), sealInfo.getSealUser(), certParse));
        // 设置证书绑定
        sealData.setCertBinding(SealCertBindingGenerator.generate(sealInfo
                .getCertBindingType(), sealInfo.getCertBindingName(), certParse));
        // 设置印章制作时间
        Date issuerTime = sealInfo.getIssuerTime();
        // Time encodes dates from 1950 to 2049 as UTCTime and others as GeneralizedTime, so
        // readers must accept either form.
        sealData.setIssuerTime(new Time(issuerTime));

        // 设置图片展示属性
        DERInteger width = new DERInteger(sealInfo.getWidth());
        DERInteger height = new DERInteger(sealInfo.getHeight());
        DERIA5String type = new DERIA5String(sealInfo.getPictureType());
        // The picture arrives Base64-encoded and is stored as its decoded raw bytes in a BIT
        // STRING; the parser's getSealPic returns these same bytes.
        DERBitString picture = new DERBitString(Base64.decode(sealInfo
                .getPicture()));
        sealData.setSealPic(new SealPic(width, height, type, picture));

        // 设置扩展属性
        ExtensionsGenerator extgen = new ExtensionsGenerator();
        // 设置印章有效期字段
        extgen.addExtension(new ASN1ObjectIdentifier(
                SealObjectIdentifiers.beginDate.getId()), true, new Time(
                sealInfo.getBeginDate()));
        // Both validity extensions are marked critical, and each date goes through Time, so its
        // year decides the encoding the parser must handle.
        extgen.addExtension(new ASN1ObjectIdentifier(
                SealObjectIdentifiers.endDate.getId()), true, new Time(
                sealInfo.getEndDate()));

        // 标识为2时再添加印章制作者证书信息
        if (HSConstant.SEAL_VERSION_ONLINE == sealInfo.getSealVersion()) {
            // Only the online version needs the maker certificate; the issuer name, serial and
            // notAfter all come from it, so sealIssuer and the extension below describe the same
            // certificate.
            String issuerBase64Cert = sealInfo.getSealMakerCert();
            Cert issuerCert = new Cert(issuerBase64Cert);
            CertParse issuerX509 = new CertParse(issuerCert);
            // 设置制作者信息
            sealData.setSealIssuer(SealX500NameUtil.getSealIssuer(issuerX509));
            // 设置印章制作者证书信息
            X500Name sealIssuerName = SealX500NameUtil
                    .getSealIssuer(issuerX509);
            DERInteger issuerSerialNumber = new DERInteger(issuerX509
                    .getSerialNumber());
            Time issuerNotAfter = new Time(issuerX509.getNotAfter());
            SealIssuerCertInfo sealIssuerCertInfo = new SealIssuerCertInfo(
                    sealIssuerName, issuerSerialNumber, issuerNotAfter);
            // This critical extension carries name, serial and notAfter in one SealIssuerCertInfo,
            // which the parser's three getSealIssuerCertInfo methods re-read.
            extgen.addExtension(new ASN1ObjectIdentifier(
                    SealObjectIdentifiers.sealIssuerCertInfo.getId()), true,
                    sealIssuerCertInfo);
        }

        // 标识为1时制作者取自印章信息中的DN
        if (HSConstant.SEAL_VERSION_OFFLINE == sealInfo.getSealVersion()) {
            // 设置印章制作者
            X500Name x500Name = X500Name.getInstance(new X500Principal(sealInfo.getSealIssuer()).getEncoded());
            // X500Principal parses the DN string and throws IllegalArgumentException if it cannot;
            // its DER encoding is then re-read as an X500Name. A version that is neither online
            // nor offline sets no issuer at all.
            sealData.setSealIssuer(x500Name);
        }

        // This must run after both branches, because generate() encodes only the extensions added
        // so far.
        sealData.setExtensions(extgen.generate());
        return sealData;
    }
    
    /**
     * 是否是有效的ASN1对象标识符
     */
    private static boolean isValidIdentifier( String oid )
    {
        // Checks a dotted OID string. The first arc must be 0 to 2 followed by '.', then a
        // right-to-left scan uses periodAllowed to mark a digit seen since the last dot. Example
        // "1.2.840": 0, 4 and 8 set the flag, the dot at index 3 clears it, '2' sets it again, the
        // loop stops at index 2, and true is returned. "1.2." fails on its final dot.
        if( oid.length() < 3
                || oid.charAt(1) != '.'
                || oid.charAt(0) < '0'
                || oid.charAt(0) > '2' )
        {
            return false;
        }

        boolean periodAllowed = false;

        int pos = oid.length();

        // Indexes 0 and 1 were checked above, so the scan stops at 2. The final flag rejects an
        // empty arc after the first dot: in "1..2" the dot at index 2 leaves the flag false.
        while( --pos >= 2 )
        {
            char ch = oid.charAt(pos);

            if( '0' <= ch && ch <= '9' )
            {
                periodAllowed = true;
                continue;
            }

            if( ch == '.' )
            {
                if( !periodAllowed )
                {
                    return false;
                }

                periodAllowed = false;
                continue;
            }

            return false;
        }

        return periodAllowed;
    }
}
