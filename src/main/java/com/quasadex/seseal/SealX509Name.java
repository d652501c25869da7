/*
 * Copies the X509Name attribute tables and adds G for GIVENNAME to the copies, which leaves
 * X509Name's own tables unchanged.
 */
package com.quasadex.seseal;

import java.util.Hashtable;

import org2.bouncycastle.asn1.x509.X509Name;

/**
 * X509Name的属性名称表, extended with the short name "G" that the certificates of this SDK use for
 * GIVENNAME (CertParse.getSubject("G")).
 */
public class SealX509Name {
	/** lower-case name -> ASN1ObjectIdentifier */
	public static final Hashtable DefaultLookUp = new Hashtable(X509Name.DefaultLookUp);
	/** ASN1ObjectIdentifier -> name */
	public static final Hashtable DefaultSymbols = new Hashtable(X509Name.DefaultSymbols);

	static {
		// The lookup key is lower case like the table's other keys, while the symbol written back
		// is upper case.
		DefaultLookUp.put("g", X509Name.GIVENNAME);
		DefaultSymbols.put(X509Name.GIVENNAME, "G");
	}
}
