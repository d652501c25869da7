/*
 * Checks a Base64 certificate against locally configured CA chains and, optionally, verifies a
 * signature made with that certificate. The certificate is first checked for its validity period.
 * Chain groups come from the "cert.localverify.chain" property: groups are separated by ";" and
 * Base64 certificates within a group by ",". In each group the first certificate must be
 * self-signed, each later one must be signed by the one before, and the checked certificate is
 * appended last. The void methods throw on failure, while the ReturnResult variants return an
 * error Result.
 */
package com.quasadex.seseal.verify.cert;

import com.hebca.pki.Cert;
import com.hebca.pki.CertChainVerifyException;
import com.hebca.pki.CertCodingException;
import com.hebca.pki.CertDateVerifyException;
import com.hebca.pki.CertParse;
import com.hebca.pki.CertParsingException;
import com.quasadex.seseal.Config;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.util.encoders.Base64;

public class CertVerifyLocal implements ICertVerify {

	static {
		// Runs once per class load; if a provider of the same name is already installed,
		// addProvider returns -1 and leaves the existing one in place.
		Security.addProvider(new BouncyCastleProvider());
	}

	@Override
	public void verify(String cert, Date dateCheck) throws Exception {

		// A null date means the validity period is checked against the current time.
		if (null == dateCheck)
			dateCheck = new Date();

		// 提取PEM编码证书并且校验证书有效期
		Cert c = new Cert(Base64.decode(cert));

		// The end certificate is parsed with provider name "BC2", while the CA certificates below
		// use "BC".
		CertParse hscert = new CertParse(c, "BC2");
		hscert.checkValidity(dateCheck);

		String[] lines = Config.getProperty("cert.localverify.chain").split(";");

		boolean verified = false;
		// The first group whose whole chain verifies wins. For "A,B;C", group one is checked as
		// [A, B, cert]: A with its own key, B with A's key, and cert with B's key. Only if that
		// fails is [C, cert] tried.
		for (int i = 0; i < lines.length; i++) {
			try {
				String[] chain = lines[i].split(",");
				List<CertParse> cacert = new ArrayList<CertParse>();
				for (String caCertB64 : chain) {
					cacert.add(new CertParse(new Cert(Base64.decode(caCertB64)), "BC"));
				}

				cacert.add(hscert);

				for (int x = 0; x < cacert.size(); x++) {
					CertParse icert = cacert.get(x);
					if (x == 0) {
						icert.verify(icert.getPublicKey());
					} else
						icert.verify(cacert.get(x - 1).getPublicKey());
				}
				verified = true;
				break;
			} catch (Exception se) {
				continue;
			}
		}

		if (false == verified) {
			throw new Exception("不是合法的证书");
		}
	}

	@Override
	public List<ResultDetail> verifyCertItem(String cert, Date dateCheck, int valueType) throws Exception {
		// No per-item details are produced; callers always get null.
		return null;
	}

	@Override
	public void verifyCertAndSignature(byte[] source, String signCert, String signatureB64) throws Exception {
		// 校验证书
		verify(signCert, null);

		/* 校验签名值 */
		Signature signatureLib = null;
		Certificate ourCert = null;
		HSCertParse cp = null;
		ByteArrayInputStream bis = null;
		BufferedInputStream bisa = null;

		try {
			cp = new HSCertParse(signCert);
		} catch (CertParsingException e) {
			throw e;
		} catch (CertCodingException e) {
			throw e;
		}
		
		byte[] certByte = Base64.decode(signCert);
		bis = new ByteArrayInputStream(certByte);
		
		bisa = new BufferedInputStream(bis);

		
		try {
		

			// The verification algorithm is the certificate's own signature algorithm name, as
			// parsed by HSCertParse.
			signatureLib = Signature.getInstance(cp.getSigAlgName());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ourCert = cf.generateCertificate(bisa);

			signatureLib.initVerify(ourCert);
			
			signatureLib.update(source);
			// The signature covers the raw source bytes. signatureB64 is Base64 and is decoded here.
			if (!signatureLib.verify(Base64.decode(signatureB64)))
				throw new SignatureException("电子签名验证失败");
		} catch (Exception e) {
			throw e;
		} finally {
			// If bis.close() throws, bisa is never closed, and the IOException replaces any
			// exception from the try block.
			try {
				bis.close();
				bisa.close();
			} catch (IOException e) {
				throw e;
			}
		}
	}

	@Override
	public Result verifyReturnResult(String cert, Date dateCheck) throws Exception {
		HSCertParse hscert = null;
		// 提取PEM编码证书并且校验证书有效期（使用当前时间）
		
		try {
			 hscert = new HSCertParse(cert);
			 // Date failures become a Result, but parse and coding errors still propagate as
			 // exceptions.
			 hscert.checkValidity(new Date());
		} catch (CertParsingException e) {
			throw e;
		} catch (CertCodingException e) {
			throw e;
		} catch (CertDateVerifyException e) {
			
			//证书已过期或者未生效
			return new Result(HSConstant.HSR_CERT_VERIFY_DATE_INVALID, HSConstant.HSR_CERT_VERIFY_DATE_INVALID_MSG);
		}

		String lines[] = Config.getProperty("cert.localverify.chain").split(";");// 获取证书链组
		// 证书通过任一证书链组的校验即可，同verify

		groups:
		for (int i = 0; i < lines.length; i++) {
			String chain[] = lines[i].split(",");// 获取根证书和dig证书

			List<HSCertParse> cacert = new ArrayList<HSCertParse>();
			for (String caCertB64 : chain) {
				try {
					// Unlike verify, a CA certificate that cannot be parsed aborts the whole call
					// rather than skipping the group.
					cacert.add(new HSCertParse(caCertB64));
				} catch (CertParsingException e) {
					throw e;
				} catch (CertCodingException e) {
					throw e;
				}
			}

			cacert.add(hscert); // 将封装后的证书添加证书链中

			for (int x = 0; x < cacert.size(); x++) {// 判断包含根证书在内的证书链是否可以联通
				HSCertParse icert = cacert.get(x);
				if (x == 0) {
					// A CertChainVerifyException moves on to the next group. Other exceptions
					// propagate.
					try {
						icert.verify(icert.getPublicKey());
					} catch (CertChainVerifyException se) {
						continue groups;
					}

				} else
					try {
						icert.verify(cacert.get(x - 1).getPublicKey());
					} catch (CertChainVerifyException se) {
						continue groups;
					}
			}
			// Reached only when every link in the group verified; the empty Result is the success
			// value.
			return new Result();
		}

		//不是合法的证书
		return new Result(HSConstant.HSR_CERT_VERIFY_CHAIN, HSConstant.HSR_CERT_VERIFY_CHAIN_MSG);

	}

	@Override
	public Result verifyCertAndSignatureReturnResult(byte[] source, String signCert, String signatureB64)
			throws Exception {

		Result result = this.verifyReturnResult(signCert, null);
		// A failed certificate check returns its own code, so the signature is never examined.
		if (result.getResult() != HSConstant.VERIFY_SUCCESS) {
			return result;
		}
		/* 校验签名值 */
		Signature signatureLib = null;
		Certificate ourCert = null;
		HSCertParse cp = null;
		ByteArrayInputStream bis = null;
		BufferedInputStream bisa = null;

		try {
			cp = new HSCertParse(signCert);
		} catch (CertParsingException e) {
			throw e;
		} catch (CertCodingException e) {
			throw e;
		}
		
		byte[] certByte = Base64.decode(signCert);
		bis = new ByteArrayInputStream(certByte);
		bisa = new BufferedInputStream(bis);
		
		result = null;
		try {
			signatureLib = Signature.getInstance(cp.getSigAlgName());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ourCert = cf.generateCertificate(bisa);

			signatureLib.initVerify(ourCert);
			signatureLib.update(source);
			
			if (!signatureLib.verify(Base64.decode(signatureB64)))
				throw new SignatureException("电子签名验证失败");
		} catch (Exception e) {
			//电子签名验证失败
			result = new Result(HSConstant.HSR_VERIFY_SIGNATURE, HSConstant.HSR_VERIFY_SIGNATURE_MSG);
		} finally {
			try {
				bis.close();
				bisa.close();
			} catch (IOException e) {
			    throw e;
			}
		}
		
		// A null result here means nothing in the try block failed, so success is returned.
		if (null == result)
			result = new Result();
		return result;
	}

}
