/*
 * Holds the fourteen fields of the signed seal body and converts them to and from a DER SEQUENCE.
 * A parsed instance comes from getInstance, which reads every member by position and passes
 * certBinding and sealPic to their own getInstance methods. A new instance comes from the
 * no-argument constructor followed by one setter per field. toASN1Primitive then writes the fields
 * in the same fixed order, and keeping the parse and encode orders identical is what makes a round
 * trip return the same structure.
 */
package com.quasadex.seseal.tx.seal.asn1;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERUTF8String;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org2.bouncycastle.asn1.x509.Extensions;
import org2.bouncycastle.asn1.x509.Time;

/**
 * 印章明细数据, the signed part of a TX seal.
 * <pre>
 * TBSSealData ::= SEQUENCE {
 *     version              INTEGER,
 *     sealSerialNumber     INTEGER,
 *     sealVersion          INTEGER,      -- 1 离线, 2 在线
 *     sealType             INTEGER,
 *     sealIdentifier       UTF8String,
 *     sealName             UTF8String,
 *     sealHolder           Name,
 *     sealUser             Name,
 *     certBinding          SealCertBinding,
 *     issuerTime           Time,
 *     sealPic              SealPic,
 *     extensions           Extensions,   -- beginDate, endDate, sealIssuerCertInfo
 *     sealIssuer           Name,
 *     algorithmIdentifier  AlgorithmIdentifier
 * }
 * </pre>
 */
public class TBSSealData extends ASN1Object {
	private ASN1Integer version;
	private ASN1Integer sealSerialNumber;
	private ASN1Integer sealVersion;
	private ASN1Integer sealType;
	private DERUTF8String sealIdentifier;
	private DERUTF8String sealName;
	private X500Name sealHolder;
	private X500Name sealUser;
	/**
	 * Parsed through SealCertBinding.getInstance rather than kept as a raw sequence, so its type
	 * and value can be read without further decoding.
	 */
	private SealCertBinding certBinding;
	private Time issuerTime;
	private SealPic sealPic;
	/**
	 * Held as the library's Extensions type, so callers look entries up by OID with getExtension
	 * instead of by position.
	 */
	private Extensions extensions;
	private X500Name sealIssuer;
	private AlgorithmIdentifier algorithmIdentifier;

	public static TBSSealData getInstance(Object obj) {
		if (obj instanceof TBSSealData) {
			return (TBSSealData) obj;
		}
		if (obj != null) {
			return new TBSSealData(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	/**
	 * Leaves every field null. All fourteen setters must be called before toASN1Primitive, because
	 * the encoding has no optional members.
	 */
	public TBSSealData() {
	}

	/**
	 * The running index i walks from 0 to 13, one step per line, so inserting, removing or
	 * reordering a line shifts every later field. A sequence with fewer than 14 elements fails in
	 * getObjectAt, and a 15th element is ignored.
	 */
	private TBSSealData(ASN1Sequence seq) {
		int i = 0;
		version = ASN1Integer.getInstance(seq.getObjectAt(i++));
		sealSerialNumber = ASN1Integer.getInstance(seq.getObjectAt(i++));
		sealVersion = ASN1Integer.getInstance(seq.getObjectAt(i++));
		sealType = ASN1Integer.getInstance(seq.getObjectAt(i++));
		sealIdentifier = DERUTF8String.getInstance(seq.getObjectAt(i++));
		sealName = DERUTF8String.getInstance(seq.getObjectAt(i++));
		sealHolder = X500Name.getInstance(seq.getObjectAt(i++));
		sealUser = X500Name.getInstance(seq.getObjectAt(i++));
		certBinding = SealCertBinding.getInstance(seq.getObjectAt(i++));
		issuerTime = Time.getInstance(seq.getObjectAt(i++));
		// Index 10 holds the picture; SealPic.getInstance parses its own four members, so a bad
		// image record shows up as an error while the whole body is being parsed.
		sealPic = SealPic.getInstance(seq.getObjectAt(i++));
		extensions = Extensions.getInstance(seq.getObjectAt(i++));
		sealIssuer = X500Name.getInstance(seq.getObjectAt(i++));
		algorithmIdentifier = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
	}

	public ASN1Integer getVersion() {
		return version;
	}

	public void setVersion(ASN1Integer version) {
		this.version = version;
	}

	public ASN1Integer getSealSerialNumber() {
		return sealSerialNumber;
	}

	public void setSealSerialNumber(ASN1Integer sealSerialNumber) {
		this.sealSerialNumber = sealSerialNumber;
	}

	public ASN1Integer getSealVersion() {
		return sealVersion;
	}

	public void setSealVersion(ASN1Integer sealVersion) {
		this.sealVersion = sealVersion;
	}

	public ASN1Integer getSealType() {
		return sealType;
	}

	public void setSealType(ASN1Integer sealType) {
		this.sealType = sealType;
	}

	public DERUTF8String getSealIdentifier() {
		return sealIdentifier;
	}

	public void setSealIdentifier(DERUTF8String sealIdentifier) {
		this.sealIdentifier = sealIdentifier;
	}

	public DERUTF8String getSealName() {
		return sealName;
	}

	public void setSealName(DERUTF8String sealName) {
		this.sealName = sealName;
	}

	public X500Name getSealHolder() {
		return sealHolder;
	}

	public void setSealHolder(X500Name sealHolder) {
		this.sealHolder = sealHolder;
	}

	public X500Name getSealUser() {
		return sealUser;
	}

	public void setSealUser(X500Name sealUser) {
		this.sealUser = sealUser;
	}

	public SealCertBinding getCertBinding() {
		return certBinding;
	}

	public void setCertBinding(SealCertBinding certBinding) {
		this.certBinding = certBinding;
	}

	public Time getIssuerTime() {
		return issuerTime;
	}

	public void setIssuerTime(Time issuerTime) {
		this.issuerTime = issuerTime;
	}

	public SealPic getSealPic() {
		return sealPic;
	}

	public void setSealPic(SealPic sealPic) {
		this.sealPic = sealPic;
	}

	public Extensions getExtensions() {
		return extensions;
	}

	public void setExtensions(Extensions extensions) {
		this.extensions = extensions;
	}

	public X500Name getSealIssuer() {
		return sealIssuer;
	}

	public void setSealIssuer(X500Name sealIssuer) {
		this.sealIssuer = sealIssuer;
	}

	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return algorithmIdentifier;
	}

	public void setAlgorithmIdentifier(AlgorithmIdentifier algorithmIdentifier) {
		this.algorithmIdentifier = algorithmIdentifier;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(sealSerialNumber);
		v.add(sealVersion);
		v.add(sealType);
		v.add(sealIdentifier);
		v.add(sealName);
		v.add(sealHolder);
		v.add(sealUser);
		v.add(certBinding);
		v.add(issuerTime);
		v.add(sealPic);
		v.add(extensions);
		v.add(sealIssuer);
		v.add(algorithmIdentifier);
		return new DERSequence(v);
	}
}
