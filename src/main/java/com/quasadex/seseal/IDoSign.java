package com.quasadex.seseal;

/***
 * 
 * 此接口用以封装具体的签名操作（用以对不同的签名提供者提供一个统一的接口）.
 * 
 *
 */
public interface IDoSign {
	/**
	 * 执行签名操作.
	 * 
	 * @param toBeSigned
	 *            待签名的原文.
	 * @return 签名的结果值.
	 * @throws Exception
	 *             签名失败时抛出异常.
	 */
	byte[] sign(byte[] toBeSigned) throws Exception;

}
