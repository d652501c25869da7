/*
 * Fixes the object identifiers, all under one arc, that name the seal extensions and the signature
 * attributes. As interface fields they are public, static and final, built once when the interface
 * is first used.
 */
package com.quasadex.seseal;

import org2.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 印章与签章结构中使用的对象标识符.
 *
 * The arc is private to this SDK (a 2.25 UUID arc): seal items under .1, signature attributes
 * under .2. Seals and signatures made here carry these values, and the parsers look them up.
 */
public interface SealObjectIdentifiers {
	ASN1ObjectIdentifier sealArc = new ASN1ObjectIdentifier("2.25.285278527173914642354962594233867231178");

	// 印章扩展项
	ASN1ObjectIdentifier sealItem = sealArc.branch("1");
	/**
	 * Each item appends its own number to sealItem: sealVersion is the arc followed by .1.1 and
	 * certBinding the arc followed by .1.6. GMSealInfo keys its extensions by these.
	 */
	ASN1ObjectIdentifier sealVersion = sealItem.branch("1");
	ASN1ObjectIdentifier sealIdentifier = sealItem.branch("2");
	ASN1ObjectIdentifier sealIssuer = sealItem.branch("3");
	ASN1ObjectIdentifier sealUser = sealItem.branch("4");
	ASN1ObjectIdentifier sealHolder = sealItem.branch("5");
	ASN1ObjectIdentifier certBinding = sealItem.branch("6");
	ASN1ObjectIdentifier beginDate = sealItem.branch("7");
	ASN1ObjectIdentifier endDate = sealItem.branch("8");
	ASN1ObjectIdentifier sealIssuerCertInfo = sealItem.branch("9");

	// 签章结果属性
	ASN1ObjectIdentifier signatureItem = sealArc.branch("2");
	/**
	 * Signature attributes follow the same pattern: contentDigest is the arc followed by .2.1 and
	 * signTimeShow the arc followed by .2.11. Changing any number makes the parsers miss those
	 * items in seals and signatures already made.
	 */
	ASN1ObjectIdentifier contentDigest = signatureItem.branch("1");
	ASN1ObjectIdentifier seal = signatureItem.branch("2");
	ASN1ObjectIdentifier sealIssuerAndSerialNumber = signatureItem.branch("3");
	ASN1ObjectIdentifier time = signatureItem.branch("4");
	ASN1ObjectIdentifier timeStamp = signatureItem.branch("5");
	ASN1ObjectIdentifier contentGenAlgVersion = signatureItem.branch("6");
	ASN1ObjectIdentifier appInfo = signatureItem.branch("7");
	ASN1ObjectIdentifier docName = signatureItem.branch("8");
	ASN1ObjectIdentifier hostInfo = signatureItem.branch("9");
	ASN1ObjectIdentifier sealSoftVersionAttribute = signatureItem.branch("10");
	ASN1ObjectIdentifier signTimeShow = signatureItem.branch("11");
}
