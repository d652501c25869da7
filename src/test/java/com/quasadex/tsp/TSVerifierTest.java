package com.quasadex.tsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.TestCerts;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org2.bouncycastle.asn1.cmp.PKIStatus;
import org2.bouncycastle.asn1.cmp.PKIStatusInfo;
import org2.bouncycastle.asn1.tsp.TimeStampResp;
import org2.bouncycastle.util.encoders.Base64;

/** Time-stamps of an SM2 TSA checked by TSVerifier. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TSVerifierTest {
	private static final byte[] DATA = "签名值".getBytes();
	private static TestCerts ca;
	private static String timeStamp;

	@BeforeClass
	public static void timeStamp() throws Exception {
		ca = TestCerts.ca("CN=Test SM2 CA,O=Test,C=CN");
		timeStamp = ca.issue("CN=Test TSA,O=Test,C=CN", 13, new Date(), true).timeStamp(DATA);
	}

	/** The SDK reads its settings through Config; the chain setting names the test CA. */
	@Before
	public void trustTestCa() throws Exception {
		com.quasadex.seseal.Config.mContext = RuntimeEnvironment.getApplication();
		com.quasadex.seseal.Config.getProperty("cert.localverify.chain");
		com.quasadex.seseal.Config.configManager.getProperty().setProperty("cert.localverify.chain", ca.certB64());
	}

	@Test
	public void timeStampOfTheDataVerifies() throws Exception {
		assertEquals(0, TSVerifier.verify(timeStamp, DATA, null).getResult());
	}

	@Test
	public void timeStampOfOtherDataOrByAnotherSignerFails() throws Exception {
		assertEquals(HSConstant.HSR_TS_DIGEST, TSVerifier.verify(timeStamp, "其他".getBytes(), null).getResult());
		String other = ca.issue("CN=Other TSA,C=CN", 14, new Date(), true).certB64();
		assertEquals(HSConstant.HSR_TS_VERIFY_SIGNATURE, TSVerifier.verify(timeStamp, DATA, other).getResult());
	}

	@Test
	public void timeStampOfAnUntrustedTsaFails() throws Exception {
		String untrusted = TestCerts.ca("CN=Other CA,C=CN").issue("CN=Other TSA,C=CN", 15, new Date(), true).timeStamp(DATA);
		assertEquals(HSConstant.HSR_CERT_VERIFY_ERROR, TSVerifier.verify(untrusted, DATA, null).getResult());
		List<ResultDetail> details = TSVerifier.verifyDetail(untrusted, DATA, null, HSConstant.VT_TIMESTAMP_CERT);
		assertEquals(1, details.size());
		assertEquals(HSConstant.HSR_CERT_VERIFY_ERROR, details.get(0).getResult());
	}

	@Test
	public void rejectedResponseWithoutATokenFails() throws Exception {
		String rejected = new String(Base64.encode(new TimeStampResp(new PKIStatusInfo(PKIStatus.rejection), null).getEncoded()));
		assertEquals(HSConstant.HSR_TS_STATUS, TSVerifier.verify(rejected, DATA, null).getResult());
		List<ResultDetail> details = TSVerifier.verifyDetail(rejected, DATA, null,
				HSConstant.VT_TIMESTAMP_STATUS | HSConstant.VT_TIMESTAMP_DIGEST);
		assertEquals(HSConstant.HSR_SEAL_STATUS, details.get(0).getResult());
		assertEquals(HSConstant.HSR_TS_DIGEST, details.get(1).getResult());
	}

	@Test
	public void unreachableTsaGivesNoResponse() {
		assertNull(TSGenerator.getTSResponseBase64("http://127.0.0.1:1/tsa", new byte[20], "SHA1", true));
	}

	@Test
	public void detailReportsEachItem() throws Exception {
		List<ResultDetail> details = TSVerifier.verifyDetail(timeStamp, "其他".getBytes(), null,
				HSConstant.VT_TIMESTAMP_STATUS | HSConstant.VT_TIMESTAMP_SIGNATURE | HSConstant.VT_TIMESTAMP_DIGEST);
		assertEquals(3, details.size());
		assertEquals(0, details.get(0).getResult());
		assertEquals(0, details.get(1).getResult());
		assertEquals(HSConstant.HSR_TS_DIGEST, details.get(2).getResult());
	}
}
