/*
 * Lazily creates one instance whose constructor sets the static rootPath under the app's files
 * directory and makes its pfxcert subfolder. rootPath stays null until getInstance has run once.
 */
package com.quasadex.pdf.seal.written.utils;

import android.content.Context;

import java.io.File;

/**
 * 签批缓存目录
 */
public class FileManager {
	private static FileManager instance = null;
	/** 缓存根目录，以"/"结尾 */
	public static String rootPath;

	private FileManager(Context context) {
		rootPath = new File(context.getFilesDir(), "quasadex").getAbsolutePath() + "/";
		new File(rootPath + "pfxcert").mkdirs();
	}

	public static synchronized FileManager getInstance(Context context) {
		if (instance == null) {
			instance = new FileManager(context);
		}
		return instance;
	}
}
