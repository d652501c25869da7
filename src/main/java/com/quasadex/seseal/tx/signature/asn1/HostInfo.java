/*
 * Describes the machine a signature was made on, meaning its IP address, MAC address and computer
 * name, and converts them to and from a three-element DER SEQUENCE. Both addresses are IA5String,
 * so they must be ASCII text, while the computer name is a UTF8String and may hold any Unicode.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERIA5String;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERUTF8String;

/**
 * 签章主机信息.
 * <pre>
 * HostInfo ::= SEQUENCE {
 *     ip            IA5String,
 *     mac           IA5String,
 *     computerName  UTF8String
 * }
 * </pre>
 */
public class HostInfo extends ASN1Object {
	private DERIA5String ip;
	private DERIA5String mac;
	private DERUTF8String computerName;

	public static HostInfo getInstance(Object obj) {
		if (obj instanceof HostInfo) {
			return (HostInfo) obj;
		}
		if (obj != null) {
			return new HostInfo(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	public HostInfo(DERIA5String ip, DERIA5String mac, DERUTF8String computerName) {
		this.ip = ip;
		this.mac = mac;
		this.computerName = computerName;
	}

	/**
	 * Forwards a positional parse to the public constructor; a missing or wrongly typed element
	 * throws, and a fourth element is ignored.
	 */
	private HostInfo(ASN1Sequence seq) {
		this(DERIA5String.getInstance(seq.getObjectAt(0)), DERIA5String.getInstance(seq.getObjectAt(1)),
				DERUTF8String.getInstance(seq.getObjectAt(2)));
	}

	public DERIA5String getIp() {
		return ip;
	}

	public DERIA5String getMac() {
		return mac;
	}

	public DERUTF8String getComputerName() {
		return computerName;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(ip);
		v.add(mac);
		v.add(computerName);
		return new DERSequence(v);
	}
}
