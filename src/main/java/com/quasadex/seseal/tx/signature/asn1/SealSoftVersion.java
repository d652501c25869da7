/*
 * Holds an integer type and a UTF8 version string and converts them both ways: getInstance builds
 * the object from an instance or any input that parses as a sequence, and toASN1Primitive writes
 * the two fields back as a DER sequence in the same order.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERUTF8String;

/**
 * 签章软件版本.
 * <pre>
 * SealSoftVersion ::= SEQUENCE {
 *     type     INTEGER,
 *     version  UTF8String
 * }
 * </pre>
 */
public class SealSoftVersion extends ASN1Object {
	private ASN1Integer type;
	private DERUTF8String version;

	/**
	 * Returns an existing instance unchanged and parses anything else non-null as a sequence. A
	 * null argument gives null, so callers must check the result.
	 */
	public static SealSoftVersion getInstance(Object obj) {
		if (obj instanceof SealSoftVersion) {
			return (SealSoftVersion) obj;
		}
		if (obj != null) {
			return new SealSoftVersion(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public SealSoftVersion(ASN1Integer type, DERUTF8String version) {
		this.type = type;
		this.version = version;
	}

	/**
	 * Element 0 must be the integer and element 1 the string; extra elements are ignored.
	 */
	private SealSoftVersion(ASN1Sequence seq) {
		this(ASN1Integer.getInstance(seq.getObjectAt(0)), DERUTF8String.getInstance(seq.getObjectAt(1)));
	}

	public ASN1Integer getType() {
		return type;
	}

	public DERUTF8String getVersion() {
		return version;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(type);
		v.add(version);
		return new DERSequence(v);
	}
}
