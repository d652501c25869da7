/*
 * Identifies a seal by the pair of an issuer Name and a serial INTEGER, and converts the pair to
 * and from a two-element DER SEQUENCE. The pair cannot change once constructed.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.x500.X500Name;

/**
 * 印章颁发者与序列号, written in place of the whole seal.
 * <pre>
 * SealIssuerAndSerialNumber ::= SEQUENCE {
 *     issuer        Name,
 *     serialNumber  INTEGER
 * }
 * </pre>
 */
public class SealIssuerAndSerialNumber extends ASN1Object {
	private X500Name issuer;
	private ASN1Integer serialNumber;

	public static SealIssuerAndSerialNumber getInstance(Object obj) {
		if (obj instanceof SealIssuerAndSerialNumber) {
			return (SealIssuerAndSerialNumber) obj;
		}
		if (obj != null) {
			return new SealIssuerAndSerialNumber(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public SealIssuerAndSerialNumber(X500Name issuer, ASN1Integer serialNumber) {
		this.issuer = issuer;
		this.serialNumber = serialNumber;
	}

	/**
	 * Index 0 must be a Name and index 1 an INTEGER. The values are passed to the public
	 * constructor, and any elements after index 1 are ignored.
	 */
	private SealIssuerAndSerialNumber(ASN1Sequence seq) {
		this(X500Name.getInstance(seq.getObjectAt(0)), ASN1Integer.getInstance(seq.getObjectAt(1)));
	}

	public X500Name getIssuer() {
		return issuer;
	}

	public ASN1Integer getSerialNumber() {
		return serialNumber;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(issuer);
		v.add(serialNumber);
		return new DERSequence(v);
	}
}
