/*
 * Maps digest algorithm identifiers, given as dotted strings, to MessageDigest names. The table is
 * static and built once when the class loads, and the single lookup falls back to the identifier
 * itself.
 */
package com.quasadex.tsp;

import java.util.HashMap;
import java.util.Map;

import org2.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org2.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org2.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org2.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * 时间戳摘要算法: the JCA MessageDigest name of a digest algorithm identifier.
 */
public class TSPUtil {
	/**
	 * Keyed by the dotted string from getId, so callers must pass that string form rather than an
	 * identifier object.
	 */
	private static Map<String, String> digestNames = new HashMap<String, String>();

	static {
		digestNames.put(PKCSObjectIdentifiers.md5.getId(), "MD5");
		digestNames.put(OIWObjectIdentifiers.idSHA1.getId(), "SHA-1");
		digestNames.put(NISTObjectIdentifiers.id_sha224.getId(), "SHA-224");
		digestNames.put(NISTObjectIdentifiers.id_sha256.getId(), "SHA-256");
		digestNames.put(NISTObjectIdentifiers.id_sha384.getId(), "SHA-384");
		digestNames.put(NISTObjectIdentifiers.id_sha512.getId(), "SHA-512");
		digestNames.put(GMObjectIdentifiers.sm3.getId(), "SM3");
	}

	/**
	 * @return the name, or the identifier itself when it is not in the table (providers also
	 *         know digests by their identifiers)
	 */
	public static String getDigestAlgName(String digestAlgOID) {
		// A null argument gives null, because HashMap allows a lookup with a null key and the
		// fallback then returns the argument.
		String name = digestNames.get(digestAlgOID);
		return name != null ? name : digestAlgOID;
	}
}
