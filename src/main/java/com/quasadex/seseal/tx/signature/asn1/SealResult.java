/*
 * Wraps a signature result made of a version, up to three optional explicitly tagged parts and a
 * final signer block, and converts it to and from a DER SEQUENCE. Parsing treats the first element
 * as the version, the last as SignerInfo, and every element in between as a tagged part chosen by
 * its tag number. Encoding writes only the optional parts that are not null, always in tag order
 * 0, 1, 2.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1OctetString;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.ASN1Set;
import org2.bouncycastle.asn1.ASN1TaggedObject;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERTaggedObject;

/**
 * TX格式签章结果.
 * <pre>
 * SealResult ::= SEQUENCE {
 *     version       INTEGER,
 *     content       [0] EXPLICIT OCTET STRING OPTIONAL,
 *     certificates  [1] EXPLICIT SET OF Certificate OPTIONAL,
 *     crls          [2] EXPLICIT SET OF CertificateList OPTIONAL,
 *     signerInfo    SignerInfo
 * }
 * </pre>
 */
public class SealResult extends ASN1Object {
	private ASN1Integer version;
	private ASN1OctetString content;
	private ASN1Set certificates;
	private ASN1Set crls;
	private SignerInfo signerInfo;

	public static SealResult getInstance(Object obj) {
		if (obj instanceof SealResult) {
			return (SealResult) obj;
		}
		if (obj != null) {
			return new SealResult(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public SealResult() {
	}

	/**
	 * Handles any mix of optional parts. With three elements, such as version, [1] certificates
	 * and signerInfo, the loop runs once for i = 1 and sets only certificates, leaving content and
	 * crls null. With two elements the loop does not run at all.
	 */
	private SealResult(ASN1Sequence seq) {
		version = ASN1Integer.getInstance(seq.getObjectAt(0));
		for (int i = 1; i < seq.size() - 1; i++) {
			// Every middle element must be tagged, otherwise the cast throws ClassCastException; a
			// repeated tag number overwrites the earlier value.
			ASN1TaggedObject tagged = (ASN1TaggedObject) seq.getObjectAt(i);
			switch (tagged.getTagNo()) {
			case 0:
				content = ASN1OctetString.getInstance(tagged, true);
				break;
			case 1:
				certificates = ASN1Set.getInstance(tagged, true);
				break;
			case 2:
				crls = ASN1Set.getInstance(tagged, true);
				break;
			default:
				throw new IllegalArgumentException("unknown tag in SealResult: " + tagged.getTagNo());
			}
		}
		signerInfo = SignerInfo.getInstance(seq.getObjectAt(seq.size() - 1));
	}

	public ASN1Integer getVersion() {
		return version;
	}

	public void setVersion(ASN1Integer version) {
		this.version = version;
	}

	public ASN1OctetString getContent() {
		return content;
	}

	public void setContent(ASN1OctetString content) {
		this.content = content;
	}

	public ASN1Set getCertificates() {
		return certificates;
	}

	public void setCertificates(ASN1Set certificates) {
		this.certificates = certificates;
	}

	public ASN1Set getCrls() {
		return crls;
	}

	public void setCrls(ASN1Set crls) {
		this.crls = crls;
	}

	public SignerInfo getSignerInfo() {
		return signerInfo;
	}

	public void setSignerInfo(SignerInfo signerInfo) {
		this.signerInfo = signerInfo;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		// A null field means the part is absent, and each optional part is wrapped in its explicit
		// tag only when it is set. The input order of these parts is not kept: an input with [2]
		// before [1] is written back as [1] then [2].
		if (content != null) {
			v.add(new DERTaggedObject(true, 0, content));
		}
		if (certificates != null) {
			v.add(new DERTaggedObject(true, 1, certificates));
		}
		if (crls != null) {
			v.add(new DERTaggedObject(true, 2, crls));
		}
		v.add(signerInfo);
		return new DERSequence(v);
	}
}
