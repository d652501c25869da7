/*
 * Makes SM2 key pairs and SM3withSM2-signed X.509 certificates for the tests: ca creates a
 * self-signed root, and issue on a CA instance creates a new key pair with a certificate signed by
 * that CA's private key and naming its subject as issuer. Each instance pairs a key pair with its
 * certificate and offers a Base64 form, a signer for the seal and signature makers, and, for a
 * time-stamping certificate, Base64 time-stamp responses. The BouncyCastle provider is registered
 * when the class loads, before any call looks it up by name.
 */
package com.quasadex.seseal;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org2.bouncycastle.asn1.x509.BasicConstraints;
import org2.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org2.bouncycastle.asn1.x509.Extension;
import org2.bouncycastle.asn1.x509.KeyPurposeId;
import org2.bouncycastle.cert.jcajce.JcaCertStore;
import org2.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org2.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org2.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org2.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org2.bouncycastle.tsp.TSPAlgorithms;
import org2.bouncycastle.tsp.TimeStampRequestGenerator;
import org2.bouncycastle.tsp.TimeStampResponseGenerator;
import org2.bouncycastle.tsp.TimeStampTokenGenerator;
import org2.bouncycastle.util.encoders.Base64;

/** SM2 keys and certificates made for the tests with the relocated BouncyCastle ("BC2"). */
public class TestCerts {
	/**
	 * Milliseconds in a day, 86,400,000; as a long it keeps products such as 2 * 365 * DAY in long
	 * arithmetic.
	 */
	public static final long DAY = 24L * 3600 * 1000;

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	public final KeyPair keys;
	public final X509Certificate cert;

	private TestCerts(KeyPair keys, X509Certificate cert) {
		this.keys = keys;
		this.cert = cert;
	}

	public static TestCerts ca(String name) throws Exception {
		KeyPair kp = sm2Keys();
		X500Name dn = new X500Name(name);
		// The same name serves as issuer and subject and the key pair signs its own certificate,
		// with serial 1 and the CA flag set.
		return new TestCerts(kp, issue(dn, kp.getPrivate(), dn, kp, BigInteger.ONE, new Date(), true, false));
	}

	/** A certificate issued by this CA, valid from notBefore for a year. */
	public TestCerts issue(String subject, long serial, Date notBefore, boolean timeStamping) throws Exception {
		// Widens the long serial to BigInteger; serials beyond the long range need the other
		// overload.
		return issue(subject, BigInteger.valueOf(serial), notBefore, timeStamping);
	}

	public TestCerts issue(String subject, BigInteger serial, Date notBefore, boolean timeStamping) throws Exception {
		KeyPair kp = sm2Keys();
		// The issuer is taken from this CA certificate's encoded subject, so it matches that
		// subject exactly.
		X500Name issuer = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
		return new TestCerts(kp, issue(issuer, keys.getPrivate(), new X500Name(subject), kp, serial, notBefore, false, timeStamping));
	}

	public String certB64() throws Exception {
		return new String(Base64.encode(cert.getEncoded()));
	}

	/** The signing step the seal and signature makers are given: SM3withSM2 with this key. */
	public IDoSign signer() {
		return new IDoSign() {
			@Override
			public byte[] sign(byte[] toBeSigned) throws Exception {
				// A new Signature object for every call, so the signer keeps no state between
				// calls.
				java.security.Signature s = java.security.Signature.getInstance("SM3withSM2", BouncyCastleProvider.PROVIDER_NAME);
				s.initSign(keys.getPrivate());
				s.update(toBeSigned);
				return s.sign();
			}
		};
	}

	/** A time-stamp response (Base64) of this TSA over the SHA-1 of data. */
	public String timeStamp(byte[] data) throws Exception {
		// The token is signed with SM3withSM2 by this key; the SHA-1 calculator is used for the
		// signing certificate's identifier, and the OID is the policy written into every token.
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME)
						.build("SM3withSM2", keys.getPrivate(), cert),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4"));
		tokens.addCertificates(new JcaCertStore(Collections.singleton(cert)));
		TimeStampRequestGenerator request = new TimeStampRequestGenerator();
		// Asking for the certificate makes the token carry the certificate added above.
		request.setCertReq(true);
		// ALLOWED limits the imprint algorithms the generator accepts; the response serial is the
		// current time in milliseconds and the generation time is now.
		byte[] response = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED)
				.generate(request.generate(TSPAlgorithms.SHA1, MessageDigest.getInstance("SHA-1").digest(data)),
						BigInteger.valueOf(System.currentTimeMillis()), new Date())
				.getEncoded();
		return new String(Base64.encode(response));
	}

	private static KeyPair sm2Keys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
		kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
		return kpg.generateKeyPair();
	}

	private static X509Certificate issue(X500Name issuer, PrivateKey issuerKey, X500Name subject, KeyPair kp,
			BigInteger serial, Date notBefore, boolean ca, boolean timeStamping) throws Exception {
		// Validity starts a day before notBefore and lasts 365 days, so a certificate issued now
		// runs from yesterday to 364 days ahead.
		Date from = new Date(notBefore.getTime() - DAY);
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, serial, from,
				new Date(from.getTime() + 365 * DAY), subject, kp.getPublic());
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		if (timeStamping) {
			// BouncyCastle's time-stamp token generator takes a signing certificate only with this
			// extension present and critical.
			b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		}
		return new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME)
				.getCertificate(b.build(new JcaContentSignerBuilder("SM3withSM2")
						.setProvider(BouncyCastleProvider.PROVIDER_NAME).build(issuerKey)));
	}
}
