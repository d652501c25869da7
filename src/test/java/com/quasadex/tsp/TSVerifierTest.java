package com.quasadex.tsp;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.TestCerts;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
	public void detailReportsEachItem() throws Exception {
		List<ResultDetail> details = TSVerifier.verifyDetail(timeStamp, "其他".getBytes(), null,
				HSConstant.VT_TIMESTAMP_STATUS | HSConstant.VT_TIMESTAMP_SIGNATURE | HSConstant.VT_TIMESTAMP_DIGEST);
		assertEquals(3, details.size());
		assertEquals(0, details.get(0).getResult());
		assertEquals(0, details.get(1).getResult());
		assertEquals(HSConstant.HSR_TS_DIGEST, details.get(2).getResult());
	}
}
