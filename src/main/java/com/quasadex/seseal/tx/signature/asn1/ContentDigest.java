/*
 * Records, by OID, which algorithm produced a document digest, together with the digest bytes, and
 * converts the pair to and from a DER SEQUENCE. Nothing here computes or checks the digest, and
 * the octet string is whatever length the caller supplied.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.ASN1OctetString;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;

/**
 * 文档摘要.
 * <pre>
 * ContentDigest ::= SEQUENCE {
 *     digestAlgorithm  OBJECT IDENTIFIER,
 *     digest           OCTET STRING
 * }
 * </pre>
 */
public class ContentDigest extends ASN1Object {
	private ASN1ObjectIdentifier digestAlgorithm;
	private ASN1OctetString digest;

	public static ContentDigest getInstance(Object obj) {
		if (obj instanceof ContentDigest) {
			return (ContentDigest) obj;
		}
		if (obj != null) {
			return new ContentDigest(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public ContentDigest(ASN1ObjectIdentifier digestAlgorithm, ASN1OctetString digest) {
		this.digestAlgorithm = digestAlgorithm;
		this.digest = digest;
	}

	/**
	 * Reads index 0 as the OID and index 1 as the octets before calling the public constructor, so
	 * input with the octet string first fails at once rather than being swapped.
	 */
	private ContentDigest(ASN1Sequence seq) {
		this(ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0)), ASN1OctetString.getInstance(seq.getObjectAt(1)));
	}

	public ASN1ObjectIdentifier getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public ASN1OctetString getDigest() {
		return digest;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(digestAlgorithm);
		v.add(digest);
		return new DERSequence(v);
	}
}
