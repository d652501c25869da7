package com.quasadex.base;

import android.content.Context;

import com.quasadex.seseal.HSConstant;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * SDK配置管理，读取assets下的配置文件(HSConstant.CONFIG_FILENAME_PATH)。
 * 配置只加载一次，所有实例共用同一份配置。
 */
public class ConfigManager {

	private static Properties properties;

	public ConfigManager(Context context) {
		synchronized (ConfigManager.class) {
			if (properties == null) {
				Properties props = new Properties();
				try {
					InputStream in = context.getAssets().open(
							HSConstant.CONFIG_FILENAME_PATH.substring(1));
					props.load(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				properties = props;
			}
		}
	}

	/**
	 * 获取全部配置
	 */
	public Properties getProperty() {
		return properties;
	}

	/**
	 * 获取配置项
	 */
	public String getLocalKeyValue(String key) {
		return properties.getProperty(key);
	}

	/**
	 * 印章版本：1 离线版，2 在线版（HSConstant.SEAL_VERSION_*）
	 */
	public static int getSealEdition() {
		return Integer.parseInt(properties.getProperty("android.seal.edition"));
	}
}
