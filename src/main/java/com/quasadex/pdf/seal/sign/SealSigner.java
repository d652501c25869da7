/*
 * Builds a Signature record and encodes it in TX format, signing it with the private key behind
 * the configured certificate. generateSignature fills the record from the certificate, the
 * document digest, either the seal data or the certificate's own issuer and serial, the current
 * time, the app's package and version, and the device's IPv4 address, MAC and model. It then hands
 * the record to TXSignatureUtil with a callback that does the signing, and keeps the last record
 * in mSignature.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.os.Build;

import com.hebca.crypto.Cert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.seseal.DN;
import com.quasadex.seseal.IDoSign;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.tx.signature.TXSignatureUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org2.bouncycastle.asn1.x500.X500Name;

/**
 * 生成签章结果：以签章证书对文档摘要、印章(或签批证书)、签章时间等签名，按TX格式编码
 */
public class SealSigner {
	private Context mContext;
	private PDFCert mCert;
	/** 最近一次生成的签章结果数据 */
	public Signature mSignature;

	/**
	 * @param seal 盖章所用印章；手写签名、文字签批为null(印章数据由generateSignature传入)
	 */
	public SealSigner(Context context, IPDFSeal seal, PDFCert cert) {
		mContext = context;
		mCert = cert;
	}

	/**
	 * @param docName 文档名
	 * @param digest 文档被签名部分的摘要(SHA-1)
	 * @param sealB64 印章；手写签名、文字签批为null
	 * @param sign 手写签名、文字签批信息；盖章为null
	 * @return 编码后的签章结果
	 */
	public byte[] generateSignature(String docName, byte[] digest, String sealB64, PDFSign sign) throws Exception {
		// The certificate must have been given to the constructor; a null one fails here with
		// NullPointerException.
		final Cert cert = mCert.getSignCert();
		final X509Certificate x509 = cert.getX509Certificate();

		Signature signature = new Signature();
		signature.setVersion(1);
		signature.setDigest(digest);
		signature.setCertificates(new String[] { cert.getCertB64() });
		signature.setSignCertDN(new DN(X500Name.getInstance(x509.getSubjectX500Principal().getEncoded())));
		signature.setSignCertSN(x509.getSerialNumber().toString());
		signature.setSignCertNotAfter(x509.getNotAfter());
		if (sealB64 != null) {
			signature.setSealBase64(sealB64);
		} else {
			// 没有印章时以签批证书的颁发者与序列号代替
			signature.setSealIssuer(new DN(X500Name.getInstance(x509.getIssuerX500Principal().getEncoded())));
			signature.setSealSn(x509.getSerialNumber().toString());
		}
		signature.setTimeInfo(new Date());
		signature.setAppName(mContext.getPackageName());
		// A missing package throws NameNotFoundException, which propagates to the caller.
		signature.setAppVersion(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
		signature.setDocName(docName);
		signature.setHostIp(getHostIp());
		signature.setHostMac(getHostMac());
		signature.setComputerName(Build.MODEL);

		byte[] result = new TXSignatureUtil().SESignatureToBytes(signature, new IDoSign() {
			@Override
			public byte[] sign(byte[] toBeSigned) throws Exception {
				// The private key signs with the certificate's own signature algorithm name, such
				// as SHA256withRSA.
				return cert.sign(x509.getSigAlgName(), toBeSigned);
			}
		});
		// Stored only after encoding succeeds, so a failed call leaves the previous record in
		// place.
		mSignature = signature;
		return result;
	}

	private static String getHostIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4, so the first non-loopback IPv4 address on any
					// interface is used.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// 无网络接口
		}
		return "127.0.0.1";
	}

	private static String getHostMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length == 6) {
					// Negative bytes still print as two hex digits, for example -1 gives FF.
					return String.format("%02X-%02X-%02X-%02X-%02X-%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
				}
			}
		} catch (Exception e) {
			// 无网络接口
		}
		return "00-00-00-00-00-00";
	}
}
