/*
 * Returns the app's external files directory for a type, or internal files storage when that is
 * null.
 */
package com.velvato.print.util;

import android.content.Context;

import java.io.File;

/**
 * 文件操作助手类
 */
public class FileUtils {

    public static File getExternalFilesDir(Context mContext, String type) {

	File f = mContext.getExternalFilesDir(type);
	if (null != f) {
	    return f;
	}

	return mContext.getFilesDir();

    }
}
