/*
 * Pairs a binding-type integer with an octet string holding the bound item, and maps that pair to
 * and from a two-element DER SEQUENCE. The type is stored as given; nothing here checks it against
 * the listed codes.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1OctetString;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;

/**
 * 印章证书绑定.
 * <pre>
 * SealCertBinding ::= SEQUENCE {
 *     certBindingType   INTEGER,       -- 1 属性, 2 扩展, 3 主体, 4 扩展(字符串)
 *     certBindingValue  OCTET STRING   -- DER of the bound item
 * }
 * </pre>
 */
public class SealCertBinding extends ASN1Object {
	private ASN1Integer certBindingType;
	private ASN1OctetString certBindingValue;

	public static SealCertBinding getInstance(Object obj) {
		if (obj instanceof SealCertBinding) {
			return (SealCertBinding) obj;
		}
		if (obj != null) {
			return new SealCertBinding(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public SealCertBinding(ASN1Integer certBindingType, ASN1OctetString certBindingValue) {
		this.certBindingType = certBindingType;
		this.certBindingValue = certBindingValue;
	}

	/**
	 * Protected so a subclass can reuse the positional parse: index 0 is the type and index 1 the
	 * value, and any later elements are ignored.
	 */
	protected SealCertBinding(ASN1Sequence seq) {
		this.certBindingType = ASN1Integer.getInstance(seq.getObjectAt(0));
		this.certBindingValue = ASN1OctetString.getInstance(seq.getObjectAt(1));
	}

	public ASN1Integer getCertBindingType() {
		return certBindingType;
	}

	public ASN1OctetString getCertBindingValue() {
		return certBindingValue;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(certBindingType);
		v.add(certBindingValue);
		return new DERSequence(v);
	}
}
