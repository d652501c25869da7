/*
 * Wraps a Base64 certificate in CertParse, keeps the Base64 text and works out a unique subject
 * identifier in the constructor. A static block registers the BouncyCastle provider when the class
 * loads, which must happen before the constructor asks CertParse for provider "BC". The
 * constructor sets the identifier type to 1 with the combined G/CN rule, so uniqueName ends up as
 * "G" or "CN", naming which subject field supplied unique. The issuer, serial and expiry getters
 * read through to CertParse on each call.
 */
package com.quasadex.seseal.tx.seal.written;

import com.hebca.pki.Cert;
import com.hebca.pki.CertParse;

import java.security.Security;
import java.util.Date;

import org2.bouncycastle.jce.provider.BouncyCastleProvider;

public class HSCert extends CertParse {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    private String base64;

    private int uniqueType;
    private String uniqueName;
    private String unique;

    private String sn;
    private String noAfter;

    public HSCert(String base64) throws Exception {
        super(new Cert(base64),"BC");
        this.base64 = base64;

        super.getIssuer("CN");

        uniqueType = 1;
        uniqueName = "GOrCN";

        if ("1".equals("" + uniqueType)) {
        	if("GOrCN".equals(uniqueName)){
        		// use whichever of G and CN is longer as the unique identifier
        		String g = super.getSubject("G");
        		String cn = super.getSubject("CN");
        		// A tie goes to CN: when G and CN are both 6 characters long, CN is used.
        		if(g.length()>cn.length()){
        			uniqueName = "G";
        			unique = g;
        		}else{
        			uniqueName = "CN";
        			unique = cn;
        		}
        		
        	}else{
        		unique = super.getSubject(uniqueName.toUpperCase());
        	}
        }
        if ("2".equals("" + uniqueType)) {
        	unique = Base64.encodeBase64(super.getExtensionValue(uniqueName.toUpperCase()));
        }
        if ("3".equals("" + uniqueType)) {
        	unique = super.getSubject();
        }
    }

    public String getBase64() {
        return base64;
    }

    public String getIssue() {
        return super.getIssuer("CN");
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public int getUniqueType() {
        return uniqueType;
    }

    public String getUnique() {
        return unique;
    }

    public String getSn() {
        return super.getSerialNumberDecString();
    }


    @Override
    public Date getNotAfter() {
        return super.getNotAfter();
    }

}
