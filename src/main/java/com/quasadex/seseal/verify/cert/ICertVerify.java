/*
 * Certificate checks in two styles. The void methods report failure by throwing, while the
 * ReturnResult variants report it in a Result. verifyCertItem returns one ResultDetail per checked
 * item.
 */
package com.quasadex.seseal.verify.cert;

import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.util.Date;
import java.util.List;

/**
 * 证书验证接口.
 */
public interface ICertVerify {
	void verify(String cert, Date dateCheck) throws Exception;

	List<ResultDetail> verifyCertItem(String cert, Date dateCheck, int valueType) throws Exception;

	void verifyCertAndSignature(byte[] source, String signCert, String signatureB64) throws Exception;

	Result verifyReturnResult(String cert, Date dateCheck) throws Exception;

	Result verifyCertAndSignatureReturnResult(byte[] source, String signCert, String signatureB64) throws Exception;
}
