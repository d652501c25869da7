package com.quasadex.tsp;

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
		
		if (tsResponse.getTimeStampToken() != null) {
			// 状态 0：GRANTED，1：GRANTED_WITH_MODS
			if (tsResponse.getStatus() == 0 || tsResponse.getStatus() == 1) {
				
				if (digest != null) {
					// 结构正确，验证摘要
					final byte[] messageImprintHash = tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest();
					final TSParse tsParse = new TSParse(tsResponseBase64);
					final MessageDigest messageDigest = MessageDigest.getInstance(tsParse.getHashAlgorithm());
					final byte[] hash = messageDigest.digest(digest);
					
					if (messageImprintHash != null && Arrays.constantTimeAreEqual(hash, messageImprintHash)) {
					} else {
						return new Result(-2146500558, "摘要数据与时间戳不匹配");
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
				
				if (certBase64 == null) {
					// 未提供签名证书则从时间戳中解析
					cert = tsParse.getCert();
				} else {
					cert = Base64.decode(certBase64);
				}

				// 证书验证
				final ICertVerify verifyCert = CertVerifyFactory.getInstance();
				try {
					verifyCert.verify(new String(Base64.encode(cert)), new Date());
				} catch (Exception e) {
					return new Result(-2146697208, "证书验证失败");
				}
				
				// 签名验证
				try {
					tsResponse.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(new X509CertificateHolder(cert)));
				} catch (Exception e) {
					return new Result(-2146500553, "时间戳签名验证失败");
				}
				return new Result();
			} else {
				return new Result(-2146500559, "时间戳状态无效");
			}
		}
		// token 为null,无论状态为GRANT、GRANT_MODS还是拒绝、等待都是无效的
		return new Result(-2146500559, "时间戳状态无效");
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
		if (certBase64 == null) {
			// 未提供签名证书则从时间戳中解析
			cert = tsParse.getCert();
		} else {
			cert = Base64.decode(certBase64);
		}
		
		if (flag == 0) {
			return list;
		}
		
		// 结构验证
		if ((flag & 16) == 16) {
			if (tsResponse.getStatus() == 0 || tsResponse.getStatus() == 1) {
				list.add(new ResultDetail(16));
			} else {
				list.add(new ResultDetail(16, -2146500518, "签章状态错误"));
			}
		}
		
		// 签名验证
		if ((flag & 32) == 32) {
			try {
				tsResponse.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC2").build(new X509CertificateHolder(cert)));
				list.add(new ResultDetail(32));
			} catch (Exception e) {
				list.add(new ResultDetail(32, -2146500553, "时间戳签名验证失败"));
			}
		}
		
		// 证书验证
		if ((flag & 64) == 64) {
			final ICertVerify verifyCert = CertVerifyFactory.getInstance();
			try {
				verifyCert.verify(new String(Base64.encode(cert)), new Date());
				list.add(new ResultDetail(64));
			} catch (Exception e) {
				list.add(new ResultDetail(64, -2146697208, "证书验证失败"));
			}
		}
		
		// 摘要验证
		if ((flag & 128) == 128) {
			if (digest != null && tsResponse.getTimeStampToken() == null) {
				// 无时间戳token，摘要无从比对
				list.add(new ResultDetail(128, -2146500558, "摘要数据与时间戳不匹配"));
			} else if (digest != null) {
				final byte[] messageImprintHash = tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest();
				final MessageDigest messageDigest = MessageDigest.getInstance(tsParse.getHashAlgorithm());
				final byte[] hash = messageDigest.digest(digest);
				if (messageImprintHash != null && Arrays.constantTimeAreEqual(hash, messageImprintHash)) {
					list.add(new ResultDetail(128));
				} else {
					list.add(new ResultDetail(128, -2146500558, "摘要数据与时间戳不匹配"));
				}
			} else {
				list.add(new ResultDetail(128));
			}
		}
		return list;
	}
}
