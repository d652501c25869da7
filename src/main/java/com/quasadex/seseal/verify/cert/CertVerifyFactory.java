/*
 * Returns a new local verifier on every call; no instance is cached or shared between callers.
 */
package com.quasadex.seseal.verify.cert;

/**
 * 证书验证工厂: certificates are verified locally, against the chains of
 * "cert.localverify.chain".
 */
public class CertVerifyFactory {
	public static ICertVerify getInstance() {
		return new CertVerifyLocal();
	}
}
