package com.quasadex.base;

import android.content.Context;

import com.quasadex.seseal.HSConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the SDK's settings, the properties asset HSConstant.CONFIG_FILENAME_PATH (UTF-8).
 */
public class ConfigManager {
	private Properties properties = new Properties();

	/**
	 * A missing or unreadable asset leaves the settings empty.
	 */
	public ConfigManager(Context context) {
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

	public Properties getProperty() {
		return properties;
	}
}
