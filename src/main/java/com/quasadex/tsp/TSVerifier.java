/*
 * Checks a Base64 time-stamp response in two ways. verify stops at the first failing check and
 * returns a single Result. verifyDetail runs only the checks chosen by a bit mask and records one
 * ResultDetail for each. Both decode the response and take the signer certificate either from the
 * caller or from the token via TSParse. They validate the certificate at the current time through
 * the ICertVerify from CertVerifyFactory, validate the token signature with it, and compare the
 * message imprint with a hash of the supplied data. The static block registers the Bouncy Castle
 * provider when the class loads, so the signature verifier can be built.
 */
package com.quasadex.tsp;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.verify.cert.CertVerifyFactory;
import com.quasadex.seseal.verify.cert.ICertVerify;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org2.bouncycastle.asn1.cmp.PKIStatus;
import org2.bouncycastle.cert.X509CertificateHolder;
import org2.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.tsp.TSPException;
import org2.bouncycastle.tsp.TimeStampResponse;
import org2.bouncycastle.util.Arrays;
import org2.bouncycastle.util.encoders.Base64;

/**
 * 时间戳验证
 */
public class TSVerifier {

	static {
		// Security.addProvider does nothing when a provider of the same name is already installed,
		// so it never adds duplicates.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * 验证时间戳
	 * @param tsResponseBase64 BASE64编码时间戳
	 * @param digest 原始数据（byte[]）如果传null则不验证摘要正确性
	 * @param certBase64 验签证书（DER编码）BASE64编码，如果传null则从时间戳中解析验签证书
	 * @return 验证结果
	 * @throws Exception 异常
	 */
	public static Result verify(String tsResponseBase64, byte[] digest, String certBase64) throws Exception {
		// Response parse errors are rethrown as a plain Exception carrying only the message, and
		// every later failure is reported as a Result code instead.
		TimeStampResponse tsResponse = null;
		try {
			tsResponse = new TimeStampResponse(Base64.decode(tsResponseBase64));
		} catch (TSPException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		
		// Checks run in the order token present, status, imprint, certificate, signature, and the
		// first failure returns its code.
		if (tsResponse.getTimeStampToken() != null) {
			// 状态 0：GRANTED，1：GRANTED_WITH_MODS
			if (tsResponse.getStatus() == PKIStatus.GRANTED || tsResponse.getStatus() == PKIStatus.GRANTED_WITH_MODS) {
				
				// digest holds the original data, not a hash. It is hashed here with the token's
				// algorithm: data hashed with SHA-256, for example, must equal the 32-byte
				// imprint.
				if (digest != null) {
					// 结构正确，验证摘要
					final byte[] messageImprintHash = tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest();
					final TSParse tsParse = new TSParse(tsResponseBase64);
					final MessageDigest messageDigest = MessageDigest.getInstance(tsParse.getHashAlgorithm());
					final byte[] hash = messageDigest.digest(digest);
					
					// constantTimeAreEqual is false for arrays of different lengths, so an imprint
					// made with another algorithm also fails. The empty branch falls through to
					// the certificate check.
					if (messageImprintHash != null && Arrays.constantTimeAreEqual(hash, messageImprintHash)) {
					} else {
						return new Result(HSConstant.HSR_TS_DIGEST, HSConstant.HSR_TS_DIGEST_MSG);
					}
				}
				
				byte[] cert = null;
				TSParse tsParse = null;
				try {
					tsParse = new TSParse(tsResponseBase64);
				} catch (TSPException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// A certificate from the caller overrides the embedded one. When neither exists,
				// cert stays null, and encoding it inside the try below returns the certificate
				// error.
				if (certBase64 == null) {
					// 未提供签名证书则从时间戳中解析
					cert = tsParse.getCert();
				} else {
					cert = Base64.decode(certBase64);
				}

				// 证书验证
				final ICertVerify verifyCert = CertVerifyFactory.getInstance();
				try {
					// The certificate is judged at the current time, not at the token's genTime.
					verifyCert.verify(new String(Base64.encode(cert)), new Date());
				} catch (Exception e) {
					return new Result(HSConstant.HSR_CERT_VERIFY_ERROR, HSConstant.HSR_CERT_VERIFY_ERROR_MSG);
				}
				
				// 签名验证
				try {
					// validate also requires the certificate to match the token's signer id, and
					// any failure there maps to the signature code.
					tsResponse.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(new X509CertificateHolder(cert)));
				} catch (Exception e) {
					return new Result(HSConstant.HSR_TS_VERIFY_SIGNATURE, HSConstant.HSR_TS_VERIFY_SIGNATURE_MSG);
				}
				// A default Result means every check passed.
				return new Result();
			} else {
				return new Result(HSConstant.HSR_TS_STATUS, HSConstant.HSR_TS_STATUS_MSG);
			}
		}
		// token 为null,无论状态为GRANT、GRANT_MODS还是拒绝、等待都是无效的
		return new Result(HSConstant.HSR_TS_STATUS, HSConstant.HSR_TS_STATUS_MSG);
	}
	
	/**
	 * 验证时间戳
	 * @param tsResponseBase64 BASE64编码时间戳
	 * @param digest 原始数据（byte[]）如果传null则不验证摘要正确性
	 * @param certBase64 验签证书（DER编码）BASE64编码，如果传null则从时间戳中解析验签证书
	 * @param flag 验证类型，按位或【0x10：验证基本结构正确，0x20：验证签名正确，0x40：验证证书正确，0x80：验证摘要正确】
	 * @return 各验证项的结果
	 * @throws Exception 异常
	 */
	public static List<ResultDetail> verifyDetail(String tsResponseBase64, byte[] digest, String certBase64, final int flag) throws Exception {
		// Parse errors are handled the same way as in verify.
		TimeStampResponse tsResponse = null;
		try {
			tsResponse = new TimeStampResponse(Base64.decode(tsResponseBase64));
		} catch (TSPException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		
		final TSParse tsParse = new TSParse(tsResponseBase64);
		final List<ResultDetail> list = new ArrayList<>();
		byte[] cert = null;
		// The certificate is resolved before flag is examined, so even flag 0 parses the response
		// and its embedded certificates.
		if (certBase64 == null) {
			// 未提供签名证书则从时间戳中解析
			cert = tsParse.getCert();
		} else {
			cert = Base64.decode(certBase64);
		}
		
		// Selecting nothing yields an empty list, which carries neither a pass nor a fail.
		if (flag == 0) {
			return list;
		}
		
		// 结构验证
		if ((flag & HSConstant.VT_TIMESTAMP_STATUS) == HSConstant.VT_TIMESTAMP_STATUS) {
			if (tsResponse.getStatus() == PKIStatus.GRANTED || tsResponse.getStatus() == PKIStatus.GRANTED_WITH_MODS) {
				list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_STATUS));
			} else {
				list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_STATUS, HSConstant.HSR_SEAL_STATUS, HSConstant.HSR_SEAL_STATUS_MSG));
			}
		}
		
		// 签名验证
		if ((flag & HSConstant.VT_TIMESTAMP_SIGNATURE) == HSConstant.VT_TIMESTAMP_SIGNATURE) {
			// A missing token or certificate throws inside this try and is recorded as a signature
			// failure.
			try {
				tsResponse.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC2").build(new X509CertificateHolder(cert)));
				list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_SIGNATURE));
			} catch (Exception e) {
				list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_SIGNATURE, HSConstant.HSR_TS_VERIFY_SIGNATURE, HSConstant.HSR_TS_VERIFY_SIGNATURE_MSG));
			}
		}
		
		// 证书验证
		if ((flag & HSConstant.VT_TIMESTAMP_CERT) == HSConstant.VT_TIMESTAMP_CERT) {
			final ICertVerify verifyCert = CertVerifyFactory.getInstance();
			try {
				// As in verify, validity is checked against the current time.
				verifyCert.verify(new String(Base64.encode(cert)), new Date());
				list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_CERT));
			} catch (Exception e) {
				list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_CERT, HSConstant.HSR_CERT_VERIFY_ERROR, HSConstant.HSR_CERT_VERIFY_ERROR_MSG));
			}
		}
		
		// 摘要验证
		if ((flag & HSConstant.VT_TIMESTAMP_DIGEST) == HSConstant.VT_TIMESTAMP_DIGEST) {
			// There are three cases. Data with no token fails, data with a token is compared
			// against the imprint, and no data passes without any comparison.
			if (digest != null && tsResponse.getTimeStampToken() == null) {
				// 无时间戳token，摘要无从比对
				list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_DIGEST, HSConstant.HSR_TS_DIGEST, HSConstant.HSR_TS_DIGEST_MSG));
			} else if (digest != null) {
				final byte[] messageImprintHash = tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest();
				final MessageDigest messageDigest = MessageDigest.getInstance(tsParse.getHashAlgorithm());
				// The raw data is hashed with the token's algorithm and then compared in constant
				// time, as in verify.
				final byte[] hash = messageDigest.digest(digest);
				if (messageImprintHash != null && Arrays.constantTimeAreEqual(hash, messageImprintHash)) {
					list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_DIGEST));
				} else {
					list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_DIGEST, HSConstant.HSR_TS_DIGEST, HSConstant.HSR_TS_DIGEST_MSG));
				}
			} else {
				list.add(new ResultDetail(HSConstant.VT_TIMESTAMP_DIGEST));
			}
		}
		// Returns one entry per selected check, in the fixed order above.
		return list;
	}
}
