/*
 * Holds the GM seal header and converts it to and from its three-member DER sequence. GMSealInfo
 * writes "ES", the seal version and its vendor id into it and reads it first when parsing.
 */
package com.quasadex.seseal.gm.seal.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERIA5String;
import org2.bouncycastle.asn1.DERSequence;

/**
 * 电子印章头信息 (GM/T 0031).
 * <pre>
 * SES_Header ::= SEQUENCE {
 *     ID       IA5String,   -- "ES"
 *     version  INTEGER,
 *     Vid      IA5String    -- 厂商标识
 * }
 * </pre>
 */
public class GMHeader extends ASN1Object {
	private DERIA5String id;
	private ASN1Integer version;
	private DERIA5String vid;

	/**
	 * Returns a GMHeader as it is, otherwise parses anything ASN1Sequence.getInstance accepts;
	 * null gives null.
	 */
	public static GMHeader getInstance(Object obj) {
		if (obj instanceof GMHeader) {
			return (GMHeader) obj;
		}
		if (obj != null) {
			return new GMHeader(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public GMHeader(DERIA5String id, ASN1Integer version, DERIA5String vid) {
		this.id = id;
		this.version = version;
		this.vid = vid;
	}

	private GMHeader(ASN1Sequence seq) {
		// Reads members 0 to 2 by position with no size check, so a shorter sequence throws and
		// any extra members are ignored.
		this(DERIA5String.getInstance(seq.getObjectAt(0)), ASN1Integer.getInstance(seq.getObjectAt(1)),
				DERIA5String.getInstance(seq.getObjectAt(2)));
	}

	public ASN1Integer getVersion() {
		return version;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// The order must stay id, version, vid, which is the order the sequence constructor reads.
		v.add(id);
		v.add(version);
		v.add(vid);
		return new DERSequence(v);
	}
}
