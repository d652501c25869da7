/*
 * Loads a properties asset once into a static Properties object while holding the class lock. The
 * first constructor call reads the asset and later calls return at once. The instance getters and
 * the static getSealEdition all read that one shared object.
 */
package com.quasadex.base;

import android.content.Context;

import com.quasadex.seseal.HSConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the SDK's settings, the properties asset HSConstant.CONFIG_FILENAME_PATH (UTF-8). The asset
 * is read once; every ConfigManager shares the settings read.
 */
public class ConfigManager {
	private static Properties properties;

	/**
	 * A missing or unreadable asset leaves the settings empty.
	 */
	public ConfigManager(Context context) {
		// Checking for null while holding the class lock means two threads constructing at once
		// still load the asset only once.
		synchronized (ConfigManager.class) {
			if (properties != null) {
				return;
			}
			// The set is assigned before loading, so a failed read leaves an empty, non-null set
			// that is never loaded again.
			properties = new Properties();
			InputStream in = null;
			try {
				// Asset paths are relative: the leading "/" of the setting's path is dropped.
				in = context.getAssets().open(HSConstant.CONFIG_FILENAME_PATH.substring(1));
				properties.load(new InputStreamReader(in, "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public Properties getProperty() {
		return properties;
	}

	public String getLocalKeyValue(String key) {
		return properties.getProperty(key);
	}

	/**
	 * 印章版本：1 离线版，2 在线版（HSConstant.SEAL_VERSION_*）；须先创建过ConfigManager
	 */
	public static int getSealEdition() {
		// A missing or non-numeric value throws NumberFormatException, and calling this before any
		// ConfigManager exists throws NullPointerException.
		return Integer.parseInt(properties.getProperty("android.seal.edition"));
	}
}
