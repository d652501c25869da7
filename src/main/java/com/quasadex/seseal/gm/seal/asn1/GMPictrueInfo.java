/*
 * Holds the seal picture's type, bytes and size, and converts it to and from its four-member DER
 * sequence. GMSealInfo fills it from the Base64 picture in SealInfo.
 */
package com.quasadex.seseal.gm.seal.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1OctetString;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERIA5String;
import org2.bouncycastle.asn1.DERSequence;

/**
 * 印章图像信息 (GM/T 0031).
 * <pre>
 * SES_ESPictrueInfo ::= SEQUENCE {
 *     type    IA5String,      -- "png", "jpg" ...
 *     data    OCTET STRING,
 *     width   INTEGER,        -- mm
 *     height  INTEGER         -- mm
 * }
 * </pre>
 */
public class GMPictrueInfo extends ASN1Object {
	private DERIA5String type;
	private ASN1OctetString data;
	private ASN1Integer width;
	private ASN1Integer height;

	/**
	 * Returns a GMPictrueInfo as it is, otherwise parses anything ASN1Sequence.getInstance
	 * accepts; null gives null.
	 */
	public static GMPictrueInfo getInstance(Object obj) {
		if (obj instanceof GMPictrueInfo) {
			return (GMPictrueInfo) obj;
		}
		if (obj != null) {
			return new GMPictrueInfo(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public GMPictrueInfo(DERIA5String type, ASN1OctetString data, ASN1Integer width, ASN1Integer height) {
		this.type = type;
		this.data = data;
		this.width = width;
		this.height = height;
	}

	private GMPictrueInfo(ASN1Sequence seq) {
		// Members are read by position 0 to 3 without a size check, so a sequence with fewer than
		// four members throws and later ones are ignored.
		this(DERIA5String.getInstance(seq.getObjectAt(0)), ASN1OctetString.getInstance(seq.getObjectAt(1)),
				ASN1Integer.getInstance(seq.getObjectAt(2)), ASN1Integer.getInstance(seq.getObjectAt(3)));
	}

	public DERIA5String getType() {
		return type;
	}

	public ASN1OctetString getData() {
		return data;
	}

	/**
	 * Width and height stay ASN1Integer values, so callers convert them to numbers themselves.
	 */
	public ASN1Integer getWidth() {
		return width;
	}

	public ASN1Integer getHeight() {
		return height;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// Written in the same order the sequence constructor reads: type, data, width, height.
		v.add(type);
		v.add(data);
		v.add(width);
		v.add(height);
		return new DERSequence(v);
	}
}
