/*
 * Reads a DER-encoded seal, given as raw bytes or Base64, and exposes the fields of its
 * to-be-signed data as plain Java values. The constructor decodes the SealData once and keeps its
 * TBSSealData, and every getter reads from these two objects. Values kept in extensions, such as
 * the validity dates and the maker certificate info, are looked up by OID. They come back null
 * when the extension or the whole extension list is absent. getTBSign and getSignedData supply the
 * signed bytes and the signature for checking.
 */
package com.quasadex.seseal.tx.seal.parse;

import com.quasadex.seseal.DN;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX509Name;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.tx.seal.asn1.SealData;
import com.quasadex.seseal.tx.seal.asn1.SealExtension;
import com.quasadex.seseal.tx.seal.asn1.SealIssuerCertInfo;
import com.quasadex.seseal.tx.seal.asn1.TBSSealData;
import com.quasadex.seseal.verify.VerifyException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org2.bouncycastle.asn1.ASN1Encodable;
import org2.bouncycastle.asn1.ASN1GeneralizedTime;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DEROctetString;
import org2.bouncycastle.asn1.DERUTCTime;
import org2.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.Extension;
import org2.bouncycastle.asn1.x509.Extensions;
import org2.bouncycastle.asn1.x509.Time;
import org2.bouncycastle.asn1.x509.X509Name;
import org2.bouncycastle.util.encoders.Base64;

/**
 * 印章解析工具
 * 
 */
public class TXSealParse implements ISealParser{
    /**
     * Only the Base64 constructor sets this; it stays null when the object is built from bytes.
     */
    private String sealBase64;

    private SealData sealData;

    /** 印章明细数据 */
    private TBSSealData tbsSealData;
    /** 印章生成工具类型 */
    private int sealFormatType = 0;

    public TXSealParse(byte[] binarySeal) {
        // SealData holds the tbs part, the signature algorithm and the signature value, in the
        // layout TXSealUtil writes. The tbs part is cached because almost every getter reads it.
        this.sealData = SealData.getInstance(binarySeal);
        this.tbsSealData = this.sealData.getTbsSealData();
    }

    public TXSealParse(String base64Seal) {
        // The string is decoded through the byte constructor first, then kept as given for
        // getSealBase64.
        this(Base64.decode(base64Seal));
        this.sealBase64 = base64Seal;
    }

    /**
     * 获取印章格式类型
     * 
     * @return
     */
    public int getSealFormatType() {
        return this.sealFormatType;
    }

    /**
     * 获取印章的Base64形式
     * 
     * @return
     */
    public String getSealBase64() {
        return sealBase64;
    }

    /**
     * 印章版本号
     * 
     * @return
     */
    public int getVersion() {
        return tbsSealData.getVersion().getValue().intValue();
    }

    /**
     * 印章唯一标识
     * 
     * @return
     */
    public String getSerialNumber() {
        // Converting through longValue returns a serial unchanged only when it fits in 64 bits, as
        // every serial built by the generator does.
        return "" + tbsSealData.getSealSerialNumber().getValue().longValue();
    }

    /**
     * 签名算法
     * 
     * @return
     */
    public String getSignatureAlgorithm() {
    	// Offline seals carry a digest identifier, SHA1 from TXSealUtil, so the digest table names
    	// it. All other versions carry a certificate signature algorithm and use the X.509 table.
    	if( getSealVersion() == HSConstant.SEAL_VERSION_OFFLINE){
            return DigestAlgorithmUtil.getAlgorithmName(sealData.getSignatureAlgorithm().getAlgorithm());	
    	}else{
            return SealX509Util.getAlgorithmName(sealData.getSignatureAlgorithm().getAlgorithm());
    	}
    }

    /**
     * 印章数据格式版本
     * 
     * @return
     */
    public int getSealVersion() {
        // The seal format version picks the algorithm table in getSignatureAlgorithm. Only the
        // online version gets the issuer-cert-info extension.
        return tbsSealData.getSealVersion().getValue().intValue();
    }

    /**
     * 印章类型
     * 
     * @return
     */
    public int getSealType() {
        return tbsSealData.getSealType().getValue().intValue();
    }

    /**
     * 印章识别码
     * 
     * @return
     */
    public String getSealIdentifier() {
        return tbsSealData.getSealIdentifier().toString();
    }

    /**
     * 印章名称
     * 
     * @return
     */
    public String getSealName() {
        return tbsSealData.getSealName().toString();
    }

    /**
     * 印章制作者信息
     * 
     * @return
     */
    public DN getSealIssuer() {
        return new DN(tbsSealData.getSealIssuer());
    }

    /**
     * 印章使用者信息
     * 
     * @return
     */
    public DN getSealUser() {
        return new DN(tbsSealData.getSealUser());
    }

    /**
     * 印章持有者信息
     * 
     * @return
     */
    public DN getSealHolder() {
        return new DN(tbsSealData.getSealHolder());
    }

    /**
     * 获取绑定证书的绑定类型
     * 
     * @return
     */
    public int getCertBindingType() {
        return tbsSealData.getCertBinding().getCertBindingType().getValue()
                .intValue();
    }

    /**
     * 获取绑定证书的绑定属性名称
     * 
     * @return
     */
    public String getCertBindingName() {
        ASN1Sequence seq = ASN1Sequence.getInstance(tbsSealData
                .getCertBinding().getCertBindingValue().getOctets());
        if( SealX509Name.DefaultSymbols.get((ASN1ObjectIdentifier)seq.getObjectAt(0)) == null )
            return ((ASN1ObjectIdentifier)seq.getObjectAt(0)).getId();
        else
        	return SealX509Name.DefaultSymbols.get((ASN1ObjectIdentifier)seq.getObjectAt(0)).toString();
    }

    /**
     * 获取绑定证书的绑定属性值
     * 
     * @return
     */
    public String getCertBindingValue() {
        byte[] bindValueBuff = tbsSealData.getCertBinding()
                .getCertBindingValue().getOctets();

        // The binding type decides how the same octets are decoded. Type 1 is an attribute
        // type-and-value whose value is printed, type 2 an extension whose value is printed, and
        // type 3 a DER name printed as an X509Name string. Any other type is an extension whose
        // octet-string value is read as text.
        if (this.getCertBindingType() == 1) {
            AttributeTypeAndValue atv = AttributeTypeAndValue
                    .getInstance(ASN1Sequence.getInstance(bindValueBuff));
            return new String(atv.getValue().toASN1Primitive().toString());
        } else if (this.getCertBindingType() == 2) {
            SealExtension ext = SealExtension.getInstance(ASN1Sequence
                    .getInstance(bindValueBuff));
            return new String(ext.getExtValue().toASN1Primitive().toString());
        } else if (this.getCertBindingType() == 3) {
            return X509Name
                    .getInstance(
                            X500Name.getInstance(bindValueBuff)).toString();
        } else {
            SealExtension ext = SealExtension.getInstance(ASN1Sequence
                    .getInstance(bindValueBuff));
            DEROctetString o = (DEROctetString) DEROctetString.getInstance(ext
                    .getExtValue());
            // The first two bytes of the octet-string contents are skipped and the rest is decoded
            // with the platform charset. For example, 10 bytes give an 8-byte string, and fewer
            // than 2 bytes throw an index exception.
            return new String(o.getOctets(), 2, o.getOctets().length - 2);
        }

    }

    /**
     * 获取印章制作时间
     * 
     * @return
     */
    public Date getIssuerTime() {
        // Time hides whether UTCTime or GeneralizedTime was written, so either one decodes here.
        return tbsSealData.getIssuerTime().getDate();
    }

    /**
     * 获取印章生效时间
     * 
     * @return
     */
    public Date getSealStartTime() {
        Extensions extensions = tbsSealData.getExtensions();
        if (extensions != null) {
            Extension ex = extensions
                    .getExtension(SealObjectIdentifiers.beginDate);
            if (ex != null) {
                // The value's string form is parsed as UTCTime. Null is returned for an unparsable
                // value, for a missing begin-date extension, and for a seal with no extensions at
                // all.
                String time = ex.getParsedValue().toString();

                try {
                    return new DERUTCTime(time).getDate();
                } catch (ParseException e) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取印章失效时间
     * 
     * @return
     */
    public Date getSealExpiryTime() {
        Extensions extensions = tbsSealData.getExtensions();
        if (extensions != null) {
            Extension ex = extensions
                    .getExtension(SealObjectIdentifiers.endDate);
            if (ex != null) {
                String time;
                ASN1Encodable obj = ex.getParsedValue();
                // A GeneralizedTime is rebuilt from its raw time string; any other value's string
                // form is read as UTCTime. getAdjustedDate maps two-digit year 49 to 2049 and 50
                // to 1950.
                if (obj instanceof ASN1GeneralizedTime) {
                    time = ((ASN1GeneralizedTime) obj).getTimeString();
                } else {
                    time = ex.getParsedValue().toString();
                }

                try {
                    // UTCTime的两位年份按1950-2049解释，与Time编码一致
                    return obj instanceof ASN1GeneralizedTime ? new ASN1GeneralizedTime(time).getDate() : new DERUTCTime(time).getAdjustedDate();
                } catch (ParseException e) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * 获取印章图像宽度
     * 
     * @return
     */
    public int getSealPicWidth() {
        return tbsSealData.getSealPic().getWidth().getValue().intValue();
    }

    /**
     * 获取印章图像长度
     * 
     * @return
     */
    public int getSealPicHeight() {
        return tbsSealData.getSealPic().getHeight().getValue().intValue();
    }

    /**
     * 获取印章图像类型
     * 
     * @return
     */
    public String getSealPicType() {
        return tbsSealData.getSealPic().getType().toString();
    }

    /**
     * 获取印章图像数据
     * 
     * @return
     */
    public byte[] getSealPic() {
        return tbsSealData.getSealPic().getPicture().getBytes();
    }

    /**
     * 获取印章制作者证书信息：制作者名称
     * 
     * @return
     */
    public DN getSealIssuerCertInfoDN() {
        Extensions extensions = tbsSealData.getExtensions();
        if (extensions != null) {
            Extension ex = extensions
                    .getExtension(SealObjectIdentifiers.sealIssuerCertInfo);
            if (ex != null) {
                byte[] certInfoData;
                try {
                    // The parsed value is re-encoded to DER so SealIssuerCertInfo.getInstance can
                    // read it from bytes. Only online seals get this extension from the generator,
                    // so other seals return null here and in the two sibling getters.
                    certInfoData = ex.getParsedValue().toASN1Primitive().getEncoded();
                } catch (IOException e) {
                    return null;
                }
                X500Name name = SealIssuerCertInfo.getInstance(certInfoData)
                        .getSealIssuerName();
                return new DN(name);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    /**
     * 获取印章制作者证书信息：证书序列号
     * @return
     */
    public String getSealIssuerCertInfoSN() {
        Extensions extensions = tbsSealData.getExtensions();
        if (extensions != null) {
            Extension ex = extensions
                    .getExtension(SealObjectIdentifiers.sealIssuerCertInfo);
            if (ex != null) {
                byte[] certInfoData;
                try {
                    certInfoData = ex.getParsedValue().toASN1Primitive().getEncoded();
                } catch (IOException e) {
                    return null;
                }
                ASN1Integer sn = SealIssuerCertInfo.getInstance(certInfoData).getSn();
                // The full BigInteger is printed in decimal, so unlike getSerialNumber the value
                // is never narrowed to a long.
                return sn.getValue().toString();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    /**
     * 获取印章制作者证书信息：证书失效时间
     * @return
     */
    public Date getSealIssuerCertInfoNotAfter() {
        Extensions extensions = tbsSealData.getExtensions();
        if (extensions != null) {
            Extension ex = extensions
                    .getExtension(SealObjectIdentifiers.sealIssuerCertInfo);
            if (ex != null) {
                byte[] certInfoData;
                try {
                    certInfoData = ex.getParsedValue().toASN1Primitive().getEncoded();
                } catch (IOException e) {
                    return null;
                }
                Time notafter = SealIssuerCertInfo.getInstance(certInfoData).getNotAfter();
                // The date comes from the maker certificate's notAfter, which the generator
                // wrapped in Time, so either time encoding decodes.
                return notafter.getDate();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    /**
     * 获取明文数据，即印章签名的原文
     * 
     * @return 签名明文数据
     */
    public byte[] getTBSign() {
        try {
            // DER is used because TXSealUtil signed the DER encoding of the tbs data. An encoding
            // failure is printed and gives null.
            return tbsSealData.getEncoded("DER");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取签名值数据，对印章明细数据取摘要并签名之后的值
     * 
     * @return 签名值数据
     */
    public byte[] getSignedData() {
        try {
            // These are the raw signature bytes from the BIT STRING; any failure is printed and
            // gives null.
            return sealData.getSignatureValue().getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 印章签章人证书
     * 
     * @return
     */
    public String getCert() {
        return null;
    }

    /**
     * 印章制作者证书
     * 
     * @return
     */
    public String getSealMakerCert() {
        return null;
    }
    
    /**
     * 印章内容验签
     * @throws VerifyException 
     * 
     */
	public void verify() throws VerifyException {}
}
