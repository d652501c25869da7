/*
 * Holds the seal maker's signature block of a GM/T 0031 seal as three ASN.1 values and converts
 * between that object and its DER SEQUENCE. Parsing goes through getInstance, which reads the
 * three members by position. Building goes through the no-argument constructor and the three
 * setters, and then toASN1Primitive writes the members back in the same order.
 */
package com.quasadex.seseal.gm.seal.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.ASN1OctetString;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERBitString;
import org2.bouncycastle.asn1.DERSequence;

/**
 * 制章人签名信息 (GM/T 0031). The signature covers SEQUENCE { sealInfo, cert, signatureAlgorithm }.
 * <pre>
 * SES_SignInfo ::= SEQUENCE {
 *     cert                OCTET STRING,       -- DER certificate of the seal maker
 *     signatureAlgorithm  OBJECT IDENTIFIER,
 *     signData            BIT STRING
 * }
 * </pre>
 */
public class GMSignInfo extends ASN1Object {
	private ASN1OctetString cert;
	private ASN1ObjectIdentifier signatureAlgorithm;
	private DERBitString signData;

	/**
	 * Returns the argument itself when it is already a GMSignInfo, and null for null; anything
	 * else goes to ASN1Sequence.getInstance, which throws on input that is not a sequence.
	 */
	public static GMSignInfo getInstance(Object obj) {
		if (obj instanceof GMSignInfo) {
			return (GMSignInfo) obj;
		}
		if (obj != null) {
			return new GMSignInfo(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public GMSignInfo() {
	}

	/**
	 * Reads members strictly by index, so a sequence with fewer than three elements fails and any
	 * extra elements are ignored.
	 */
	private GMSignInfo(ASN1Sequence seq) {
		cert = ASN1OctetString.getInstance(seq.getObjectAt(0));
		signatureAlgorithm = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(1));
		signData = DERBitString.getInstance(seq.getObjectAt(2));
	}

	public ASN1OctetString getCert() {
		return cert;
	}

	public void setCert(ASN1OctetString cert) {
		this.cert = cert;
	}

	public ASN1ObjectIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(ASN1ObjectIdentifier signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public DERBitString getSignData() {
		return signData;
	}

	public void setSignData(DERBitString signData) {
		this.signData = signData;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(cert);
		v.add(signatureAlgorithm);
		v.add(signData);
		return new DERSequence(v);
	}
}
