/*
 * Collects device details into one cached instance: getInstance fills the device id, line number,
 * model and OS release on its first call and returns the same object afterwards. The device id
 * comes from a saved setting, then the telephony id, then a UUID built from the secure Android id,
 * and the first one found is saved so later lookups reuse it.
 */
package com.velvato.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class PhoneInfo {

	private static PhoneInfo phoneInfo;
	/**
	 * Replaced on every getInstance call; getDeviceId(Context) reads and writes the saved id
	 * through this context, so getInstance must run before that method is called directly.
	 */
	private static Context mContext;

	private String deviceId;
	private String mobilenumber;
	private String osversion;
	private String mobiletype;
	public String getDeviceId() {
		if(deviceId == null){
			deviceId = getDeviceId(mContext);
		}
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMobilenumber() {
		return mobilenumber;
	}

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}

	public String getOsversion() {
		return osversion;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	public String getMobiletype() {
		return mobiletype;
	}

	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}
	/**
	 * URL-encodes the model name, so a space becomes '+'; returns null when no model is set.
	 */
	public String getMobiletypeEncoded(){
		if(getMobiletype()!= null){
			try {
				return URLEncoder.encode(mobiletype,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	private PhoneInfo() {
	}

	public static PhoneInfo getInstance(Context context) {
		mContext = context;
		if (phoneInfo == null ) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			phoneInfo = new PhoneInfo();
			phoneInfo.deviceId = getDeviceId(mContext);
			phoneInfo.setMobilenumber(tm.getLine1Number());
			phoneInfo.setMobiletype(Build.MODEL);
			phoneInfo.setOsversion(Build.VERSION.RELEASE);
		}
		return phoneInfo;
	}

	/**
	 * A saved id wins; otherwise the telephony id, or failing that the Android id turned into a
	 * name-based UUID, is saved and returned. If UTF-8 is unsupported, the raw Android id is
	 * returned without being saved.
	 */
	public static String getDeviceId(Context context){
		String iuid=ConfigUtil.getString(mContext, "config", "device_id");
		
		if(iuid!=null)
			return iuid;
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		iuid = tm.getDeviceId();
		
		if(iuid!=null)
		{
			ConfigUtil.putString(mContext, "config", "device_id", iuid);
			return iuid;			
		}
		
		try {
			iuid=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			iuid=UUID.nameUUIDFromBytes(iuid.getBytes("utf8")).toString();
			ConfigUtil.putString(mContext, "config", "device_id", iuid); //保存iuid
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return iuid;
	}
	/**
	 * @Description: 判断手机号码是否合法
	 * @param mobile
	 * @return
	 * @return: boolean
	 */
	public static boolean isMobile(String mobile) { // 判断手机号码是否合法
		// Only the length and the leading '1' are checked, so any 11-character string starting
		// with '1' passes; a null argument throws NullPointerException.
		if (mobile.length() != 11) {
			return false;
		} else {
			return mobile.startsWith("1");
		}

	}

}
