/*
 * Decodes a Base64 seal result once, in the constructor, and answers the parser getters from it.
 * Signed and unsigned attributes are indexed into two maps keyed by attribute identifier, each
 * holding the raw inner bytes of the value. Each getter looks up one entry and parses those bytes
 * on demand. Items this format never holds return fixed nulls. The serial number and issuer fall
 * back to parsing the embedded seal when their own attribute is missing.
 */
package com.quasadex.seseal.tx.signature.parse;

import com.quasadex.seseal.DN;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.tx.seal.asn1.SealIssuerCertInfo;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.tx.signature.asn1.AppInfo;
import com.quasadex.seseal.tx.signature.asn1.ContentDigest;
import com.quasadex.seseal.tx.signature.asn1.HostInfo;
import com.quasadex.seseal.tx.signature.asn1.SealIssuerAndSerialNumber;
import com.quasadex.seseal.tx.signature.asn1.SealResult;
import com.quasadex.seseal.tx.signature.asn1.SealSoftVersion;
import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;
import com.quasadex.tsp.TSParse;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org2.bouncycastle.asn1.ASN1Encodable;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.ASN1OctetString;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.ASN1Set;
import org2.bouncycastle.asn1.DERUTF8String;
import org2.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org2.bouncycastle.asn1.x509.Time;
import org2.bouncycastle.util.encoders.Base64;

/**
 * TX格式签章结果解析 (what TXSignatureUtil writes). Each attribute is an AttributeTypeAndValue whose
 * value is an OCTET STRING holding the DER of the item; a getter gives null for an item the
 * signature does not hold.
 */
public class TXSignatureParse implements ISignatureParser {
	private SealResult sealResult;
	/**
	 * Maps each signed attribute identifier to the octets inside its value. It is filled only by
	 * the constructor, and a repeated identifier keeps the last value because put overwrites.
	 */
	private Map<ASN1ObjectIdentifier, byte[]> authenticated = new HashMap<ASN1ObjectIdentifier, byte[]>();
	/**
	 * Same layout for the unsigned attributes; stays empty when the signer info has no unsigned
	 * list.
	 */
	private Map<ASN1ObjectIdentifier, byte[]> unauthenticated = new HashMap<ASN1ObjectIdentifier, byte[]>();

	/**
	 * All decoding of the outer structure happens here. Later getters only read the two maps or
	 * the already parsed result, never the Base64 text.
	 */
	public TXSignatureParse(String base64) {
		sealResult = SealResult.getInstance(Base64.decode(base64));
		readAttributes(sealResult.getSignerInfo().getAuthenticatedAttributes(), authenticated);
		readAttributes(sealResult.getSignerInfo().getUnauthenticatedAttributes(), unauthenticated);
	}

	/**
	 * A null list means the optional attribute list was absent. Each value must be an OCTET
	 * STRING. Its contents are stored rather than its own encoding, so the typed lookups parse
	 * that inner DER themselves.
	 */
	private static void readAttributes(ASN1Sequence attributes, Map<ASN1ObjectIdentifier, byte[]> into) {
		if (attributes == null) {
			return;
		}
		for (int i = 0; i < attributes.size(); i++) {
			AttributeTypeAndValue atv = AttributeTypeAndValue.getInstance(attributes.getObjectAt(i));
			into.put(atv.getType(), ASN1OctetString.getInstance(atv.getValue()).getOctets());
		}
	}

	private static String b64(byte[] data) {
		return data == null ? null : new String(Base64.encode(data));
	}

	/**
	 * Uses BigInteger.intValue, which keeps only the low 32 bits of values too large for an int.
	 */
	private static Integer intValue(ASN1Integer i) {
		return i == null ? null : i.getValue().intValue();
	}

	private static String string(ASN1Encodable s) {
		return s == null ? null : s.toString();
	}

	/**
	 * Each private lookup from here on parses the stored bytes again on every call and returns
	 * null when the attribute is missing.
	 */
	private ContentDigest contentDigest() {
		byte[] b = authenticated.get(SealObjectIdentifiers.contentDigest);
		return b == null ? null : ContentDigest.getInstance(b);
	}

	private SealIssuerCertInfo signCertInfo() {
		byte[] b = authenticated.get(SealObjectIdentifiers.sealIssuerCertInfo);
		return b == null ? null : SealIssuerCertInfo.getInstance(b);
	}

	private SealIssuerAndSerialNumber sealIssuerAndSerialNumber() {
		byte[] b = authenticated.get(SealObjectIdentifiers.sealIssuerAndSerialNumber);
		return b == null ? null : SealIssuerAndSerialNumber.getInstance(b);
	}

	private AppInfo appInfo() {
		byte[] b = authenticated.get(SealObjectIdentifiers.appInfo);
		return b == null ? null : AppInfo.getInstance(b);
	}

	private HostInfo hostInfo() {
		byte[] b = authenticated.get(SealObjectIdentifiers.hostInfo);
		return b == null ? null : HostInfo.getInstance(b);
	}

	private SealSoftVersion softVersion() {
		byte[] b = authenticated.get(SealObjectIdentifiers.sealSoftVersionAttribute);
		return b == null ? null : SealSoftVersion.getInstance(b);
	}

	/**
	 * Re-encodes each element of a certificate or CRL set as DER, then Base64, keeping set order.
	 * A null set gives null and an empty set gives an empty array. The checked IOException is
	 * rethrown unchecked because the interface getters declare none.
	 */
	private static String[] toBase64(ASN1Set set) {
		if (set == null) {
			return null;
		}
		String[] out = new String[set.size()];
		for (int i = 0; i < out.length; i++) {
			try {
				out[i] = b64(set.getObjectAt(i).toASN1Primitive().getEncoded("DER"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return out;
	}

	@Override
	public Integer getVersion() {
		return intValue(sealResult.getVersion());
	}

	@Override
	public byte[] getSeal() {
		return authenticated.get(SealObjectIdentifiers.seal);
	}

	@Override
	public byte[] getSignedValue() {
		// Taken from the signer info itself, not from the attribute maps.
		return sealResult.getSignerInfo().getSignature().getOctets();
	}

	@Override
	public String getSealSerialNumber() {
		// Prefers the issuer-and-serial attribute. Without it, the embedded seal is parsed for its
		// serial number, and with neither the result is null.
		SealIssuerAndSerialNumber isn = sealIssuerAndSerialNumber();
		if (isn != null) {
			return isn.getSerialNumber().getValue().toString();
		}
		return getSeal() == null ? null : new TXSealParse(getSeal()).getSerialNumber();
	}

	@Override
	public byte[] getTimeStamp() {
		return authenticated.get(SealObjectIdentifiers.timeStamp);
	}

	@Override
	public String getSealB64() {
		return b64(getSeal());
	}

	@Override
	public String getTimeStampB64() {
		return b64(getTimeStamp());
	}

	@Override
	public String getSealSoftVersion() {
		SealSoftVersion v = softVersion();
		return v == null ? null : v.getVersion().getString();
	}

	/**
	 * The sign time, or the time-stamp's time when the signature holds a time-stamp instead.
	 */
	@Override
	public Date getTime() {
		// A stored time attribute wins; only without one is the time-stamp token parsed for its
		// generation time. Any parse error is printed and returns null, the same as having
		// neither.
		byte[] time = authenticated.get(SealObjectIdentifiers.time);
		try {
			if (time != null) {
				return Time.getInstance(ASN1Primitive.fromByteArray(time)).getDate();
			}
			if (getTimeStamp() != null) {
				return new TSParse(getTimeStampB64()).getGenTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public byte[] getDigest() {
		ContentDigest d = contentDigest();
		return d == null ? null : d.getDigest().getOctets();
	}

	@Override
	public byte[] getContent() {
		return sealResult.getContent() == null ? null : sealResult.getContent().getOctets();
	}

	@Override
	public String getDigestAlgorithm() {
		ContentDigest d = contentDigest();
		return d == null ? null : DigestAlgorithmUtil.getAlgorithmName(d.getDigestAlgorithm());
	}

	@Override
	public String[] getCertificates() {
		return toBase64(sealResult.getCertificates());
	}

	@Override
	public String[] getCrls() {
		return toBase64(sealResult.getCrls());
	}

	/**
	 * 签章人证书: the first certificate the signature carries.
	 */
	@Override
	public String getSignCert() {
		String[] certs = getCertificates();
		// A missing certificate set and an empty one both give null.
		return certs == null || certs.length == 0 ? null : certs[0];
	}

	@Override
	public String getSignCertSN() {
		SealIssuerCertInfo info = signCertInfo();
		return info == null ? null : info.getSn().getValue().toString();
	}

	@Override
	public DN getSignCertDN() {
		SealIssuerCertInfo info = signCertInfo();
		return info == null ? null : new DN(info.getSealIssuerName());
	}

	@Override
	public Date getSignCertNotAfter() {
		SealIssuerCertInfo info = signCertInfo();
		return info == null ? null : info.getNotAfter().getDate();
	}

	@Override
	public DN getSealIssuerName() {
		SealIssuerAndSerialNumber isn = sealIssuerAndSerialNumber();
		if (isn != null) {
			return new DN(isn.getIssuer());
		}
		// Same fallback order as getSealSerialNumber: the issuer attribute first, then the
		// embedded seal's issuer.
		return getSeal() == null ? null : new TXSealParse(getSeal()).getSealIssuer();
	}

	@Override
	public String getDocName() {
		// The stored bytes are the DER of a UTF8String.
		byte[] b = authenticated.get(SealObjectIdentifiers.docName);
		return b == null ? null : DERUTF8String.getInstance(b).getString();
	}

	@Override
	public String getAppInfoName() {
		AppInfo a = appInfo();
		return a == null ? null : a.getName().getString();
	}

	@Override
	public String getAppInfoVersion() {
		AppInfo a = appInfo();
		return a == null ? null : a.getVersion().getString();
	}

	/** The TX signature has no authorisation data: null. */
	@Override
	public Integer getSealAuthType() {
		return null;
	}

	@Override
	public String getSealAuthDataSum() {
		return null;
	}

	@Override
	public byte[] getAuthSignature() {
		return null;
	}

	@Override
	public String getAuthSignAlg() {
		return null;
	}

	@Override
	public Integer getContentGenAlgVersion() {
		// The stored bytes are the DER of a bare INTEGER.
		byte[] b = authenticated.get(SealObjectIdentifiers.contentGenAlgVersion);
		return b == null ? null : intValue(ASN1Integer.getInstance(b));
	}

	@Override
	public String getHostInfoComputerName() {
		HostInfo h = hostInfo();
		return h == null ? null : h.getComputerName().getString();
	}

	@Override
	public String getHostInfoMacAddress() {
		HostInfo h = hostInfo();
		return h == null ? null : h.getMac().getString();
	}

	@Override
	public String getHostInfoIp() {
		HostInfo h = hostInfo();
		return h == null ? null : h.getIp().getString();
	}

	@Override
	public Integer getSignTimeColor() {
		SignTimeShow s = getSignTimeShow();
		return s == null ? null : intValue(s.getColor());
	}

	@Override
	public Integer getSignTimeShowFormat() {
		SignTimeShow s = getSignTimeShow();
		return s == null ? null : intValue(s.getFormat());
	}

	@Override
	public SignTimeShow getSignTimeShow() {
		// Read from the unsigned map, unlike every other item, so these display settings lie
		// outside what the signature value covers.
		byte[] b = unauthenticated.get(SealObjectIdentifiers.signTimeShow);
		return b == null ? null : SignTimeShow.getInstance(b);
	}

	@Override
	public String getSignTimePosition() {
		SignTimeShow s = getSignTimeShow();
		return s == null ? null : string(s.getPosition());
	}

	@Override
	public Integer getSignTimeFontSize() {
		SignTimeShow s = getSignTimeShow();
		return s == null ? null : intValue(s.getFontSize());
	}

	@Override
	public String getSignTimeFontName() {
		SignTimeShow s = getSignTimeShow();
		return s == null ? null : string(s.getFontName());
	}

	/** The TX signature holds no text or handwritten signature pictures: null. */
	@Override
	public String getTextSignPic() {
		return null;
	}

	@Override
	public String getTextSignPicMD() {
		return null;
	}

	@Override
	public String getHandSignPic() {
		return null;
	}

	@Override
	public String getHandSignPicMD() {
		return null;
	}

	@Override
	public Integer getSealSoftVersionType() {
		SealSoftVersion v = softVersion();
		return v == null ? null : intValue(v.getType());
	}

	/**
	 * 签名原文: the DER of the authenticated attributes.
	 */
	@Override
	public byte[] getTbsSign() {
		try {
			// The parsed sequence is re-encoded rather than kept as received; input that was
			// already DER gives back the same bytes. An encoding failure is printed and returns
			// null.
			return sealResult.getSignerInfo().getAuthenticatedAttributes().getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
