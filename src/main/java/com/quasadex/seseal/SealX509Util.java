/*
 * Maps signature algorithm names to OIDs and back through two tables filled once in the static
 * block. It also builds the AlgorithmIdentifier with the parameters each algorithm family needs.
 */
package com.quasadex.seseal;

import java.util.HashMap;
import java.util.Map;

import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.DERNull;
import org2.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org2.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org2.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org2.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * 签名算法名称与对象标识符的对照. Names are looked up without regard to case, so both a
 * provider's "SM3WITHSM2" and "SM3WithSM2" find the same identifier.
 */
public class SealX509Util {
	private static Map<String, ASN1ObjectIdentifier> algorithms = new HashMap<String, ASN1ObjectIdentifier>();
	private static Map<ASN1ObjectIdentifier, String> names = new HashMap<ASN1ObjectIdentifier, String>();

	static {
		add("MD5WithRSA", PKCSObjectIdentifiers.md5WithRSAEncryption);
		add("SHA1WithRSA", PKCSObjectIdentifiers.sha1WithRSAEncryption);
		add("SHA256WithRSA", PKCSObjectIdentifiers.sha256WithRSAEncryption);
		add("SHA384WithRSA", PKCSObjectIdentifiers.sha384WithRSAEncryption);
		add("SHA512WithRSA", PKCSObjectIdentifiers.sha512WithRSAEncryption);
		add("SHA1WithECDSA", X9ObjectIdentifiers.ecdsa_with_SHA1);
		add("SHA256WithECDSA", X9ObjectIdentifiers.ecdsa_with_SHA256);
		add("SM3WithSM2", GMObjectIdentifiers.sm2sign_with_sm3);
	}

	private static void add(String name, ASN1ObjectIdentifier oid) {
		// The lookup key is upper-cased, but names keeps the spelling given here, so
		// getAlgorithmName returns, for example, SM3WithSM2.
		algorithms.put(name.toUpperCase(), oid);
		names.put(oid, name);
	}

	public static ASN1ObjectIdentifier getAlgorithmOID(String algorithmName) {
		// For example, sha256withrsa becomes SHA256WITHRSA and finds sha256WithRSAEncryption. A
		// null name throws NullPointerException from toUpperCase.
		ASN1ObjectIdentifier oid = algorithms.get(algorithmName.toUpperCase());
		if (oid == null) {
			throw new IllegalArgumentException("Unknown signature type requested: " + algorithmName);
		}
		return oid;
	}

	/**
	 * RSA signatures carry NULL parameters; ECDSA and SM2 signatures carry none.
	 */
	public static AlgorithmIdentifier getSigAlgID(ASN1ObjectIdentifier sigOid, String algorithmName) {
		// Only the end of the name decides. SHA256WithRSA gets NULL parameters, while SM3WithSM2
		// and SHA1WithECDSA get none, and sigOid is never checked against the name.
		if (algorithmName.toUpperCase().endsWith("RSA")) {
			return new AlgorithmIdentifier(sigOid, DERNull.INSTANCE);
		}
		return new AlgorithmIdentifier(sigOid);
	}

	public static String getAlgorithmName(ASN1ObjectIdentifier sigOid) {
		// An OID that is not registered above gives null, not an exception.
		return names.get(sigOid);
	}
}
