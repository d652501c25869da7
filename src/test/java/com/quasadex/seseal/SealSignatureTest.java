/*
 * Encodes Signature objects into TX seal signatures with TXSignatureUtil and the user's SM2
 * signer, then reads them back through parseSignature or TXSignatureParse and compares the fields.
 * Certificates, a time-stamping TSA and a second-precision now are made once in certs; the seal
 * embedded in signatures is made lazily in the @Before method and kept in a static field, so it is
 * built once and reused by later tests. signature() supplies the fields every test needs, and each
 * test adds seal, time, app and host items on top.
 */
package com.quasadex.seseal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.signature.TXSignatureUtil;
import com.quasadex.seseal.tx.signature.parse.TXSignatureParse;
import com.velvato.login.activities.Behind;

import java.security.MessageDigest;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org2.bouncycastle.asn1.x500.X500Name;

/** Seal signatures (TX SealResult) encoded by TXSignatureUtil and read back by TXSignatureParse. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SealSignatureTest {
	/**
	 * getBytes without a charset uses the platform default; only the SHA-1 of these bytes is used,
	 * as the signature's digest.
	 */
	private static final byte[] DOCUMENT = "%PDF-1.4 权益单".getBytes();
	private static TestCerts user;
	private static TestCerts tsa;
	private static TestCerts maker;
	private static String seal;
	private static Date now;

	@BeforeClass
	public static void certs() throws Exception {
		TestCerts ca = TestCerts.ca("CN=Test SM2 CA,O=Test,C=CN");
		user = ca.issue("CN=张三,GIVENNAME=130100199001011234,O=测试单位,C=CN", 11, new Date(), false);
		tsa = ca.issue("CN=Test TSA,O=Test,C=CN", 13, new Date(), true);
		now = new Date(System.currentTimeMillis() / 1000 * 1000);
		maker = ca.issue("CN=Seal Maker,OU=Seals,O=Test,C=CN", 12, new Date(), false);
	}

	/** The seal is made once the test environment has registered the platform's "BC" provider. */
	@Before
	public void seal() throws Exception {
		// The field is static, so it is null only before the first test of this class.
		if (seal == null) {
			seal = new TXSealUtil().SESealToBase64(TestSeals.sealInfo(2, user, maker, now), maker.signer());
		}
	}

	private static Signature signature() throws Exception {
		Signature signature = new Signature();
		signature.setVersion(1);
		// SHA-1 yields 20 bytes, which parseSignature must return unchanged.
		signature.setDigest(MessageDigest.getInstance("SHA1").digest(DOCUMENT));
		// The DN is built from the certificate's encoded subject, so its CN is the 张三 asserted
		// after parsing.
		signature.setSignCertDN(new DN(X500Name.getInstance(user.cert.getSubjectX500Principal().getEncoded())));
		signature.setSignCertSN(user.cert.getSerialNumber().toString());
		signature.setSignCertNotAfter(user.cert.getNotAfter());
		signature.setCertificates(new String[] { user.certB64() });
		return signature;
	}

	@Test
	public void signatureWithSealAndTimeIsParsedBack() throws Exception {
		Signature signature = signature();
		signature.setSealBase64(seal);
		signature.setTimeInfo(now);
		signature.setAppName("velvato");
		signature.setAppVersion("1.0");
		signature.setDocName("权益单.pdf");
		signature.setHostIp("127.0.0.1");
		signature.setHostMac("00:11:22:33:44:55");
		signature.setComputerName("测试机");
		ISESignatureUtil util = new TXSignatureUtil();

		String encoded = util.SESignatureToBase64(signature, user.signer());

		Signature parsed = util.parseSignature(encoded);
		assertArrayEquals(signature.getDigest(), parsed.getDigest());
		assertEquals("张三", parsed.getSignCertDN().getCN());
		assertEquals("11", parsed.getSignCertSN());
		assertEquals(user.cert.getNotAfter(), parsed.getSignCertNotAfter());
		assertEquals(seal, parsed.getSealBase64());
		// The seal serial and issuer were never set on signature; they come from the embedded
		// seal, whose serial TestSeals sets to 1001 and whose issuer is the maker.
		assertEquals("1001", parsed.getSealSn());
		assertEquals("Seal Maker", parsed.getSealIssuer().getCN());
		assertEquals(now, parsed.getTimeInfo());
		assertEquals(user.certB64(), parsed.getCertificates()[0]);
		assertEquals("velvato", parsed.getAppName());
		assertEquals("权益单.pdf", parsed.getDocName());
		assertEquals("00:11:22:33:44:55", parsed.getHostMac());
		assertEquals("测试机", parsed.getComputerName());
		TXSignatureParse parser = new TXSignatureParse(encoded);
		assertEquals("SHA1", parser.getDigestAlgorithm());
		assertEquals(user.certB64(), parser.getSignCert());
	}

	/** A serial beyond the long range, as certificates have, and only some of the app, host and time-display items. */
	@Test
	public void signatureWithALongSerialAndPartialItemsIsBuilt() throws Exception {
		// 30 digits, more than the 19 a long can hold, used for both the certificate serial and
		// the seal serial.
		String serial = "123456789012345678901234567890";
		Signature signature = signature();
		signature.setSignCertSN(serial);
		signature.setSealIssuer(new DN("CN=Test SM2 CA,O=Test,C=CN"));
		signature.setSealSn(serial);
		signature.setTimeInfo(now);
		signature.setAppName("velvato");
		signature.setHostIp("127.0.0.1");
		// The font size is written through Behind rather than a setter call, and the parser reads
		// it back as Integer 12.
		Behind.set(signature, "fontSize", 12);

		TXSignatureParse parser = new TXSignatureParse(new TXSignatureUtil().SESignatureToBase64(signature, user.signer()));

		assertEquals(serial, parser.getSignCertSN());
		assertEquals(serial, parser.getSealSerialNumber());
		assertEquals("velvato", parser.getAppInfoName());
		assertEquals("127.0.0.1", parser.getHostInfoIp());
		assertEquals(Integer.valueOf(12), parser.getSignTimeFontSize());
	}

	@Test
	public void signatureNamingTheSealWithATimeStampTakesItsTimeFromTheTimeStamp() throws Exception {
		Signature signature = signature();
		signature.setSealIssuer(new DN("CN=Seal Maker,OU=Seals,O=Test,C=CN"));
		signature.setSealSn("1001");
		// the program makes no time-stamped signature: other signers do
		Behind.set(signature, "timestamp", tsa.timeStamp(signature.getDigest()));

		TXSignatureParse parser = new TXSignatureParse(new TXSignatureUtil().SESignatureToBase64(signature, user.signer()));

		// Only the seal's issuer and serial are given here, so there is no seal to return.
		assertNull(parser.getSeal());
		assertEquals("1001", parser.getSealSerialNumber());
		assertEquals("Seal Maker", parser.getSealIssuerName().getCN());
		assertEquals(signature.getTimestamp(), parser.getTimeStampB64());
		// The parsed time must equal the generation time inside the token, not now, and no time
		// display is expected.
		assertEquals(new com.quasadex.tsp.TSParse(signature.getTimestamp()).getGenTime(), parser.getTime());
		assertNull(parser.getSignTimeShow());
	}
}
