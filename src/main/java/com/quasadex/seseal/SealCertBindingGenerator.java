/*
 * Builds a SealCertBinding, an integer type plus an octet string, that ties a seal to one piece of
 * a parsed certificate. The type argument picks the piece: 1 encodes one subject attribute, 2 and
 * 4 wrap a certificate extension in a non-critical SealExtension, 3 encodes a subject name
 * assembled from CN, OU and O, and any other type returns null. The dn argument names the
 * attribute or extension either as a dotted identifier, which isValidIdentifier checks, or as a
 * name looked up in lower case in SealX509Name.DefaultLookUp.
 */
package com.quasadex.seseal;

import com.hebca.pki.CertCodingException;
import com.hebca.pki.CertParse;
import com.hebca.pki.CertParsingException;
import com.quasadex.seseal.tx.seal.asn1.SealExtension;

import java.io.IOException;

import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.DERBoolean;
import org2.bouncycastle.asn1.DEROctetString;
import org2.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org2.bouncycastle.asn1.x509.X509DefaultEntryConverter;
import org2.bouncycastle.jce.X509Principal;

public class SealCertBindingGenerator {

	public static com.quasadex.seseal.tx.seal.asn1.SealCertBinding generate(int type, String dn,
			CertParse cp) throws CertParsingException, CertCodingException, IOException {
		if (1 == type) {
			String strG = cp.getSubject("G");
			String strCN = cp.getSubject("CN");
			// The special value "GOrCN" picks whichever of G and CN is longer, and a tie goes to
			// CN; with a G of 8 characters and a CN of 3, G is bound.
			if(dn.equals("GOrCN")){
				String value = strG.length() > strCN.length()?strG:strCN;
				String attrName = strG.length() > strCN.length()?"G":"CN";
				ASN1ObjectIdentifier oid;
				// "G" and "CN" are too short to pass isValidIdentifier, so this branch always
				// takes the table lookup.
				if (isValidIdentifier(attrName)) {
					oid = new ASN1ObjectIdentifier(attrName);
				} else {
					oid = (ASN1ObjectIdentifier) SealX509Name.DefaultLookUp
							.get(attrName.toLowerCase());
				}
				X509DefaultEntryConverter converter = new X509DefaultEntryConverter();
				// The converter chooses the ASN.1 string type for the value from the identifier;
				// the attribute is then DER-encoded and wrapped as the octet string content.
				ASN1Primitive valuePrimitive = converter.getConvertedValue(oid, value);
				AttributeTypeAndValue atv = new AttributeTypeAndValue(oid, valuePrimitive);
				ASN1Integer sealCertDataType = new ASN1Integer(1);
				byte[] certBinding = atv.getEncoded();
				DEROctetString sealCertDataValue = new DEROctetString(certBinding);
				return new com.quasadex.seseal.tx.seal.asn1.SealCertBinding(sealCertDataType, sealCertDataValue);
			}else{
				ASN1ObjectIdentifier oid;
				if (isValidIdentifier(dn)) {
					oid = new ASN1ObjectIdentifier(dn);
				} else {
					oid = (ASN1ObjectIdentifier) SealX509Name.DefaultLookUp
							.get(dn.toLowerCase());
				}
				X509DefaultEntryConverter converter = new X509DefaultEntryConverter();
				ASN1Primitive valuePrimitive = converter.getConvertedValue(oid, cp.getSubject(dn));
				AttributeTypeAndValue atv = new AttributeTypeAndValue(oid, valuePrimitive);
				ASN1Integer sealCertDataType = new ASN1Integer(1);
				byte[] certBinding = atv.getEncoded();
				DEROctetString sealCertDataValue = new DEROctetString(certBinding);
				return new com.quasadex.seseal.tx.seal.asn1.SealCertBinding(sealCertDataType, sealCertDataValue);
			}
		} else if (2 == type) {
			ASN1ObjectIdentifier oid;
			if (isValidIdentifier(dn)) {
				oid = new ASN1ObjectIdentifier(dn);
			} else {
				oid = (ASN1ObjectIdentifier) SealX509Name.DefaultLookUp.get(dn
						.toLowerCase());
			}
			DERBoolean critical = new DERBoolean(false);
			
			// The extension value is fetched by the dotted form of the resolved identifier and
			// wrapped unchanged inside the SealExtension.
			byte[] extValue = cp.getExtensionValue(oid.getId());
			DEROctetString certBinding = new DEROctetString(extValue);
			SealExtension extension = new SealExtension(oid, critical, certBinding);
			ASN1Integer sealCertDataType = new ASN1Integer(2);
			byte[] encodedExtension = extension.getEncoded();
			DEROctetString sealCertDataValue = new DEROctetString(encodedExtension);
			return new com.quasadex.seseal.tx.seal.asn1.SealCertBinding(sealCertDataType, sealCertDataValue);
		} else if (3 == type) {
			// For subject fields CN=A, OU=B and O=C this yields "CN=A,OU=B, O=C, C=CN"; the
			// country is fixed to CN whatever the certificate holds.
			String pn = "CN" + "=" + cp.getSubject("CN") + ","
					+ "OU" + "=" + cp.getSubject("OU") + ","
					+ " O" + "=" + cp.getSubject("O") + ","
					+ " C" + "=" + "CN";
			
			ASN1Integer sealCertDataType = new ASN1Integer(3);
			X509Principal principal = new X509Principal(pn);
			byte[] certBinding = principal.getEncoded("DER");
			DEROctetString sealCertDataValue = new DEROctetString(certBinding);
			return new com.quasadex.seseal.tx.seal.asn1.SealCertBinding(sealCertDataType, sealCertDataValue);
		} else if (4 == type){
				ASN1ObjectIdentifier oid;
				if (isValidIdentifier(dn)) {
					oid = new ASN1ObjectIdentifier(dn);
				} else {
					oid = (ASN1ObjectIdentifier) SealX509Name.DefaultLookUp.get(dn
							.toLowerCase());
				}
				DERBoolean critical = new DERBoolean(false);
				byte[] extValue = cp.getExtensionValue(oid.getId());
				DEROctetString certBinding = new DEROctetString(extValue);
				SealExtension extension = new SealExtension(oid, critical, certBinding);
				ASN1Integer sealCertDataType = new ASN1Integer(4);
				byte[] encodedExtension = extension.getEncoded();
				DEROctetString sealCertDataValue = new DEROctetString(encodedExtension);
				return new com.quasadex.seseal.tx.seal.asn1.SealCertBinding(sealCertDataType, sealCertDataValue);
		}else{
			return null;
		}
	}

	private static boolean isValidIdentifier(String oid) {
		if (oid.length() < 3 || oid.charAt(1) != '.'
				|| oid.charAt(0) < '0' || oid.charAt(0) > '2') {
			return false;
		}
		boolean periodAllowed = false;
		for (int i = oid.length() - 1; i >= 2; i--) {
			char ch = oid.charAt(i);
			if ('0' <= ch && ch <= '9') {
				periodAllowed = true;
				continue;
			}
			if (ch == '.') {
				if (!periodAllowed) {
					return false;
				}
				periodAllowed = false;
				continue;
			}
			return false;
		}
		return periodAllowed;
	}
}
