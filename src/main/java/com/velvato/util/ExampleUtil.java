/*
 * Checks a string for null or whitespace-only content, so "  " counts as empty.
 */
package com.velvato.util;

/**
 * 极光推送示例中的工具方法
 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
