/*
 * Decodes a Base64 time-stamp response once in the constructor and exposes its status and the
 * fields of the token's TSTInfo through read-only getters. Every getter reads the same parsed
 * tsResponse, so they can be called in any order after construction. Getters for optional fields
 * (failure info, accuracy parts, nonce) catch any exception and return null or 0. The other
 * getters fail when getTimeStampToken() returns null, as it does for a rejected request.
 * TSVerifier builds instances of this class to get the hash algorithm name and the signer
 * certificate.
 */
package com.quasadex.tsp;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

import org2.bouncycastle.cert.X509CertificateHolder;
import org2.bouncycastle.tsp.TSPException;
import org2.bouncycastle.tsp.TimeStampResponse;
import org2.bouncycastle.util.encoders.Base64;

/**
 * 时间戳解析
 */
public class TSParse {
	private TimeStampResponse tsResponse;
	
	/**
	 * Bad Base64 or a malformed response surfaces as an exception, and no object is created.
	 */
	public TSParse(String tsResponseBase64) throws TSPException, IOException {
		tsResponse = new TimeStampResponse(Base64.decode(tsResponseBase64));
	}
	
	public int getStatus() {
		return tsResponse.getStatus();
	}
	public String getStatusString() {
		return tsResponse.getStatusString();
	}
	/**
	 * getFailInfo is null when the TSA reported no failure bits, and the resulting exception is
	 * mapped to null.
	 */
	public String getFailureInfo() {
		try {
			return tsResponse.getFailInfo().toString();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * longValue keeps only the low 64 bits of the serial number.
	 */
	public long getSerialNumber() {
		return tsResponse.getTimeStampToken().getTimeStampInfo().getSerialNumber().longValue();
	}
	public Date getGenTime() {
		return tsResponse.getTimeStampToken().getTimeStampInfo().getGenTime();
	}
	
	/**
	 * Accuracy and each of its seconds, millis and micros parts are optional. Any missing link
	 * makes the chain throw and these getters report 0, so 0 cannot be told apart from absent.
	 */
	public int getAccuracySeconds() {
		try {
			return tsResponse.getTimeStampToken().getTimeStampInfo().getAccuracy().getSeconds().getValue().intValue();
		} catch (Exception e) {
			return 0;
		}
	}
	public int getAccuracyMillis() {
        try {
        	return tsResponse.getTimeStampToken().getTimeStampInfo().getAccuracy().getMillis().getValue().intValue();
        } catch (Exception e) {
            return 0;
        }
	}
	public int getAccuracyMicros() {
        try {
        	return tsResponse.getTimeStampToken().getTimeStampInfo().getAccuracy().getMicros().getValue().intValue();
        } catch (Exception e) {
            return 0;
        }
	}
	/**
	 * intValue keeps only the low 32 bits of the nonce, and null means the token carries no nonce.
	 */
	public Integer getNonce() {
		try {
			return tsResponse.getTimeStampToken().getTimeStampInfo().getNonce().intValue();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 获取摘要
	 * @return 二进制摘要
	 */
	public byte[] getMessageImprint() {
		return tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest();
	}
	/**
	 * 获取摘要算法 
	 */
	public String getHashAlgorithm() {
		// Maps the hash algorithm OID to a name through TSPUtil, and TSVerifier passes that name
		// to MessageDigest.getInstance.
		return TSPUtil.getDigestAlgName(tsResponse.getTimeStampToken().getTimeStampInfo().getHashAlgorithm().getAlgorithm().getId());
	}
	/**
	 * 获取时间戳策略ID
	 */
	public String getTsaPolicyId() {
		return TSPUtil.getDigestAlgName(tsResponse.getTimeStampToken().getTimeStampInfo().getPolicy().getId());
	}
	
	/**
	 * 获取签名证书
	 * @return DER编码证书
	 */
	public byte[] getCert() {
		if (tsResponse.getTimeStampToken() == null) {
			return null;
		}
		// Selects, from the certificates embedded in the token, the one matching the token's
		// signer id. The TSA includes these certificates when asked, for example through certReq.
		Collection matches = tsResponse.getTimeStampToken().getCertificates().getMatches(tsResponse.getTimeStampToken().getSID());
        if (matches.size() != 0) {
        	final X509CertificateHolder x509Certificate = (X509CertificateHolder) matches.iterator().next();
        	try {
				return x509Certificate.getEncoded();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		// Returns null when there is no matching certificate or when encoding fails.
		return null;
	}
	public String getCertBase64() {
		if (getCert() == null) {
			return null;
		}
		// getCert runs twice, which re-encodes the certificate each time.
		return new String(Base64.encode(getCert()));
	}
}
