/*
 * Small static helpers for strings, the current time and double-click detection; the only shared
 * state is lastClickTime, which isDClick reads and updates under a lock.
 */
package com.velvato.util;

import java.util.List;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** 两次点击间隔小于此值（毫秒）时视为重复点击 */
	private static final long DCLICK_INTERVAL = 800;

	private static long lastClickTime;

	/**
	 * 当前时间（毫秒数），加密后作为请求的timestamp
	 */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为重复点击：距上一次调用不足DCLICK_INTERVAL时返回true
	 */
	public static synchronized boolean isDClick() {
		long now = System.currentTimeMillis();
		boolean dClick = now - lastClickTime < DCLICK_INTERVAL;
		// The time is recorded even when the click is rejected, so taps every 500 ms keep
		// returning true after the first one.
		lastClickTime = now;
		return dClick;
	}

	/**
	 * 以逗号连接的列名，如 "id,name,email"
	 */
	public static String getListString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
