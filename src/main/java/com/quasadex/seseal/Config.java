/*
 * Lazily loads one shared Properties set through ConfigManager on the first lookup, then answers
 * every later getProperty from that cached set.
 */
package com.quasadex.seseal;

import android.content.Context;

import com.quasadex.base.ConfigManager;

import java.util.Properties;

public class Config {
	private static Properties properties;
	public static Context mContext;
	public static ConfigManager configManager;

	private static synchronized void loadProperties() {
		if(null == properties){
			if (mContext != null) {
				configManager = new ConfigManager(mContext);
				properties = configManager.getProperty();
			}
		}
	}

	public static String getProperty(String key) {
		// This check runs without the lock, so reads after loading never wait; loadProperties
		// repeats it under the lock so that concurrent first calls build ConfigManager only once.
		if (null == properties) {
			loadProperties();
		}
		return properties.getProperty(key);
	}
}
