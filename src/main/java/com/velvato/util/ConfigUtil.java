/*
 * Static helpers around Android SharedPreferences, where key names the preferences file and field
 * names an entry in it. Strings are written with commit, so the write is finished before the call
 * returns, and they are read back with null as the default. Objects are stored through Java
 * serialization encoded as Base64 and decoded the same way on reading. The constants are the file
 * names and field names callers pass to these helpers.
 */
package com.velvato.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences管理类
 */
public class ConfigUtil {
	
	// 渠道标志
	public static final int CHANNEL = 3;

	public static String mobileCode = "cd16bde9";
	
	/** 默认配置名 */
	public static final String DEFAULT = "config";

	/** 消息配置名 */
	public static final String MESSAGE = "message";
	/** 缓存配置名 */
	public static final String CACHE = "cache";
	/** bug配置名 */
	public static final String BUG_REPORT = "bug_report";
	public static final String FLAG = "flag";
	public static final String SHOW_SHAKE_DOOR = "shake_door";
	
	public static final String JPUSH = "jpush";
	public static final String MAIL = "mail";
	
	public static final String TOVOIDTIME = "ToVoidTime";

	public static final String SHOW_NOTIFICATION = "show_notification";

	public static final String ATTEND_SPAN = "attend_span";

	public static final String LAST_ATTEND = "last_attend";

	public static final String PDFPATH = "PDFPath";
	public static final String ACCEPT_NO = "acceptNo";
	
	/** 证书名 */
	public static final String CERT_CN = "certCN";
	
	public static final String CERT_PWD = "cert_pwd";

	/** 用户名 */
	public static final String USER_NAME = "userName";
	/** 用户ID */
	public static final String USER_ID = "userId";
	/** 密码 */
	public static final String USER_PWD = "pwd";
	/** UID */
	public static final String DEVICE_ID = "device_id";
	public static final String PERSON_ID = "personid";
	/** 纬度 */
	public static final String LATITUDE = "latitude";
	/** 经度 */
	public static final String LONGITUDE = "longitude";
	
	public static final String FULL_NAME = "fullName";
	public static final String SEX = "sex";
	public static final String ID_CARD = "idcard";
	public static final String PHONE_NUMBER="phoneNumber";
	public static final String DEPT_NAME="deptName";
	public static final String SBZMPDFURL="sbzmpdfurl";
	public static final String SBZMPDFFILENAME="sbzmpdffilename";
	public static final String QYDPDFURL="qydpdfurl";
	public static final String QYDFILENAME="qydfilename"; 
	public static final String UNITTYPECODE="unittypecode"; 

	
	/**
	 * 清空配置文件
	 * 
	 * @param context
	 * @param key
	 */
	public static void clearConfig(Context context, String key) {
		// Clears the whole named preferences file, every field in it, not just one entry.
		SharedPreferences.Editor settings = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();

		settings.clear();//清除该配置文件中的所有数据
		settings.commit();
		
		ConfigUtil.getString(context,ConfigUtil.DEFAULT, ConfigUtil.CERT_CN);
		ConfigUtil.getString(context, ConfigUtil.DEFAULT, ConfigUtil.CERT_PWD);
	}

	/**
	 * 存入值
	 * 
	 * @param context
	 * @param key
	 * @param field
	 * @param value
	 */
	public static void putString(Context context, String key, String field,
			String value) {
		SharedPreferences.Editor settings = context.getSharedPreferences(key,
				Context.MODE_PRIVATE).edit();
		settings.putString(field, value);
		settings.commit();
	}

	/**
	 * 获取值
	 * 
	 * @param context
	 * @param key
	 * @param field
	 * @return
	 */
	public static String getString(Context context, String key, String field) {
		SharedPreferences settings = context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		if (settings != null) {
			// A field that was never stored yields null, not an empty string.
			return settings.getString(field, null);
		}
		return null;
	}

	/**
	 * 
	 * @param context
	 * @param key
	 * @param field
	 * @param strID
	 *            值为空时返回该id所对应的string
	 */
	public static String optString(Context context, String key, String field,
			int strID) {
		SharedPreferences settings = context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		String value = settings.getString(field, null);

		// An empty string counts as missing too, so both an absent value and "" fall back to the
		// string resource strID.
		return (value == null || "".equals(value)) ? context.getString(strID)
				: value;
	}

	/**
	 * 获取时间戳
	 * 
	 * @return
	 */
	public static String getTime() {
		// Milliseconds since the epoch, as decimal text.
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 存放对象，序列化后以Base64字符串保存
	 */
	public static void putObject(Context context, String key, String field,
			Object obj) {

		// A null object writes nothing, so any value already stored under the field is kept rather
		// than cleared.
		if (obj == null) {
			return;

		}
		ByteArrayOutputStream baos = null;

		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();

			oos = new ObjectOutputStream(baos);

			oos.writeObject(obj);
			// The bytes are encoded only after writeObject finishes. Base64.DEFAULT inserts line
			// breaks, which the matching decode in getObject accepts.
			putString(context, key, field,
					new String(Base64.encode(baos.toByteArray(),
							Base64.DEFAULT)));
		} catch (IOException e) {
			// A serialization failure, such as a non-Serializable object, is only logged and
			// nothing is stored.
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取对象
	 * 
	 * @param context
	 * @param key
	 * @param field
	 * @return
	 */
	public static Object getObject(Context context, String key, String field) {
		String objectBase64 = getString(context, key, field);

		// Nothing stored under the field gives null.
		if (objectBase64 == null) {
			return null;
		}

		// If decoding or deserialization throws, the exception is only logged and this plain
		// Object is returned, so the result is non-null but not of the stored type.
		Object obj = new Object();
		ObjectInputStream ois = null;

		try {
			byte[] base64Bytes = Base64.decode(
					objectBase64.getBytes(),
					Base64.DEFAULT);

			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);

			ois = new ObjectInputStream(bais);

			// The stored class must still be loadable and compatible for readObject to succeed.
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

}
