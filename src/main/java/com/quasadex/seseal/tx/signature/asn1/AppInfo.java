/*
 * Pairs an application name with its version string and converts the pair to and from a
 * two-element DER SEQUENCE of UTF8Strings.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERUTF8String;

/**
 * 签章应用信息.
 * <pre>
 * AppInfo ::= SEQUENCE {
 *     name     UTF8String,
 *     version  UTF8String
 * }
 * </pre>
 */
public class AppInfo extends ASN1Object {
	private DERUTF8String name;
	private DERUTF8String version;

	public static AppInfo getInstance(Object obj) {
		if (obj instanceof AppInfo) {
			return (AppInfo) obj;
		}
		if (obj != null) {
			return new AppInfo(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public AppInfo(DERUTF8String name, DERUTF8String version) {
		this.name = name;
		this.version = version;
	}

	/**
	 * Parses by position and passes the values to the public constructor, so both ways of creating
	 * an object set the fields the same way. A member encoded as any string type other than
	 * UTF8String is rejected by DERUTF8String.getInstance.
	 */
	private AppInfo(ASN1Sequence seq) {
		this(DERUTF8String.getInstance(seq.getObjectAt(0)), DERUTF8String.getInstance(seq.getObjectAt(1)));
	}

	public DERUTF8String getName() {
		return name;
	}

	public DERUTF8String getVersion() {
		return version;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(name);
		v.add(version);
		return new DERSequence(v);
	}
}
