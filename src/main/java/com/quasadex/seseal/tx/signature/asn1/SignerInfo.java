/*
 * Carries a signer's algorithm, signed attribute list, signature bytes and an optional unsigned
 * attribute list. It is either parsed from a sequence through getInstance, or built empty and
 * filled by setters before encoding. toASN1Primitive emits the three required fields in order and
 * adds the unsigned list only when it is set, wrapped in an explicit [0] tag.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1OctetString;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.ASN1TaggedObject;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERTaggedObject;
import org2.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * 签名者信息. The signature is made over the DER of authenticatedAttributes.
 * <pre>
 * SignerInfo ::= SEQUENCE {
 *     signAlgorithm              AlgorithmIdentifier,
 *     authenticatedAttributes    SEQUENCE OF AttributeTypeAndValue,
 *     signature                  OCTET STRING,
 *     unauthenticatedAttributes  [0] EXPLICIT SEQUENCE OF AttributeTypeAndValue OPTIONAL
 * }
 * </pre>
 */
public class SignerInfo extends ASN1Object {
	private AlgorithmIdentifier signAlgorithm;
	private ASN1Sequence authenticatedAttributes;
	private ASN1OctetString signature;
	private ASN1Sequence unauthenticatedAttributes;

	public static SignerInfo getInstance(Object obj) {
		if (obj instanceof SignerInfo) {
			return (SignerInfo) obj;
		}
		if (obj != null) {
			return new SignerInfo(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	/**
	 * Starts with every field null. signAlgorithm, authenticatedAttributes and signature must all
	 * be set before toASN1Primitive, which adds them without a null check.
	 */
	public SignerInfo() {
	}

	private SignerInfo(ASN1Sequence seq) {
		signAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
		authenticatedAttributes = ASN1Sequence.getInstance(seq.getObjectAt(1));
		signature = ASN1OctetString.getInstance(seq.getObjectAt(2));
		// A fourth element is read as the [0] tagged unsigned list. With exactly three elements,
		// the field stays null.
		if (seq.size() > 3) {
			// The cast requires element 3 to be a tagged object; any other type throws
			// ClassCastException. Passing true unwraps the explicit tag to reach the inner
			// sequence.
			unauthenticatedAttributes = ASN1Sequence.getInstance((ASN1TaggedObject) seq.getObjectAt(3), true);
		}
	}

	public void setSignAlgorithm(AlgorithmIdentifier signAlgorithm) {
		this.signAlgorithm = signAlgorithm;
	}

	public ASN1Sequence getAuthenticatedAttributes() {
		return authenticatedAttributes;
	}

	public void setAuthenticatedAttributes(ASN1Sequence authenticatedAttributes) {
		this.authenticatedAttributes = authenticatedAttributes;
	}

	public ASN1OctetString getSignature() {
		return signature;
	}

	public void setSignature(ASN1OctetString signature) {
		this.signature = signature;
	}

	public ASN1Sequence getUnauthenticatedAttributes() {
		return unauthenticatedAttributes;
	}

	public void setUnauthenticatedAttributes(ASN1Sequence unauthenticatedAttributes) {
		this.unauthenticatedAttributes = unauthenticatedAttributes;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(signAlgorithm);
		v.add(authenticatedAttributes);
		v.add(signature);
		// A null list is left out entirely rather than encoded empty, so a three-element input
		// re-encodes to three elements.
		if (unauthenticatedAttributes != null) {
			// The explicit tag wraps the whole sequence inside [0], the form the parsing
			// constructor expects.
			v.add(new DERTaggedObject(true, 0, unauthenticatedAttributes));
		}
		return new DERSequence(v);
	}
}
