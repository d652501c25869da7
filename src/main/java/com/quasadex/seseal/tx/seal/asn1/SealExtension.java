/*
 * Holds an identifier, a criticality flag and an octet-string value, and converts them to and from
 * a three-element DER SEQUENCE. Only the value has a getter, so callers read the payload and the
 * identifier and flag matter only for encoding.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org2.bouncycastle.asn1.ASN1Boolean;
import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.ASN1OctetString;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;

/**
 * 证书扩展项 (certificate bindings of type 2 and 4), shaped as an X.509 Extension.
 * <pre>
 * SealExtension ::= SEQUENCE {
 *     extnID     OBJECT IDENTIFIER,
 *     critical   BOOLEAN,
 *     extnValue  OCTET STRING
 * }
 * </pre>
 */
public class SealExtension extends ASN1Object {
	private ASN1ObjectIdentifier extnID;
	private ASN1Boolean critical;
	private ASN1OctetString extValue;

	public static SealExtension getInstance(Object obj) {
		if (obj instanceof SealExtension) {
			return (SealExtension) obj;
		}
		if (obj != null) {
			return new SealExtension(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public SealExtension(ASN1ObjectIdentifier extnID, ASN1Boolean critical, ASN1OctetString extValue) {
		this.extnID = extnID;
		this.critical = critical;
		this.extValue = extValue;
	}

	/**
	 * The critical flag must be present. Members are read by position, so a sequence holding only
	 * an identifier and a value puts the octet string at index 1, where ASN1Boolean.getInstance
	 * rejects it.
	 */
	private SealExtension(ASN1Sequence seq) {
		this.extnID = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
		this.critical = ASN1Boolean.getInstance(seq.getObjectAt(1));
		this.extValue = ASN1OctetString.getInstance(seq.getObjectAt(2));
	}

	public ASN1OctetString getExtValue() {
		return extValue;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(extnID);
		v.add(critical);
		v.add(extValue);
		return new DERSequence(v);
	}
}
