/*
 * Fills one SealInfo with fixed contract-seal data for the seal and signature tests, taking the
 * user's certificate as the bound certificate and the maker's certificate as the seal maker's,
 * with validity from now for 365 days.
 */
package com.quasadex.seseal;

import com.velvato.login.activities.Behind;

import java.util.Date;

import org2.bouncycastle.util.encoders.Base64;

/** The data of a seal for the tests: the user's contract seal, made by the seal maker. */
public class TestSeals {
	static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	static SealInfo sealInfo(int sealVersion, TestCerts user, TestCerts maker, Date now) throws Exception {
		SealInfo info = new SealInfo();
		info.setVersion(1);
		info.setAlgorithmIdentifier("SM3WithSM2");
		info.setSealSerialNumber("1001");
		// Only the seal format version varies between callers; the SealInfo version is always 1.
		info.setSealVersion(sealVersion);
		info.setSealType(1);
		info.setSealIdentifier("hz-1001");
		info.setSealName("合同专用章");
		info.setSealUser("张三");
		info.setSealHolder("张三");
		info.setSealHolderPhone("13800000000");
		info.setSealHolderId("130100199001011234");
		// Type 1 with name CN makes the bound value the CN of the user's certificate.
		info.setCertBindingType(1);
		info.setCertBindingName("CN");
		info.setIssuerTime(now);
		info.setWidth(40);
		info.setHeight(40);
		info.setPictureType("png");
		info.setPicture(new String(Base64.encode(PICTURE)));
		info.setBeginDate(now);
		info.setEndDate(new Date(now.getTime() + 365 * TestCerts.DAY));
		info.setCert(user.certB64());
		// the program makes no seal of version 2 (seal servers do), so nothing of it sets the maker's certificate
		Behind.set(info, "sealMakerCert", maker.certB64());
		return info;
	}
}
