/*
 * Formats signing times for display and converts stored signature colors to Android ARGB.
 */
package com.quasadex.pdf.seal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 签章时间显示
 */
public class TimeShowUtil {

	/** 显示格式：0 日期时间，1 日期，2 中文日期时间，3 中文日期 */
	private static final String[] FORMATS = {
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日" };

	public static String getFormatText(int format, Date date) {
		// An index outside 0 to 3 falls back to the first pattern; for example, format 7 uses
		// yyyy-MM-dd HH:mm:ss.
		String pattern = (format >= 0 && format < FORMATS.length) ? FORMATS[format] : FORMATS[0];
		// A new SimpleDateFormat is created on every call because that class is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 签名中保存的颜色为0x00BBGGRR，转换为Android的ARGB
	 */
	public static int convertColorToRGB(int color) {
		int r = color & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = (color >> 16) & 0xFF;
		// The red and blue bytes are swapped and alpha is set to 0xFF; for example, 0x000000FF
		// becomes 0xFFFF0000, which is opaque red.
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
