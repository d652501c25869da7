/*
 * Wraps a certificate distinguished name as a BouncyCastle X509Name and reads single attributes
 * from it by object identifier. Each no-argument getter returns the first value of its attribute,
 * and each int overload returns the value at that position. Both kinds go through two private
 * helpers that turn any lookup failure into an empty string, so a getter never throws to its
 * caller.
 */
package com.quasadex.seseal;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

import org2.bouncycastle.asn1.ASN1ObjectIdentifier;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.X509Name;
import org2.bouncycastle.jce.X509Principal;

/**
 * 主要管理普通证书中的DN项.
 *
 */
public class DN {
	private X509Name name;

	public DN(X500Name x500Name) {
		name = X509Name.getInstance(x500Name);
	}

	public DN(String x500Name) {
		try {
			// Parses the text with the platform X500Principal, takes its DER bytes and rebuilds
			// them as BouncyCastle types, ending in the X509Name that the getters query.
			name = X509Name.getInstance(X500Name.getInstance(new X509Principal(
					new X500Principal(x500Name).getEncoded())));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getX(ASN1ObjectIdentifier oid) {
		try {
			// Catching Exception covers an attribute the name lacks: get(0) on the empty value
			// list throws, so a missing country or name yields an empty string.
			return name.getValues(oid).get(0).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String getXByIndex(ASN1ObjectIdentifier oid, int index) {
		try {
			// Values come in the order the attribute occurs in the name. With two OU entries,
			// index 1 is the second one, while index 2 gives an empty string, as does any negative
			// index.
			return name.getValues(oid).get(index).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取国家
	 * 
	 * @return 如果证书中没有国家这一项,则返回空字符串
	 */
	public String getC() {
		return getX(X509Name.C);
	}

	/**
	 * 获取国家
	 */
	public String getC(int index) {
		return getXByIndex(X509Name.C, index);
	}

	/**
	 * 获取用户姓名
	 * 
	 * @return 如果证书中没有姓名这一项,则返回空字符串
	 */
	public String getCN() {
		return getX(X509Name.CN);
	}

	/**
	 * 获取用户姓名
	 */
	public String getCN(int index) {
		return getXByIndex(X509Name.CN, index);
	}

	/**
	 * 获取组织机构名称
	 */
	public String getO() {
		return getX(X509Name.O);
	}

	/**
	 * 获取组织机构名称
	 */
	public String getO(int index) {
		return getXByIndex(X509Name.O, index);
	}

	/**
	 * 获取组织单位
	 */
	public String getOU() {
		return getX(X509Name.OU);
	}

	/**
	 * 获取组织单位
	 */
	public String getOU(int index) {
		return getXByIndex(X509Name.OU, index);
	}

	/**
	 * 获取省
	 */
	public String getS() {
		return getX(X509Name.ST);
	}

	/**
	 * 获取省
	 */
	public String getS(int index) {
		return getXByIndex(X509Name.ST, index);
	}

	/**
	 * 获得城市地点等
	 */
	public String getL() {
		return getX(X509Name.L);
	}

	/**
	 * 获得城市地点等
	 */
	public String getL(int index) {
		return getXByIndex(X509Name.L, index);
	}

	/**
	 * 获得邮箱
	 */
	public String getE() {
		return getX(X509Name.E);
	}

	/**
	 * 获得邮箱
	 */
	public String getE(int index) {
		return getXByIndex(X509Name.E, index);
	}

	/**
	 * 获取拉丁姓名
	 */
	public String getG() {
		return getX(X509Name.GIVENNAME);
	}

	/**
	 * 获取拉丁姓名
	 */
	public String getG(int index) {
		return getXByIndex(X509Name.GIVENNAME, index);
	}

	/**
	 * 获取电话号
	 */
	public String getPhone(){
		return getX(X509Name.TELEPHONE_NUMBER);
	}
	
	/**
	 * 获取电话号
	 */
	public String getPhone(int index){
		return getXByIndex(X509Name.TELEPHONE_NUMBER, index);
	}
	
	/**
	 * 获取别名
	 */
	public String getAlias() {
		// The identifier object is built anew on every call rather than kept as a constant.
		return getX(new ASN1ObjectIdentifier("2.5.4.1"));
	}

	/**
	 * 获取别名
	 */
	public String getAlias(int index) {
		return getXByIndex(new ASN1ObjectIdentifier("2.5.4.1"), index);
	}

	@Override
	public String toString() {
		return name.toString();
	}
}
