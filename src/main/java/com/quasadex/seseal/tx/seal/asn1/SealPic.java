/*
 * Carries a seal image together with its width, height and format string, and converts them to and
 * from a four-element DER SEQUENCE. The image bytes sit in a BIT STRING. The constructors store
 * whatever integers and format text they are given and do not check them.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERBitString;
import org2.bouncycastle.asn1.DERIA5String;
import org2.bouncycastle.asn1.DERSequence;

/**
 * 印章图片.
 * <pre>
 * SealPic ::= SEQUENCE {
 *     width    INTEGER,      -- mm
 *     height   INTEGER,      -- mm
 *     type     IA5String,    -- "png", "jpg" ...
 *     picture  BIT STRING
 * }
 * </pre>
 */
public class SealPic extends ASN1Object {
	private ASN1Integer width;
	private ASN1Integer height;
	private DERIA5String type;
	private DERBitString picture;

	public static SealPic getInstance(Object obj) {
		if (obj instanceof SealPic) {
			return (SealPic) obj;
		}
		if (obj != null) {
			return new SealPic(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public SealPic(ASN1Integer width, ASN1Integer height, DERIA5String type, DERBitString picture) {
		this.width = width;
		this.height = height;
		this.type = type;
		this.picture = picture;
	}

	/**
	 * Parses by position in the order width, height, type, picture. Index 2 must really be an
	 * IA5String, because DERIA5String.getInstance rejects a UTF8String or any other string type
	 * there.
	 */
	private SealPic(ASN1Sequence seq) {
		this.width = ASN1Integer.getInstance(seq.getObjectAt(0));
		this.height = ASN1Integer.getInstance(seq.getObjectAt(1));
		this.type = DERIA5String.getInstance(seq.getObjectAt(2));
		this.picture = DERBitString.getInstance(seq.getObjectAt(3));
	}

	public ASN1Integer getWidth() {
		return width;
	}

	public ASN1Integer getHeight() {
		return height;
	}

	public DERIA5String getType() {
		return type;
	}

	/**
	 * Returns the BIT STRING wrapper itself, not the raw image bytes.
	 */
	public DERBitString getPicture() {
		return picture;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(width);
		v.add(height);
		v.add(type);
		v.add(picture);
		return new DERSequence(v);
	}
}
