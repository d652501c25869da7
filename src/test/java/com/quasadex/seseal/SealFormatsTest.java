/*
 * Builds seals in the TX and GM formats through the SDK's makers, feeds the Base64 result back to
 * the parse factory and the format-specific parsers, and checks both the fields read back and the
 * maker's SM2 signature through SealVerifyItemSignatureGM. The CA, user and seal maker
 * certificates are made once in certs and shared by all tests, together with a second-precision
 * now, so every test relies on certs having run first. Two tests change a seal's bytes or its
 * extensions before parsing it, to see the verification failure or the empty binding.
 */
package com.quasadex.seseal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.quasadex.seseal.gm.seal.GMSealUtil;
import com.quasadex.seseal.gm.seal.asn1.GMSESeal;
import com.quasadex.seseal.gm.seal.parse.GMSealParser;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemSignatureGM;
import com.velvato.login.activities.Behind;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org2.bouncycastle.asn1.DERTaggedObject;
import org2.bouncycastle.asn1.x509.Extensions;
import org2.bouncycastle.util.encoders.Base64;

/** Seals made by the SDK's makers, read back by its parsers, checked by its seal verifier. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SealFormatsTest {
	private static final byte[] PICTURE = TestSeals.PICTURE;
	private static TestCerts ca;
	private static TestCerts user;
	private static TestCerts maker;
	private static Date now;

	@BeforeClass
	public static void certs() throws Exception {
		ca = TestCerts.ca("CN=Test SM2 CA,O=Test,C=CN");
		user = ca.issue("CN=张三,GIVENNAME=130100199001011234,O=测试单位,C=CN", 11, new Date(), false);
		// The serials 11 and 12 given here are what the parsers report later, as in the "12"
		// expected for the maker's certificate.
		maker = ca.issue("CN=Seal Maker,OU=Seals,O=Test,C=CN", 12, new Date(), false);
		// Dividing and multiplying by 1000 drops the milliseconds, e.g. 1700000000123 becomes
		// 1700000000000, so equality with times read back from a seal does not hinge on sub-second
		// parts.
		now = new Date(System.currentTimeMillis() / 1000 * 1000);
	}

	@Test
	public void txSealMadeFromHandwritingIsParsedBack() throws Exception {
		HSSeal hsseal = new HSSeal();
		hsseal.setSealSn("1700000000001");
		hsseal.setSealCn("手写签批1700000000001");
		hsseal.setSealName("手写签批");
		hsseal.setSealOwner("签批用户");
		hsseal.setSealIssueDate(now);
		hsseal.setSealStartDate(now);
		hsseal.setSealExpiryDate(new Date(now.getTime() + TestCerts.DAY));
		hsseal.setSealDataType(HSConstant.SEAL_DATA_TYPE_TX);
		// The cast relies on the factory returning a TXSealUtil for the TX data type, and it
		// throws otherwise.
		TXSealUtil util = (TXSealUtil) SESealUtilFactory.getInstance(HSConstant.SEAL_DATA_TYPE_TX);

		// The user's certificate is the binding source, and the picture goes in as Base64 with
		// width 30, height 20 and type png, which parseSeal reports back below.
		String seal = util.makeSeal("CN=Test Seal CA,C=CN", hsseal, new HSCert(user.certB64()),
				new String(Base64.encode(PICTURE)), 30, 20, "png");

		ISealParser parser = SESealParseFactory.getInstance(seal);
		assertTrue(parser instanceof TXSealParse);
		assertEquals("1700000000001", parser.getSerialNumber());
		assertEquals("手写签批1700000000001", parser.getSealIdentifier());
		assertEquals("签批用户", parser.getSealHolder().getCN());
		assertEquals("Test Seal CA", parser.getSealIssuer().getCN());
		// HSCert binds the longer of G and CN: here the id in GIVENNAME
		assertEquals(1, parser.getCertBindingType());
		assertEquals("G", parser.getCertBindingName());
		assertEquals("130100199001011234", parser.getCertBindingValue());
		assertEquals(now, parser.getSealStartTime());
		assertEquals(new Date(now.getTime() + TestCerts.DAY), parser.getSealExpiryTime());
		assertArrayEquals(PICTURE, parser.getSealPic());
		// a version 1 seal is sealed with the SHA-1 of its TBS data
		assertEquals("SHA1", parser.getSignatureAlgorithm());
		assertArrayEquals(MessageDigest.getInstance("SHA1").digest(parser.getTBSign()), parser.getSignedData());

		// parseSeal reads the same string a second way, into the SealInfo type the makers take as
		// input.
		SealInfo info = util.parseSeal(seal);
		assertEquals("手写签批", info.getSealName());
		assertEquals(30, info.getWidth());
		assertEquals(20, info.getHeight());
	}

	@Test
	public void txSealVersion2CarriesTheSealMakersCertificate() throws Exception {
		// Version 2 makes the seal carry the maker's certificate that TestSeals sets, and it is
		// signed with the maker's SM2 key.
		SealInfo info = sealInfo(2);
		String seal = new TXSealUtil().SESealToBase64(info, maker.signer());

		TXSealParse parser = new TXSealParse(seal);
		assertEquals("SM3WithSM2", parser.getSignatureAlgorithm());
		assertEquals("Seal Maker", parser.getSealIssuer().getCN());
		assertEquals("Seal Maker", parser.getSealIssuerCertInfoDN().getCN());
		// The serial 12 given to the maker in certs comes back as a decimal string.
		assertEquals("12", parser.getSealIssuerCertInfoSN());
		assertEquals(maker.cert.getNotAfter(), parser.getSealIssuerCertInfoNotAfter());
		// verify returns nothing on success and throws on a bad signature, so reaching the end of
		// the test is the pass.
		new SealVerifyItemSignatureGM().verify(parser.getTBSign(), parser.getSignedData(), maker.certB64(),
				parser.getSignatureAlgorithm());
	}

	@Test
	public void gmSealIsParsedBackAndItsSignatureVerified() throws Exception {
		SealInfo made = sealInfo(2);
		// With the GM data type the factory returns that format's util, and its output must be
		// recognised as GM by SESealParseFactory below.
		String seal = SESealUtilFactory.getInstance(HSConstant.SEAL_DATA_TYPE_GM).SESealToBase64(made, maker.signer());

		ISealParser parser = SESealParseFactory.getInstance(seal);
		assertTrue(parser instanceof GMSealParser);
		SealInfo info = new GMSealUtil().parseSeal(seal);
		assertEquals("1001", info.getSealSerialNumber());
		assertEquals(2, info.getSealVersion());
		assertEquals(1, info.getSealType());
		assertEquals("合同专用章", info.getSealName());
		assertEquals("hz-1001", info.getSealIdentifier());
		assertEquals("张三", info.getSealUser());
		assertEquals("张三", info.getSealHolder());
		assertEquals("13800000000", info.getSealHolderPhone());
		assertEquals("130100199001011234", info.getSealHolderId());
		// Binding type 1 with name CN, set in TestSeals, makes the bound value the CN of the
		// user's certificate.
		assertEquals("CN", info.getCertBindingName());
		assertEquals("张三", parser.getCertBindingValue());
		assertEquals(now, info.getIssuerTime());
		assertEquals(made.getEndDate(), info.getEndDate());
		assertEquals(made.getPicture(), info.getPicture());
		assertEquals(user.certB64(), info.getCert());
		assertEquals(maker.certB64(), info.getSealMakerCert());
		assertTrue(info.getSealIssuer().contains("CN=Seal Maker"));

		SealVerifyItemSignatureGM item = new SealVerifyItemSignatureGM();
		// needVerify is expected to select this GM parser for checking even with a null second
		// argument.
		assertTrue(item.needVerify(parser, null));
		item.verify(parser.getTBSign(), parser.getSignedData(), parser.getSealMakerCert(), parser.getSignatureAlgorithm());
	}

	@Test
	public void changedGmSealFailsItsSignature() throws Exception {
		String seal = new GMSealUtil().SESealToBase64(sealInfo(2), maker.signer());
		byte[] der = Base64.decode(seal);
		// Each of these five characters takes three bytes in UTF-8, so at + 3 is the first byte of
		// the second character; indexOf gives the first occurrence, and since the name is part of
		// the signed data the check must fail.
		int at = indexOf(der, "合同专用章".getBytes("UTF-8"));
		der[at + 3] ^= 1;
		// The changed DER is Base64 encoded again because the parse factory takes the seal as a
		// Base64 string.
		ISealParser parser = SESealParseFactory.getInstance(new String(Base64.encode(der)));
		try {
			new SealVerifyItemSignatureGM().verify(parser.getTBSign(), parser.getSignedData(),
					parser.getSealMakerCert(), parser.getSignatureAlgorithm());
			// Reached only when verify returns without throwing.
			fail("a changed seal passed");
		} catch (VerifyException e) {
			assertEquals("签章已被篡改", e.getMessage());
		}
	}

	/** A maker's serial beyond 64 bits, a binding to the subject name, an expiry after 2049 (TX) or 2046 (GM). */
	@Test
	public void sealsBoundToTheSubjectNameAreReadBack() throws Exception {
		// 30 digits, well past the 19 of Long.MAX_VALUE, so it cannot go through the long overload
		// of issue.
		BigInteger serial = new BigInteger("123456789012345678901234567890");
		TestCerts bigMaker = ca.issue("CN=Seal Maker,OU=Seals,O=Test,C=CN", serial, new Date(), false);
		SealInfo info = TestSeals.sealInfo(2, user, bigMaker, now);
		// Type 3 binds the whole subject name; the expected value has an empty OU and no
		// GIVENNAME, unlike the subject given to the user in certs.
		info.setCertBindingType(3);
		// Month 0 is January, so this is 1 January 2061, past the year the note gives for TX.
		info.setEndDate(new GregorianCalendar(2061, 0, 1).getTime());
		TXSealParse tx = new TXSealParse(new TXSealUtil().SESealToBase64(info, bigMaker.signer()));
		assertEquals(serial.toString(), tx.getSealIssuerCertInfoSN());
		assertEquals(info.getEndDate(), tx.getSealExpiryTime());
		assertEquals("CN=张三,OU=,O=测试单位,C=CN", tx.getCertBindingValue());

		// The GM seal is made from the same info with 1 January 2048, past the year the note gives
		// for GM.
		info.setEndDate(new GregorianCalendar(2048, 0, 1).getTime());
		GMSealParser gm = new GMSealParser(new GMSealUtil().SESealToBase64(info, bigMaker.signer()));
		assertEquals(info.getEndDate(), gm.getSealExpiryTime());
		assertEquals("CN=张三,OU=,O=测试单位,C=CN", gm.getCertBindingValue());
	}

	/** A GM seal whose extensions carry no certificate binding. */
	@Test
	public void gmSealWithoutABindingHasNone() throws Exception {
		// The seal is decoded into its ASN.1 form so that its extensions can be replaced before it
		// is encoded again.
		GMSESeal seal = GMSESeal.getInstance(Base64.decode(new GMSealUtil().SESealToBase64(sealInfo(2), maker.signer())));
		Extensions exts = Extensions.getInstance(seal.getSealInfo().getExtDatas().getObject());
		// extDatas becomes an explicit tag 0 over Extensions holding only the sealVersion
		// extension, which keeps the tagging but drops every binding entry.
		Behind.set(seal.getSealInfo(), "extDatas",
				new DERTaggedObject(true, 0, new Extensions(exts.getExtension(SealObjectIdentifiers.sealVersion))));
		// The re-encoded DER is parsed directly and no signature is checked, so the changed
		// content is read as is.
		GMSealParser parser = new GMSealParser(seal.getEncoded());
		assertEquals(0, parser.getCertBindingType());
		assertNull(parser.getCertBindingName());
		assertNull(parser.getCertBindingValue());
	}

	/**
	 * Returns the first index at which part occurs in data, comparing byte by byte; e.g. data
	 * {1,2,3,2,3} and part {2,3} give 1. A part that is absent or longer than data ends the loop
	 * without a match and throws.
	 */
	private static int indexOf(byte[] data, byte[] part) {
		outer: for (int i = 0; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		throw new IllegalArgumentException("not found");
	}

	/**
	 * Uses the static user, maker and now, so it works only after certs has run.
	 */
	private static SealInfo sealInfo(int sealVersion) throws Exception {
		return TestSeals.sealInfo(sealVersion, user, maker, now);
	}
}
