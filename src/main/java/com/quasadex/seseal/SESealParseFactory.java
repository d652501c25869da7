/*
 * Chooses the parser for a Base64 seal by the member count of its outer ASN.1 sequence, then hands
 * that parser the original Base64 string.
 */
package com.quasadex.seseal;

import com.quasadex.seseal.gm.seal.parse.GMSealParser;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;

import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.util.encoders.Base64;

/**
 * 印章解析工厂. A TX seal is SEQUENCE { tbsSealData, signatureAlgorithm, signatureValue }, a GM
 * seal SEQUENCE { sealInfo, signInfo }: the number of members tells them apart.
 */
public class SESealParseFactory {
	public static ISealParser getInstance(String sealB64) throws Exception {
		ASN1Sequence seal = ASN1Sequence.getInstance(Base64.decode(sealB64));
		// Any count other than 3, not only 2, falls through to GMSealParser.
		if (seal.size() == 3) {
			return new TXSealParse(sealB64);
		}
		return new GMSealParser(sealB64);
	}
}
