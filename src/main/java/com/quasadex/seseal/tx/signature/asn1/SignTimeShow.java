/*
 * Holds five display settings for the sign time and converts them both ways. getInstance accepts
 * an instance or any sequence-shaped input, and toASN1Primitive writes the fields back in the same
 * order, so a parsed value re-encodes with its fields in the order it was read.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERUTF8String;

/**
 * 签章时间的显示方式.
 * <pre>
 * SignTimeShow ::= SEQUENCE {
 *     format    INTEGER,
 *     fontName  UTF8String,
 *     fontSize  INTEGER,
 *     color     INTEGER,
 *     position  UTF8String    -- "居上", "居中", ... "右下"
 * }
 * </pre>
 */
public class SignTimeShow extends ASN1Object {
	private ASN1Integer format;
	private DERUTF8String fontName;
	private ASN1Integer fontSize;
	private ASN1Integer color;
	private DERUTF8String position;

	/**
	 * An existing instance is returned as is and null gives null; any other input is parsed as a
	 * sequence.
	 */
	public static SignTimeShow getInstance(Object obj) {
		if (obj instanceof SignTimeShow) {
			return (SignTimeShow) obj;
		}
		if (obj != null) {
			return new SignTimeShow(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public SignTimeShow(ASN1Integer format, DERUTF8String fontName, ASN1Integer fontSize, ASN1Integer color,
			DERUTF8String position) {
		this.format = format;
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.color = color;
		this.position = position;
	}

	/**
	 * Fields are read strictly by position, 0 to 4, with no size check. A sequence with fewer than
	 * five elements fails here, and elements after the fifth are ignored.
	 */
	private SignTimeShow(ASN1Sequence seq) {
		this(ASN1Integer.getInstance(seq.getObjectAt(0)), DERUTF8String.getInstance(seq.getObjectAt(1)),
				ASN1Integer.getInstance(seq.getObjectAt(2)), ASN1Integer.getInstance(seq.getObjectAt(3)),
				DERUTF8String.getInstance(seq.getObjectAt(4)));
	}

	public ASN1Integer getFormat() {
		return format;
	}

	public DERUTF8String getFontName() {
		return fontName;
	}

	public ASN1Integer getFontSize() {
		return fontSize;
	}

	public ASN1Integer getColor() {
		return color;
	}

	public DERUTF8String getPosition() {
		return position;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// The order here must match the positional reads in the sequence constructor, or re-parsed
		// values land in the wrong fields.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(format);
		v.add(fontName);
		v.add(fontSize);
		v.add(color);
		v.add(position);
		return new DERSequence(v);
	}
}
