/*
 * Verifies the signature of seal version 2 by checking the signature bytes over the source against
 * a Base64 X.509 certificate. It uses the "BC" provider explicitly for both the signature and the
 * certificate factory. Every failure along the way, whether an unknown algorithm, an unparsable
 * certificate or a mismatched signature, is reported as one VerifyException carrying the
 * seal-falsified code.
 */
package com.quasadex.seseal.verify.seal.impl.gm;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.seal.ISealVerifyItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.util.encoders.Base64;

public class SealVerifyItemSignatureGM implements ISealVerifyItem {

	static {
		Security.addProvider(new BouncyCastleProvider());
	}
	
	
	@Override
	public boolean needVerify(ISealParser seal, int[] pagenum) {
		// Only the seal version decides this; the page numbers are not consulted.
		if(seal.getSealVersion()==2)//国密2.0签章需要验证
			return true;
			
		return false;
	}

	public void verify(byte[] source, byte[] sign, String cert, String algorithm) throws VerifyException {
		
		ByteArrayInputStream bis = null;
		BufferedInputStream bisa = null;
		
		try {
			/** 获得和算法、CSP绑定的签名对象实例 */
			Signature signatureLib = Signature.getInstance(algorithm, "BC");

			/** 获得X.509证书工厂 */
			CertificateFactory cf = CertificateFactory.getInstance("X.509","BC");

			/** 获得证书对象 */
			byte[] certByte = Base64.decode(cert);
			bis = new ByteArrayInputStream(certByte);
			bisa = new BufferedInputStream(bis);
			Certificate ourCert = cf.generateCertificate(bisa);

			signatureLib.initVerify(ourCert);
			/** 传入要签名的明文 */
			signatureLib.update(source);

			/** 传入签名串 */
			if (!signatureLib.verify(sign))
				throw new SignatureException("签章已被篡改");
		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is only printed; callers see the falsified code and message.
			throw new VerifyException(HSConstant.HSR_SEAL_FALSIFIED_CODE, HSConstant.HSR_SEAL_FALSIFIED_MSG);
		}
		finally {
			// The null checks matter because an exception before the streams exist, such as an
			// unknown algorithm, still reaches this block. Close errors are printed and do not
			// replace the verify outcome.
			try {
				if (bis != null)
					bis.close();
				if (bisa != null)
					bisa.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
