/*
 * Wraps one signature field read from the PDF, parses its contents as a TX signature record and
 * checks it. check runs in order: the stored digest against the record, the embedded seal's
 * validity period and signature, the signing certificate and signature value, then any timestamp;
 * the first failure becomes the status message. The shared VerifyStatus holds 3 when the contents
 * cannot be parsed, 1 when valid and 2 when a check fails, and is written under its own lock.
 */
package com.quasadex.pdf.seal.verify;

import android.graphics.RectF;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.SignatureWidget;
import com.quasadex.base.server.HttpException;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SESealParseFactory;
import com.quasadex.seseal.tx.signature.parse.TXSignatureParse;
import com.quasadex.seseal.verify.cert.CertVerifyFactory;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.tsp.TSVerifier;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

import org2.bouncycastle.util.encoders.Base64;

/**
 * PDF文档中的一个签名域及其验证结果
 */
public class SealSignature implements IPDFSignature {
	private SignatureWidget mWidget;
	/** 签章结果解析；无法识别时为null */
	private ISignatureParser mParser;
	/**
	 * getVerifyStatus returns this same object and it is updated in place, so holders of it see
	 * later results.
	 */
	private final VerifyStatus mStatus = new VerifyStatus();

	public SealSignature(SignatureWidget widget) {
		mWidget = widget;
		try {
			// The widget's raw contents are Base64-encoded because the parser takes a Base64
			// string.
			mParser = new TXSignatureParse(new String(Base64.encode(widget.contents)));
		} catch (Exception e) {
			FLog.e("无法识别第%d页第%d个签名: %s", widget.page, widget.index, e.getMessage());
			mStatus.mStatus = 3;
			mStatus.mMessage = "未识别的签章签名";
		}
	}

	/**
	 * Page, byte range and digest identify a field; index is not compared, so a field whose
	 * position in the page list changed still matches and keeps its verification result.
	 */
	boolean isSameWidget(SignatureWidget widget) {
		return widget.page == mWidget.page && Arrays.equals(widget.byteRange, mWidget.byteRange)
				&& Arrays.equals(widget.digest, mWidget.digest);
	}

	void updateWidget(SignatureWidget widget) {
		mWidget = widget;
	}

	@Override
	public void verifySignature() {
		try {
			verifySignature(false, null);
		} catch (HttpException e) {
			FLog.e("连接签章服务器失败");
		}
	}

	/**
	 * 验证签名：签章结果结构、文档摘要、印章、印章签名、签名证书与签名值、时间戳(有时)
	 * @param timeout 签章服务器已连接超时，不再在线验证
	 * @param tasker 所在的验证任务，取消时停止验证
	 */
	public void verifySignature(boolean timeout, AsyncTask<Void, Void, Void> tasker) throws HttpException {
		if (mParser == null) {
			// An unparsed signature keeps status 3 and is not checked.
			return;
		}
		String failure = check(tasker);
		// check returns null when cancelled mid-way; this test stops that null from being recorded
		// as valid.
		if (tasker != null && tasker.isCancelled()) {
			return;
		}
		synchronized (mStatus) {
			if (failure == null) {
				mStatus.mStatus = 1;
				mStatus.mMessage = "签名有效，签名时间：" + android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", getSignTime());
			} else {
				mStatus.mStatus = 2;
				mStatus.mMessage = failure;
			}
		}
	}

	/**
	 * @return 验证失败的原因；通过时为null
	 */
	private String check(AsyncTask<Void, Void, Void> tasker) {
		// 文档摘要
		if (mWidget.digest == null || !Arrays.equals(mWidget.digest, mParser.getDigest())) {
			// A field with no stored digest also counts as tampered.
			return HSConstant.HSR_SEAL_FALSIFIED_MSG;
		}
		// Without a time in the record the current time is used, so the seal period is then
		// checked against now.
		Date signTime = getSignTime();
		// 印章：签章时在有效期内，印章签名正确
		if (mParser.getSealB64() != null) {
			try {
				ISealParser seal = SESealParseFactory.getInstance(mParser.getSealB64());
				// Example: a seal valid for one day, used in a signature timed the next morning,
				// fails here with the date message.
				if (signTime.before(seal.getSealStartTime()) || signTime.after(seal.getSealExpiryTime())) {
					return HSConstant.HSR_SEAL_INVALID_DATE_MSG;
				}
				if (seal.getSealVersion() == HSConstant.SEAL_VERSION_OFFLINE) {
					// 离线版印章的签名值为待签数据的摘要
					byte[] hash = MessageDigest.getInstance(seal.getSignatureAlgorithm()).digest(seal.getTBSign());
					if (!Arrays.equals(hash, seal.getSignedData())) {
						return HSConstant.HSR_SEAL_FALSIFIED_MSG;
					}
				} else {
					seal.verify();
				}
			} catch (Exception e) {
				// Parse errors, an unknown digest algorithm and a failed seal verification all end
				// here as tampering.
				return HSConstant.HSR_SEAL_FALSIFIED_MSG;
			}
		}
		if (tasker != null && tasker.isCancelled()) {
			return null;
		}
		// 签名证书与签名值
		try {
			CertVerifyFactory.getInstance().verifyCertAndSignature(mParser.getTbsSign(), mParser.getSignCert(),
					new String(Base64.encode(mParser.getSignedValue())));
		} catch (Exception e) {
			// The exception's own message is shown when it has one.
			return e.getMessage() != null ? e.getMessage() : HSConstant.HSR_VERIFY_SIGNATURE_MSG;
		}
		// 时间戳
		if (mParser.getTimeStampB64() != null) {
			try {
				// The timestamp is checked against the document digest taken from the record.
				Result result = TSVerifier.verify(mParser.getTimeStampB64(), mParser.getDigest(), null);
				if (result.getResult() != HSConstant.VERIFY_SUCCESS) {
					return result.getMsg();
				}
			} catch (Exception e) {
				return HSConstant.HSR_TS_VERIFY_SIGNATURE_MSG;
			}
		}
		return null;
	}

	private Date getSignTime() {
		Date time = mParser.getTime();
		return time != null ? time : new Date();
	}

	@Override
	public VerifyStatus getVerifyStatus() {
		return mStatus;
	}

	/** 签名域在页面中的位置(页面坐标) */
	public RectF getWidgetRect() {
		return mWidget.rect;
	}

	/** 签章结果解析；无法识别时为null */
	public ISignatureParser getVerifyParse() {
		return mParser;
	}

	@Override
	public int getPage() {
		return mWidget.page;
	}

	@Override
	public int getIndex() {
		return mWidget.index;
	}

	@Override
	public int getAuthType() {
		return mWidget.authType;
	}

	@Override
	public boolean isLast() {
		return mWidget.last;
	}

	@Override
	public int getSequence() {
		return mWidget.sequence;
	}

	@Override
	public IPDFCert getPDFCert() {
		if (mParser == null) {
			return null;
		}
		final String commonName = mParser.getSignCertDN().getCN();
		final String givenName = mParser.getSignCertDN().getG();
		// The returned certificate carries only the signer's CN and given name; its login always
		// throws.
		return new IPDFCert() {
			@Override
			public String getCertCommonName() {
				return commonName;
			}

			@Override
			public String getCertGivenName() {
				return givenName;
			}

			@Override
			public void login(String password) throws PDFException {
				throw new PDFException(1, "签名中的证书不在本机设备中");
			}
		};
	}

	@Override
	public IPDFSeal getPDFSeal() {
		if (mParser != null && mParser.getSealB64() != null) {
			try {
				return new PDFSeal(mParser.getSealB64(), null);
			} catch (Exception e) {
				FLog.e("无法读取签名中的印章: %s", e.getMessage());
			}
		}
		// Never returns null: a missing or unreadable seal yields an empty PDFSeal with "" name
		// and null data.
		return new PDFSeal();
	}
}
