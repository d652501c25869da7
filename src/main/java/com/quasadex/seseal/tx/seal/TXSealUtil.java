/*
 * Turns a SealInfo into a signed, DER-encoded seal, and parses such a seal back into a SealInfo.
 * TXSealGenerator builds the to-be-signed part, then the algorithm identifier is chosen by seal
 * version. The DER bytes go to an IDoSign, and tbs data, algorithm and signature are wrapped in
 * one SEQUENCE. makeSeal fills a SealInfo from HSSeal and HSCert and hands it to whichever
 * ISESealUtil the factory returns for the seal's data type.
 */
package com.quasadex.seseal.tx.seal;

import com.hebca.pki.Cert;
import com.hebca.pki.CertParse;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.IDoSign;
import com.quasadex.seseal.ISESealUtil;
import com.quasadex.seseal.SESealUtilFactory;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.tx.seal.asn1.SealData;
import com.quasadex.seseal.tx.seal.asn1.TBSSealData;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.tx.seal.written.DoSignImpl;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.DERBitString;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org2.bouncycastle.util.encoders.Base64;

/**
 * 印章工具
 */
public class TXSealUtil implements ISESealUtil {

	public String SESealToBase64(SealInfo sealInfo, IDoSign doSign) {
		// This encodes the result of SESealToBinary, which returns null on any failure.
		return new String(Base64.encode(SESealToBinary(sealInfo, doSign)));
	}

	public byte[] SESealToBinary(SealInfo sealInfo, IDoSign doSign) {
		// Any exception from generation, certificate parsing or signing is printed and turned into
		// a null return, so callers must test for null instead of catching.
		try {
			// 制作印章明细数据块
			TBSSealData tbsSeal = TXSealGenerator.generate(sealInfo);
			// v2时要设置签名算法，签名算法取决于印章制作者的证书
			if (HSConstant.SEAL_VERSION_ONLINE == sealInfo.getSealVersion()) {
				// For the online version the identifier follows the maker certificate's own
				// signature algorithm, mapped from its name to an OID. The offline branch below
				// uses a fixed SHA1 digest identifier, and any other version sets neither.
				CertParse certParse = new CertParse(new Cert(sealInfo.getSealMakerCert()));
				// 印章制作者签名算法
				certParse.getSigAlgName();
				// 设置签名算法
				tbsSeal.setAlgorithmIdentifier(SealX509Util.getSigAlgID(SealX509Util.getAlgorithmOID(certParse.getSigAlgName()), certParse.getSigAlgName()));
			}
			// v1时要设置摘要算法
			if (HSConstant.SEAL_VERSION_OFFLINE == sealInfo.getSealVersion()) {
				// 设置摘要算法标识
				tbsSeal.setAlgorithmIdentifier(new AlgorithmIdentifier(DigestAlgorithmUtil.getAlgorithmIdentifier("SHA1")));
			}
			// 对明细数据的ASN.1编码结果进行签名
			byte[] signedData = doSign.sign(tbsSeal.getEncoded("DER"));
			// 封装成印章ASN.1结构
			ASN1EncodableVector vector = new ASN1EncodableVector();
			// The order is tbs data, algorithm, then signature, and SealData.getInstance and
			// TXSealParse read the elements in that order. The signature covers exactly the DER
			// bytes of tbsSeal.
			vector.add(tbsSeal); // 明细数据
			vector.add(tbsSeal.getAlgorithmIdentifier()); // 签名算法
			vector.add(new DERBitString(signedData)); // 签名
			SealData sealData = SealData.getInstance(new DERSequence(vector));
			return sealData.getEncoded("DER");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public SealInfo parseSeal(String base64Seal) {
		TXSealParse seal = new TXSealParse(base64Seal);
		return new SealInfo(seal);
	}

	public SealInfo parseSeal(byte[] binarySeal) {
		// Re-encoding to Base64 routes through the String constructor, so the parser's
		// getSealBase64 is filled for binary input too.
		return parseSeal(new String(Base64.encode(binarySeal)));
	}

	/**
	 * 印章制作工具
	 * 
	 * @param sealMakerDN
	 *            印章制作者DN
	 * @param picture
	 *            图片数据Base64
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片长度
	 * @param picType
	 *            图片类型
	 * @return 印章Base64编码
	 * @throws Exception
	 */
	public String makeSeal(String sealMakerDN, HSSeal hsseal, HSCert hscert, String picture, int width, int height, String picType) throws Exception {
		// 印章基本信息
		SealInfo sealinfo = new SealInfo();
		// Both version numbers are fixed at 1. The generator's comments tie seal version 1 to the
		// branch that takes the issuer from the sealMakerDN set below.
		sealinfo.setVersion(1); // 数据格式版本为1
		sealinfo.setAlgorithmIdentifier(hscert.getSigAlgName()); // 签名算法
		sealinfo.setSealSerialNumber(hsseal.getSealSn()); // 印章识别号
		sealinfo.setSealVersion(1); // 印章版本为1
		sealinfo.setSealType(hsseal.getSealType()); // 印章类型
		sealinfo.setSealIdentifier(hsseal.getSealCn()); // 印章识别码
		sealinfo.setSealName(hsseal.getSealName()); // 印章名称
		sealinfo.setSealUser(hsseal.getSealOwner()); // 印章使用者和持有者是相同的
		sealinfo.setSealHolder(hsseal.getSealOwner());
		// A missing phone or ID becomes an empty string, so the holder DN builder never gets null
		// for them.
		if (hsseal.getSealOwnerPhone() != null) // 章人联系方式
			sealinfo.setSealHolderPhone(hsseal.getSealOwnerPhone());
		else
			sealinfo.setSealHolderPhone("");
		if (hsseal.getSealOwnerId() != null) // 章人ID号码
			sealinfo.setSealHolderId(hsseal.getSealOwnerId());
		else
			sealinfo.setSealHolderId("");
		sealinfo.setCertBindingType(hscert.getUniqueType());// 证书绑定属性类型
		sealinfo.setCertBindingName(hscert.getUniqueName()); // 绑定类型值
		sealinfo.setIssuerTime(hsseal.getSealIssueDate()); // 印章制作时间
		sealinfo.setWidth(width); // 印章宽度
		sealinfo.setHeight(height); // 印章高度
		sealinfo.setPictureType(picType); // 图片类型
		sealinfo.setPicture(picture); // 图片内容
		sealinfo.setBeginDate(hsseal.getSealStartDate());// 印章起始有效日期
		sealinfo.setEndDate(hsseal.getSealExpiryDate()); // 印章截至有效日期
		sealinfo.setCert(hscert.getBase64()); // 签章人证书
		sealinfo.setSealIssuer(sealMakerDN);

		// 印章制作签名
		IDoSign signer = new DoSignImpl();
		// 印章生成工具
		ISESealUtil seUtil = SESealUtilFactory.getInstance(hsseal.getSealDataType());
		// 返回印章的Base64编码
		return seUtil.SESealToBase64(sealinfo, signer);
	}

}
