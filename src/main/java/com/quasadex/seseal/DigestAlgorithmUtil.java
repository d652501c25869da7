/*
 * Maps digest algorithm names to their ASN.1 object identifiers and back, using two static tables
 * filled once when the class loads.
 */
package com.quasadex.seseal;

import com.hebca.ext.asn1.SMObjectIdentifiers;

import java.util.HashMap;
import java.util.Map;

import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org2.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class DigestAlgorithmUtil {
	private static Map algs = new HashMap();
	private static Map algOid = new HashMap();
	static {
		// Names are case-sensitive keys, and only "MD5", "SHA1" and "SM3" match, so "sha1" or
		// "SHA-1" gets null from getAlgorithmIdentifier.
		algs.put("MD5", PKCSObjectIdentifiers.md5);
		algs.put("SHA1", OIWObjectIdentifiers.idSHA1);
		algs.put("SM3", SMObjectIdentifiers.SM3);
		algOid.put(PKCSObjectIdentifiers.md5, "MD5");
		algOid.put( OIWObjectIdentifiers.idSHA1, "SHA1");
		algOid.put( SMObjectIdentifiers.SM3, "SM3");
	}
	
	public static ASN1ObjectIdentifier getAlgorithmIdentifier(String algName) {
		return (ASN1ObjectIdentifier) algs.get(algName);
	}
	

	public static String getAlgorithmName(ASN1ObjectIdentifier oid) {
		return (String) algOid.get(oid);
	}
}
