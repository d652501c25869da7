/*
 * Identifies a certificate by issuer name, serial number and expiry time, and converts that triple
 * to and from a DER SEQUENCE. Objects cannot change once built: one constructor takes the three
 * values, the other parses them by position, and there are no setters.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.Time;

/**
 * 证书信息 (of the seal maker in a seal, of the signer in a signature).
 * <pre>
 * SealIssuerCertInfo ::= SEQUENCE {
 *     sealIssuerName  Name,
 *     sn              INTEGER,
 *     notAfter        Time
 * }
 * </pre>
 */
public class SealIssuerCertInfo extends ASN1Object {
	private X500Name sealIssuerName;
	private ASN1Integer sn;
	private Time notAfter;

	public static SealIssuerCertInfo getInstance(Object obj) {
		if (obj instanceof SealIssuerCertInfo) {
			return (SealIssuerCertInfo) obj;
		}
		if (obj != null) {
			return new SealIssuerCertInfo(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public SealIssuerCertInfo(X500Name sealIssuerName, ASN1Integer sn, Time notAfter) {
		this.sealIssuerName = sealIssuerName;
		this.sn = sn;
		this.notAfter = notAfter;
	}

	/**
	 * Reads indices 0 to 2 only, so a shorter sequence fails, and extra elements are dropped and
	 * are lost on re-encoding.
	 */
	private SealIssuerCertInfo(ASN1Sequence seq) {
		this.sealIssuerName = X500Name.getInstance(seq.getObjectAt(0));
		this.sn = ASN1Integer.getInstance(seq.getObjectAt(1));
		// Time.getInstance accepts either UTCTime or GeneralizedTime, so notAfter keeps whichever
		// form the input used.
		this.notAfter = Time.getInstance(seq.getObjectAt(2));
	}

	public X500Name getSealIssuerName() {
		return sealIssuerName;
	}

	public ASN1Integer getSn() {
		return sn;
	}

	public Time getNotAfter() {
		return notAfter;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(sealIssuerName);
		v.add(sn);
		v.add(notAfter);
		return new DERSequence(v);
	}
}
