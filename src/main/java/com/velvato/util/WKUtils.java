/*
 * Stateless helpers for a date code and a phone-number check.
 */
package com.velvato.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WKUtils {
	/**
	 * 获取按日月年排列的6位日期码
	 * @return
	 */
	public static String getUniversalCode(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		String today=sdf.format(new Date(System.currentTimeMillis()));
		// From the yyyyMMdd string, takes the day, then the month, then the last two digits of the
		// year, giving ddMMyy.
		return today.substring(6,8)+today.substring(4,6)+today.substring(2,4);
	}
	
	/**
	 * @Description: 判断手机号码是否合法
	 * @param mobile
	 * @return
	 * @return: boolean
	 */
	public static boolean checkMobile(String mobile) { // 判断手机号码是否合法
		// Same length-and-prefix test as PhoneInfo.isMobile; digits are not checked, and a null
		// argument throws.
		if (mobile.length() != 11) {
			return false;
		} else {
			return mobile.startsWith("1") ;
		}
	}
}
