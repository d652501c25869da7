/*
 * Reads the current display metrics from the context's resources on every call, so the result
 * follows the current configuration.
 */
package com.velvato.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕工具类
 */
public class ScreenUtils {

	/**
	 * 屏幕尺寸（像素）
	 * @return [宽, 高]
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
