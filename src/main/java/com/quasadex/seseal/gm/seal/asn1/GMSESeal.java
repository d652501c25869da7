/*
 * Pairs the seal info with its signature info as the outer two-member sequence of a GM seal.
 * SESealParseFactory tells this form from TX because the sequence does not have three members.
 */
package com.quasadex.seseal.gm.seal.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;

/**
 * GM/T 0031 电子印章.
 * <pre>
 * SESeal ::= SEQUENCE {
 *     esealInfo  SES_SealInfo,
 *     signInfo   SES_SignInfo
 * }
 * </pre>
 */
public class GMSESeal extends ASN1Object {
	private GMSealInfo sealInfo;
	private GMSignInfo signInfo;

	/**
	 * @param obj a GMSESeal, its ASN.1 sequence or its DER bytes
	 */
	public static GMSESeal getInstance(Object obj) {
		if (obj instanceof GMSESeal) {
			return (GMSESeal) obj;
		}
		if (obj != null) {
			// DER bytes and sequences both go through ASN1Sequence.getInstance, and null gives
			// null.
			return new GMSESeal(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public GMSESeal(GMSealInfo sealInfo, GMSignInfo signInfo) {
		this.sealInfo = sealInfo;
		this.signInfo = signInfo;
	}

	private GMSESeal(ASN1Sequence seq) {
		// Member 0 must be the seal info and member 1 the signature info, so a sequence with only
		// one member throws.
		this(GMSealInfo.getInstance(seq.getObjectAt(0)), GMSignInfo.getInstance(seq.getObjectAt(1)));
	}

	public GMSealInfo getSealInfo() {
		return sealInfo;
	}

	public GMSignInfo getSignInfo() {
		return signInfo;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// Seal info comes first because the sequence constructor reads it from position 0.
		v.add(sealInfo);
		v.add(signInfo);
		return new DERSequence(v);
	}
}
