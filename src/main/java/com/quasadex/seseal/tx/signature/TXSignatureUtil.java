/*
 * Turns a Signature into a DER-encoded SealResult returned as Base64, and parses such Base64 back
 * through TXSignatureParse. Encoding runs in a fixed order: version, optional content, the
 * certificate and CRL sets, then a SignerInfo whose authenticated attributes are gathered into one
 * vector. That vector is DER-encoded and handed to the caller's IDoSign, whose output becomes the
 * signature. Only after that is the optional display attribute attached, unsigned. The byte form
 * is obtained by decoding the Base64 result.
 */
package com.quasadex.seseal.tx.signature;

import com.quasadex.seseal.IDoSign;
import com.quasadex.seseal.ISESignatureUtil;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.tx.seal.asn1.SealData;
import com.quasadex.seseal.tx.seal.asn1.SealIssuerCertInfo;
import com.quasadex.seseal.tx.signature.asn1.AppInfo;
import com.quasadex.seseal.tx.signature.asn1.ContentDigest;
import com.quasadex.seseal.tx.signature.asn1.HostInfo;
import com.quasadex.seseal.tx.signature.asn1.SealIssuerAndSerialNumber;
import com.quasadex.seseal.tx.signature.asn1.SealResult;
import com.quasadex.seseal.tx.signature.asn1.SealSoftVersion;
import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;
import com.quasadex.seseal.tx.signature.asn1.SignerInfo;
import com.quasadex.seseal.tx.signature.parse.TXSignatureParse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.DERIA5String;
import org2.bouncycastle.asn1.DEROctetString;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERSet;
import org2.bouncycastle.asn1.DERUTF8String;
import org2.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org2.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org2.bouncycastle.asn1.tsp.TimeStampResp;
import org2.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org2.bouncycastle.asn1.x509.Time;
import org2.bouncycastle.jce.X509Principal;
import org2.bouncycastle.util.encoders.Base64;

public class TXSignatureUtil implements ISESignatureUtil{

	
	/**
	 * The caller must supply the digest, the signing-certificate DN, serial and expiry, then
	 * either seal data or a seal issuer with serial, and either a time or a timestamp. This method
	 * does not compute or check the digest.
	 */
	@Override
	public String SESignatureToBase64(Signature signature, IDoSign doSign) throws Exception {
		SealResult sealResult = new SealResult();
		sealResult.setVersion(new ASN1Integer(signature.getVersion()));
		
		if(signature.getContent()!=null)
			sealResult.setContent(new DEROctetString(signature.getContent()));
		
		if(signature.getCertificates()!=null){
			ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
			for (String signCert : signature.getCertificates()) {
				// Each Base64 certificate is parsed by the BouncyCastle provider and re-encoded,
				// so a string that is not a valid X.509 certificate makes the whole call fail.
				CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
		        byte[] encoded = Base64.decode(signCert);
		        ByteArrayInputStream in = new ByteArrayInputStream(encoded);
		        
		        BufferedInputStream bis= new BufferedInputStream(in);
				java.security.cert.Certificate certificate = cf.generateCertificate(bis);
				
				asn1EncodableVector.add(ASN1Sequence.getInstance(certificate.getEncoded()));

				in.close();
				bis.close();
			}
			// DERSet orders its members by their encoding, so the output order need not follow the
			// input list.
			sealResult.setCertificates(new DERSet(asn1EncodableVector));
		}
		
		if(signature.getCrls()!=null){
			ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
			// CRLs take the same parse-and-re-encode path as certificates, under the X.509 factory
			// type.
			for (String crl : signature.getCrls()) {
				CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
		        byte[] encoded = Base64.decode(crl);
		        ByteArrayInputStream in = new ByteArrayInputStream(encoded);
		        
		        BufferedInputStream bis= new BufferedInputStream(in);
				X509CRL x509crl = (X509CRL)cf.generateCRL(bis);
				
				asn1EncodableVector.add(ASN1Sequence.getInstance(x509crl.getEncoded()));
				
				in.close();
				bis.close();
			}
			sealResult.setCrls(new DERSet(asn1EncodableVector));
		}
		
		SignerInfo signerInfo = new SignerInfo();
		
		// The declared algorithm is always SHA-1 with RSA, whatever doSign actually produces.
		signerInfo.setSignAlgorithm(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption));
		
		ASN1EncodableVector sequence = new ASN1EncodableVector();
		
		// The caller's digest bytes are stored as given and labelled with the SHA-1 OID.
		ContentDigest contentDigest = new ContentDigest(OIWObjectIdentifiers.idSHA1, new DEROctetString(signature.getDigest()));
		sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.contentDigest,  new DEROctetString(contentDigest)));

		// The DN string is parsed by X509Principal and re-read as an X500Name. The serial must be
		// a decimal string, since new BigInteger(String) uses radix 10: "4660" works, but "12AB"
		// throws.
		SealIssuerCertInfo sealIssuerCertInfo = new SealIssuerCertInfo(X500Name.getInstance(new X509Principal(signature.getSignCertDN().toString()).getEncoded()), new ASN1Integer(new BigInteger(signature.getSignCertSN())), new Time(signature.getSignCertNotAfter()));
		sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.sealIssuerCertInfo, new DEROctetString(sealIssuerCertInfo)));
		
		// A full seal is embedded when its Base64 is present. Otherwise the seal is identified by
		// issuer DN and decimal serial, which must then both be set.
		if(signature.getSealBase64()!=null){
			sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.seal, new DEROctetString(SealData.getInstance(Base64.decode(signature.getSealBase64())))));
		}else{
			//印章颁发者与序列号
			SealIssuerAndSerialNumber sealIssuerAndSerialNumber = new SealIssuerAndSerialNumber(X500Name.getInstance(new X509Principal(signature.getSealIssuer().toString()).getEncoded()), new ASN1Integer(new BigInteger(signature.getSealSn())));
			sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.sealIssuerAndSerialNumber, new DEROctetString(sealIssuerAndSerialNumber)));
		}
		
		
		// A plain signing time takes precedence. With no time, the timestamp Base64 must be
		// present and must decode to a TimeStampResp, or the call fails.
		if(signature.getTimeInfo()!=null){
			sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.time, new DEROctetString(new Time(signature.getTimeInfo()))));
		}else{
			sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.timeStamp, new DEROctetString(TimeStampResp.getInstance(Base64.decode(signature.getTimestamp())))));
		}
		
		// Zero means not set, so a version of 0 is never written.
		if(signature.getContentGenAlgVersion()!=0){
			ASN1Integer contentGenAlgVersion = new ASN1Integer(signature.getContentGenAlgVersion());
			sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.contentGenAlgVersion,new DEROctetString(contentGenAlgVersion)));
		}
		
		// The attribute appears if either field is set, and the missing one is written as an empty
		// string: name "X" with a null version gives ("X", "").
		if(signature.getAppName()!=null||signature.getAppVersion()!=null){
			AppInfo appInfo = new AppInfo(new DERUTF8String(emptyIfNull(signature.getAppName())), new DERUTF8String(emptyIfNull(signature.getAppVersion())));
			sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.appInfo, new DEROctetString(appInfo)));
		}
		
		if(signature.getDocName()!=null){
			sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.docName, new DEROctetString(new DERUTF8String(signature.getDocName()))));
		}
		
		// IP and MAC are encoded as IA5 strings and the computer name as UTF-8. Any one of the
		// three being set includes the attribute, with the others left empty.
		if(signature.getHostIp()!=null||signature.getHostMac()!=null||signature.getComputerName()!=null){
			HostInfo hostInfo = new HostInfo(new DERIA5String(emptyIfNull(signature.getHostIp())), new DERIA5String(emptyIfNull(signature.getHostMac())), new DERUTF8String(emptyIfNull(signature.getComputerName())));
			sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.hostInfo, new DEROctetString(hostInfo)));
		}
		
		// The attribute is included when either part is set: type 0 with version "2.1" still
		// produces it, while 0 with null omits it.
		if(signature.getSoftVersionType()!=0||signature.getSoftVersion()!=null){
			SealSoftVersion softVersion = new SealSoftVersion(new ASN1Integer(BigInteger.valueOf(Long.valueOf(signature.getSoftVersionType()))), new DERUTF8String(emptyIfNull(signature.getSoftVersion())));
			sequence.add(new AttributeTypeAndValue(SealObjectIdentifiers.sealSoftVersionAttribute, new DEROctetString(softVersion)));
		}

		// Every authenticated attribute must be added before this point. The same vector is
		// encoded both for storage and for signing, so the signed bytes match the stored
		// attributes.
		signerInfo.setAuthenticatedAttributes(new DERSequence(sequence));
		
		try{ 
			// doSign receives the DER encoding of the attribute sequence, not the document
			// content, and its result is stored as it comes back.
			signerInfo.setSignature(new DEROctetString(doSign.sign(new DERSequence(sequence).getEncoded("DER"))));
		}catch (Exception e) {
			e.printStackTrace();
			// The original cause is only printed, not chained onto the thrown exception.
			throw new Exception("签名失败");
		}
		// Display settings go into an unauthenticated attribute after signing, so they are not
		// covered by the signature. When all of them are defaults (zeros and nulls), the attribute
		// is left out.
		if(signature.getFormat()!=0||signature.getFontName()!=null||signature.getFontSize()!=0||signature.getColor()!=0||signature.getPosition()!=null){
			SignTimeShow signTimeShow = new SignTimeShow(new ASN1Integer(BigInteger.valueOf(Long.valueOf(signature.getFormat()))), new DERUTF8String(emptyIfNull(signature.getFontName())), new ASN1Integer(BigInteger.valueOf(Long.valueOf(signature.getFontSize()))), new ASN1Integer(BigInteger.valueOf(Long.valueOf(signature.getColor()))), new DERUTF8String(emptyIfNull(signature.getPosition())));
			AttributeTypeAndValue attr = new AttributeTypeAndValue(SealObjectIdentifiers.signTimeShow, new DEROctetString(signTimeShow));
							
			signerInfo.setUnauthenticatedAttributes(new DERSequence(attr));
		}
		sealResult.setSignerInfo(signerInfo);
		
		// Base64 output is ASCII, so building the String with the default charset keeps the text
		// intact.
		return new String(Base64.encode(sealResult.getEncoded("DER")));
	}

	@Override
	public Signature parseSignature(String base64) {
		// Any parse failure is printed and turned into null, so callers must check the result.
		try {
			TXSignatureParse txSignatureParse = new TXSignatureParse(base64);
			return new Signature(txSignatureParse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;  
	}

	@Override
	public byte[] SESignatureToBytes(Signature signature, IDoSign doSign) throws Exception {
		// Round-trips through Base64 to return the raw DER bytes of the SealResult.
		return Base64.decode(SESignatureToBase64(signature, doSign));
	}

	/** An item that is not set is encoded as an empty string. */
	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

}
