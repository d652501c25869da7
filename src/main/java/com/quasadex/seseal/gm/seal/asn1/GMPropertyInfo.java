/*
 * Holds the seal's property block, that is its type, name, signer certificates and three times,
 * and converts it to and from a six-member DER sequence. GMSealInfo builds it with the type raised
 * by one and exactly one certificate in the list.
 */
package com.quasadex.seseal.gm.seal.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.ASN1UTCTime;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERUTF8String;

/**
 * 印章属性信息 (GM/T 0031).
 * <pre>
 * SES_ESPropertyInfo ::= SEQUENCE {
 *     type        INTEGER,                  -- 印章类型 + 1
 *     name        UTF8String,
 *     certList    SEQUENCE OF OCTET STRING, -- DER certificates of the signer
 *     createDate  UTCTime,
 *     validStart  UTCTime,
 *     validEnd    UTCTime
 * }
 * </pre>
 */
public class GMPropertyInfo extends ASN1Object {
	/**
	 * The stored type is SealInfo's sealType plus one, so a sealType of 0 is written as 1.
	 */
	private ASN1Integer type;
	private DERUTF8String name;
	/**
	 * Each element is an OCTET STRING holding a DER certificate. The list is kept as a raw
	 * sequence and its elements are not checked here.
	 */
	private ASN1Sequence certList;
	/**
	 * UTCTime holds a two-digit year. The three times are the creation, the start of validity and
	 * the end of validity.
	 */
	private ASN1UTCTime createDate;
	private ASN1UTCTime validStart;
	private ASN1UTCTime validEnd;

	public static GMPropertyInfo getInstance(Object obj) {
		if (obj instanceof GMPropertyInfo) {
			return (GMPropertyInfo) obj;
		}
		if (obj != null) {
			return new GMPropertyInfo(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public GMPropertyInfo(ASN1Integer type, DERUTF8String name, ASN1Sequence certList, ASN1UTCTime createDate,
			ASN1UTCTime validStart, ASN1UTCTime validEnd) {
		this.type = type;
		this.name = name;
		this.certList = certList;
		this.createDate = createDate;
		this.validStart = validStart;
		this.validEnd = validEnd;
	}

	private GMPropertyInfo(ASN1Sequence seq) {
		// Positions 0 to 5 are read without a size check, so a shorter sequence throws.
		this(ASN1Integer.getInstance(seq.getObjectAt(0)), DERUTF8String.getInstance(seq.getObjectAt(1)),
				ASN1Sequence.getInstance(seq.getObjectAt(2)), ASN1UTCTime.getInstance(seq.getObjectAt(3)),
				ASN1UTCTime.getInstance(seq.getObjectAt(4)), ASN1UTCTime.getInstance(seq.getObjectAt(5)));
	}

	public ASN1Integer getType() {
		return type;
	}

	public DERUTF8String getName() {
		return name;
	}

	public ASN1Sequence getCertList() {
		return certList;
	}

	public ASN1UTCTime getCreateDate() {
		return createDate;
	}

	public ASN1UTCTime getValidStart() {
		return validStart;
	}

	public ASN1UTCTime getValidEnd() {
		return validEnd;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// The order matches the reading constructor; changing it breaks the parsing of what this
		// writes.
		v.add(type);
		v.add(name);
		v.add(certList);
		v.add(createDate);
		v.add(validStart);
		v.add(validEnd);
		return new DERSequence(v);
	}
}
