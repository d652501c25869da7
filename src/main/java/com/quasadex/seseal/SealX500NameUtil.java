/*
 * Builds the X.500 names written into a seal from given strings, falling back to fields of a
 * certificate read through CertParse. RDNs are added in a fixed order with CN first, and the built
 * name keeps that order.
 */
package com.quasadex.seseal;

import com.hebca.pki.CertParse;

import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x500.X500NameBuilder;
import org2.bouncycastle.asn1.x500.style.BCStyle;

/**
 * 印章中持有者、使用者、制作者名称的构造. What DN reads back: CN the name, GIVENNAME the id (as in
 * the certificates of this SDK), telephoneNumber the phone.
 */
public class SealX500NameUtil {

	/**
	 * 印章持有者: CN the holder (the certificate's CN when none is given), GIVENNAME the holder's
	 * id and telephoneNumber the phone, each when given.
	 */
	public static X500Name getSealHolder(String holder, String phone, String id, CertParse cp) {
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		// cp is read only when holder is null or empty, so a holder that is given never consults
		// the certificate.
		builder.addRDN(BCStyle.CN, isEmpty(holder) ? cp.getSubject("CN") : holder);
		if (!isEmpty(id)) {
			builder.addRDN(BCStyle.GIVENNAME, id);
		}
		if (!isEmpty(phone)) {
			builder.addRDN(BCStyle.TELEPHONE_NUMBER, phone);
		}
		return builder.build();
	}

	/**
	 * 印章使用者: CN the user (the certificate's CN when none is given); a unit's seal
	 * (HSConstant.SEAL_USER_TYPE_1) also names the certificate's organisation.
	 */
	public static X500Name getSealUser(int sealType, String user, CertParse cp) {
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		builder.addRDN(BCStyle.CN, isEmpty(user) ? cp.getSubject("CN") : user);
		// Here cp is always read for O, even when the sealType is another type or user is given.
		String o = cp.getSubject("O");
		if (HSConstant.SEAL_USER_TYPE_1 == sealType && !isEmpty(o)) {
			builder.addRDN(BCStyle.O, o);
		}
		return builder.build();
	}

	/**
	 * 印章制作者: CN, OU and O of the seal maker's certificate, and C=CN.
	 */
	public static X500Name getSealIssuer(CertParse cp) {
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		builder.addRDN(BCStyle.CN, cp.getSubject("CN"));
		String ou = cp.getSubject("OU");
		if (!isEmpty(ou)) {
			builder.addRDN(BCStyle.OU, ou);
		}
		String o = cp.getSubject("O");
		if (!isEmpty(o)) {
			builder.addRDN(BCStyle.O, o);
		}
		// C is always the literal CN, whatever the certificate holds.
		builder.addRDN(BCStyle.C, "CN");
		return builder.build();
	}

	/**
	 * Only null and the empty string count as empty, so a string of spaces is written as it is.
	 */
	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
