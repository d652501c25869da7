/*
 * Checks the SDK's local certificate verifier from CertVerifyFactory against a chain setting that
 * the @Before method points at a freshly made test CA before each test. Certificates of that CA
 * pass with result 0, while one of another CA or outside its validity gives the expected error
 * code, and the throwing verify gives the matching exception. The tests change one shared settings
 * object, so a test that changes other keys restores them itself. The last test also checks a TX
 * seal signature's value against the signer's certificate.
 */
package com.quasadex.seseal.verify.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.TestCerts;
import com.quasadex.seseal.tx.signature.TXSignatureUtil;
import com.quasadex.seseal.tx.signature.parse.TXSignatureParse;

import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.util.encoders.Base64;

/** Certificates checked by CertVerifyLocal against the chain of the SDK's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertVerifyLocalTest {
	private static TestCerts ca;
	private static TestCerts user;

	@BeforeClass
	public static void certs() throws Exception {
		ca = TestCerts.ca("CN=Test SM2 CA,O=Test,C=CN");
		user = ca.issue("CN=张三,GIVENNAME=130100199001011234,O=测试单位,C=CN", 11, new Date(), false);
	}

	/** The SDK reads its settings through Config; the chain setting names the test CA. */
	@Before
	public void trustTestCa() throws Exception {
		// The context is set before the first read, which happens here before configManager is
		// used; the chain is then replaced on every run, undoing any change a previous test made.
		com.quasadex.seseal.Config.mContext = RuntimeEnvironment.getApplication();
		com.quasadex.seseal.Config.getProperty("cert.localverify.chain");
		com.quasadex.seseal.Config.configManager.getProperty().setProperty("cert.localverify.chain", ca.certB64());
	}

	@Test
	public void certificateOfTheConfiguredCaIsAccepted() throws Exception {
		ICertVerify verifier = CertVerifyFactory.getInstance();
		// verify throws when the certificate is refused; verifyReturnResult reports the same
		// outcome as a code, 0 for accepted.
		verifier.verify(user.certB64(), null);
		assertEquals(0, verifier.verifyReturnResult(user.certB64(), null).getResult());
	}

	@Test
	public void certificateOfAnotherCaIsRejected() throws Exception {
		TestCerts stranger = TestCerts.ca("CN=Other CA,C=CN").issue("CN=李四,C=CN", 21, new Date(), false);
		ICertVerify verifier = CertVerifyFactory.getInstance();
		try {
			verifier.verify(stranger.certB64(), null);
			fail("a certificate of another CA passed");
		} catch (Exception e) {
			assertEquals(HSConstant.HSR_CERT_VERIFY_CHAIN_MSG, e.getMessage());
		}
		assertEquals(HSConstant.HSR_CERT_VERIFY_CHAIN, verifier.verifyReturnResult(stranger.certB64(), null).getResult());
	}

	@Test
	public void certificateOfOneOfTwoConfiguredChainsIsAccepted() throws Exception {
		// Chains are separated by ';' and the test CA comes second, so a match past the first
		// entry must be enough.
		com.quasadex.seseal.Config.configManager.getProperty().setProperty("cert.localverify.chain",
				TestCerts.ca("CN=Other CA,C=CN").certB64() + ";" + ca.certB64());
		assertEquals(0, CertVerifyFactory.getInstance().verifyReturnResult(user.certB64(), null).getResult());
	}

	/** The identity read from a certificate extension that this certificate lacks. */
	@Test
	public void identityFromAMissingExtensionIsEmpty() throws Exception {
		java.util.Properties settings = com.quasadex.seseal.Config.configManager.getProperty();
		settings.setProperty("cert.certUnique.type", "2");
		// Type 2 reads the identity from the extension with this OID, which the test certificate
		// does not carry.
		settings.setProperty("cert.certUnique.name", "1.2.156.1.8888");
		try {
			assertEquals("", new HSCertParse(user.certB64()).getCertIdentity());
		} finally {
			// Restored in finally because the settings are shared by every test in the run.
			settings.setProperty("cert.certUnique.type", "1");
			settings.setProperty("cert.certUnique.name", "GOrCN");
		}
	}

	@Test
	public void expiredCertificateIsRejected() throws Exception {
		// With notBefore two years back, validity ends 366 days ago: from now minus 731 days plus
		// 365.
		TestCerts expired = ca.issue("CN=王五,C=CN", 31, new Date(System.currentTimeMillis() - 2 * 365 * TestCerts.DAY), false);
		ICertVerify verifier = CertVerifyFactory.getInstance();
		try {
			verifier.verify(expired.certB64(), null);
			fail("an expired certificate passed");
		} catch (com.hebca.pki.CertDateVerifyException e) {
		}
		assertEquals(HSConstant.HSR_CERT_VERIFY_DATE_INVALID,
				verifier.verifyReturnResult(expired.certB64(), null).getResult());
	}

	/** A seal signature checked with its signer's certificate, as made and as changed. */
	@Test
	public void sealSignatureIsCheckedWithTheSignersCertificate() throws Exception {
		com.quasadex.seseal.Signature signature = new com.quasadex.seseal.Signature();
		signature.setVersion(1);
		// The digest is 20 zero bytes; only the signed TBS data and its value matter to this test.
		signature.setDigest(new byte[20]);
		signature.setSignCertDN(new com.quasadex.seseal.DN(X500Name.getInstance(user.cert.getSubjectX500Principal().getEncoded())));
		signature.setSignCertSN("11");
		signature.setSignCertNotAfter(user.cert.getNotAfter());
		signature.setSealIssuer(new com.quasadex.seseal.DN("CN=Seal Maker,C=CN"));
		signature.setSealSn("1001");
		signature.setTimeInfo(new Date());
		TXSignatureParse parser = new TXSignatureParse(new TXSignatureUtil().SESignatureToBase64(signature, user.signer()));
		// The verifier takes the signed value in Base64.
		String signed = new String(Base64.encode(parser.getSignedValue()));
		ICertVerify verifier = CertVerifyFactory.getInstance();

		assertEquals(0, verifier.verifyCertAndSignatureReturnResult(parser.getTbsSign(), user.certB64(), signed).getResult());
		byte[] changed = parser.getTbsSign();
		// Flipping the low bit of the last TBS byte leaves the certificate valid, so the result
		// must be the signature code rather than a certificate code.
		changed[changed.length - 1] ^= 1;
		assertEquals(HSConstant.HSR_VERIFY_SIGNATURE,
				verifier.verifyCertAndSignatureReturnResult(changed, user.certB64(), signed).getResult());
	}
}
