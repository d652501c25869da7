/*
 * Reads a certificate binding from its DER bytes, and the superclass does the parsing of the
 * sequence.
 */
package com.quasadex.seseal;

import org2.bouncycastle.asn1.ASN1Sequence;

/**
 * 印章证书绑定, as the GM seal's certBinding extension holds it: the same structure as the TX
 * seal's binding (SealCertBindingGenerator makes both).
 */
public class SealCertBinding extends com.quasadex.seseal.tx.seal.asn1.SealCertBinding {

	/**
	 * The bytes must encode a SEQUENCE; anything else makes ASN1Sequence.getInstance throw.
	 */
	public static SealCertBinding getInstance(byte[] encoded) {
		return new SealCertBinding(ASN1Sequence.getInstance(encoded));
	}

	private SealCertBinding(ASN1Sequence seq) {
		super(seq);
	}
}
