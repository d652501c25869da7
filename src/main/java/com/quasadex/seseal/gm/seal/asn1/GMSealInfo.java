/*
 * Builds a GM seal's info block from SealInfo and the signer's certificate, or reads one back from
 * its sequence. Items GM/T 0031 has no member for go into non-critical extensions under the [0]
 * tag. These are built from names SealX500NameUtil makes and from a binding
 * SealCertBindingGenerator makes. No signing happens here: GMSESeal pairs this block with its
 * GMSignInfo.
 */
package com.quasadex.seseal.gm.seal.asn1;

import com.hebca.pki.Cert;
import com.hebca.pki.CertParse;
import com.quasadex.seseal.SealCertBindingGenerator;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX500NameUtil;

import javax.security.auth.x500.X500Principal;

import org2.bouncycastle.asn1.ASN1EncodableVector;
import org2.bouncycastle.asn1.ASN1Integer;
import org2.bouncycastle.asn1.ASN1Object;
import org2.bouncycastle.asn1.ASN1Primitive;
import org2.bouncycastle.asn1.ASN1Sequence;
import org2.bouncycastle.asn1.ASN1TaggedObject;
import org2.bouncycastle.asn1.DERIA5String;
import org2.bouncycastle.asn1.DEROctetString;
import org2.bouncycastle.asn1.DERSequence;
import org2.bouncycastle.asn1.DERTaggedObject;
import org2.bouncycastle.asn1.DERUTCTime;
import org2.bouncycastle.asn1.DERUTF8String;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.ExtensionsGenerator;
import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.util.encoders.Base64;

/**
 * 印章信息 (GM/T 0031).
 * <pre>
 * SES_SealInfo ::= SEQUENCE {
 *     header    SES_Header,
 *     esID      IA5String,            -- 印章序列号
 *     property  SES_ESPropertyInfo,
 *     picture   SES_ESPictrueInfo,
 *     extDatas  [0] EXPLICIT Extensions OPTIONAL
 * }
 * </pre>
 * The extensions carry what GM/T 0031 has no member for (SealObjectIdentifiers): sealVersion
 * (INTEGER), sealIdentifier (UTF8String), sealIssuer, sealUser, sealHolder (Name) and
 * certBinding (SealCertBinding).
 */
public class GMSealInfo extends ASN1Object {
	/** 厂商标识 */
	private static final String VID = "quasadex";

	private GMHeader header;
	private DERIA5String esID;
	private GMPropertyInfo property;
	private GMPictrueInfo picture;
	/**
	 * Kept as the tagged object; the Extensions inside it are not unwrapped here.
	 */
	private ASN1TaggedObject extDatas;

	public static GMSealInfo getInstance(Object obj) {
		if (obj instanceof GMSealInfo) {
			return (GMSealInfo) obj;
		}
		if (obj != null) {
			return new GMSealInfo(ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	private GMSealInfo(ASN1Sequence seq) {
		header = GMHeader.getInstance(seq.getObjectAt(0));
		esID = DERIA5String.getInstance(seq.getObjectAt(1));
		property = GMPropertyInfo.getInstance(seq.getObjectAt(2));
		picture = GMPictrueInfo.getInstance(seq.getObjectAt(3));
		// A fifth member is taken as the extensions, and any members beyond it are ignored.
		if (seq.size() > 4) {
			extDatas = ASN1TaggedObject.getInstance(seq.getObjectAt(4));
		}
	}

	/**
	 * The seal's own items from sealInfo; the signer's certificate (getCert) goes into the
	 * certificate list and gives the names and the binding. The seal issuer is getSealIssuer, or
	 * else the seal maker's certificate.
	 */
	public GMSealInfo(SealInfo seal) throws Exception {
		// The header id is always ES and the vid is always the VID constant; only the version
		// comes from SealInfo.
		header = new GMHeader(new DERIA5String("ES"), new ASN1Integer(seal.getVersion()), new DERIA5String(VID));
		esID = new DERIA5String(seal.getSealSerialNumber());

		ASN1EncodableVector certs = new ASN1EncodableVector();
		// Exactly one certificate, the signer's, is decoded from Base64 into the list.
		certs.add(new DEROctetString(Base64.decode(seal.getCert())));
		// The seal type is written plus one, so sealType 0 becomes 1 and sealType 1 becomes 2.
		property = new GMPropertyInfo(new ASN1Integer(seal.getSealType() + 1), new DERUTF8String(seal.getSealName()),
				new DERSequence(certs), new DERUTCTime(seal.getIssuerTime()), new DERUTCTime(seal.getBeginDate()),
				new DERUTCTime(seal.getEndDate()));
		// The picture is decoded from Base64 here, so SealInfo must hold Base64 text.
		picture = new GMPictrueInfo(new DERIA5String(seal.getPictureType()),
				new DEROctetString(Base64.decode(seal.getPicture())), new ASN1Integer(seal.getWidth()),
				new ASN1Integer(seal.getHeight()));

		// The signer's certificate also supplies the fallback CN for user and holder, the
		// organisation of a unit seal, and the binding.
		CertParse certParse = new CertParse(new Cert(seal.getCert()), BouncyCastleProvider.PROVIDER_NAME);
		X500Name issuer;
		if (seal.getSealIssuer() != null) {
			// An issuer string that X500Principal cannot parse throws IllegalArgumentException.
			// The encoded principal is then read again as an X500Name.
			issuer = X500Name.getInstance(new X500Principal(seal.getSealIssuer()).getEncoded());
		} else {
			// Without an issuer string, the maker certificate is used instead: its CN, OU and O,
			// followed by C=CN, form the issuer.
			issuer = SealX500NameUtil.getSealIssuer(
					new CertParse(new Cert(seal.getSealMakerCert()), BouncyCastleProvider.PROVIDER_NAME));
		}
		ExtensionsGenerator extgen = new ExtensionsGenerator();
		// All six extensions are non-critical and are added in this order, which the generated
		// Extensions keep.
		extgen.addExtension(SealObjectIdentifiers.sealVersion, false, new ASN1Integer(seal.getSealVersion()));
		extgen.addExtension(SealObjectIdentifiers.sealIdentifier, false, new DERUTF8String(seal.getSealIdentifier()));
		extgen.addExtension(SealObjectIdentifiers.sealIssuer, false, issuer);
		extgen.addExtension(SealObjectIdentifiers.sealUser, false,
				SealX500NameUtil.getSealUser(seal.getSealType(), seal.getSealUser(), certParse));
		extgen.addExtension(SealObjectIdentifiers.sealHolder, false, SealX500NameUtil.getSealHolder(
				seal.getSealHolder(), seal.getSealHolderPhone(), seal.getSealHolderId(), certParse));
		extgen.addExtension(SealObjectIdentifiers.certBinding, false,
				SealCertBindingGenerator.generate(seal.getCertBindingType(), seal.getCertBindingName(), certParse));
		// The explicit tag 0 wraps the Extensions, matching extDatas [0] EXPLICIT.
		extDatas = new DERTaggedObject(true, 0, extgen.generate());
	}

	public GMHeader getHeader() {
		return header;
	}

	public DERIA5String getEsID() {
		return esID;
	}

	public GMPropertyInfo getProperty() {
		return property;
	}

	public GMPictrueInfo getPicture() {
		return picture;
	}

	public ASN1TaggedObject getExtDatas() {
		return extDatas;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(header);
		v.add(esID);
		v.add(property);
		v.add(picture);
		// Extensions are written only when present, so a parsed four-member block encodes back to
		// four members.
		if (extDatas != null) {
			v.add(extDatas);
		}
		return new DERSequence(v);
	}
}
