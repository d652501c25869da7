/*
 * Implements IDoSign by returning the 20-byte SHA-1 digest of the bytes handed to sign.
 */
package com.quasadex.seseal.tx.seal.written;

import com.quasadex.seseal.IDoSign;

import java.security.MessageDigest;

public class DoSignImpl implements IDoSign{

	@Override
	public byte[] sign(byte[] toBeSigned) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA1");  
		return md.digest(toBeSigned);
	}
}
