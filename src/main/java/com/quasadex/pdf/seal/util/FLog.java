/*
 * Thin wrapper over android.util.Log with a fixed tag and printf-style messages.
 */
package com.quasadex.pdf.seal.util;

import android.util.Log;

/**
 * 调试日志，格式同String.format
 */
public class FLog {
	private static final String TAG = "PDFSeal";

	public static void d(String format, Object... args) {
		Log.d(TAG, format(format, args));
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, format(format, args));
	}

	private static String format(String format, Object... args) {
		// With no arguments the text is logged as is, so a literal % in it cannot break
		// formatting.
		return args.length == 0 ? format : String.format(format, args);
	}
}
