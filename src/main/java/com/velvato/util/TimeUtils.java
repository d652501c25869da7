/*
 * Turns a timestamp into midnight on the 1st of the month two months later, formatting and parsing
 * in the default time zone.
 */
package com.velvato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	/**
	 * 设置作废前的时间
	 * 
	 * @return
	 * @throws ParseException 
	 */
	public static long getToVoidTime(long time) throws ParseException   {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestr = sdf.format(new Date(time));

		// 年
		String year = timestr.substring(0, 4);
		// 月
		String month = timestr.substring(4, 6);
		// 计算两个月后当月1日零点的时间
		int y = Integer.parseInt(year);
		String result = "";
		int m = Integer.parseInt(month);
		// Months 1 to 7 need a leading zero after adding 2 (7 becomes 09), months 8 to 10 don't (8
		// becomes 10), and months 11 and 12 wrap into January and February of the next year.
		if (m < 8) {
			m = m + 2;
			result = y + "0" + m + "01000000";

		} else if (m < 11) {
			m = m + 2;
			result = y + "" + m + "01000000";

		} else if (m == 11) {
			y = y + 1;
			result = y + "0101000000";

		} else if (m == 12) {
			y = y + 1;
			result = y + "0201000000";
		}

		return sdf.parse(result).getTime();
	}

}
