/*
 * Holds seven string values from one JSON record, filled by parse from keys that match the field
 * names exactly, including case. A key spelled "aaa115" in the input would therefore be ignored
 * and leave AAA115 as an empty string.
 */
package com.velvato.query.models;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

public class PensionPaymentEntity {
	private String AAA115;
	private String AAE003;
	private String AAE180;
	private String AIC041;
	private String AIC045;
	private String BAE152;
	private String JFAAE002;

	/**
	 * 稽核类型
	 * 
	 * @return
	 */
	public String getJFAAE002() {
		return JFAAE002;
	}

	public void setJFAAE002(String jFAAE002) {
		JFAAE002 = jFAAE002;
	}

	/**
	 * 年月
	 * 
	 * @return
	 */
	public String getAAA115() {
		return AAA115;
	}

	public void setAAA115(String aAA115) {
		AAA115 = aAA115;
	}

	/**
	 * 补（退）标志
	 * 
	 * @return
	 */
	public String getAAE003() {
		return AAE003;
	}

	public void setAAE003(String aAE003) {
		AAE003 = aAE003;
	}

	/**
	 * 总计
	 * 
	 * @return
	 */
	public String getAAE180() {
		return AAE180;
	}

	public void setAAE180(String aAE180) {
		AAE180 = aAE180;
	}

	/**
	 * 基本养老金
	 * 
	 * @return
	 */
	public String getAIC041() {
		return AIC041;
	}

	public void setAIC041(String aIC041) {
		AIC041 = aIC041;
	}

	/**
	 * 生活补贴
	 * 
	 * @return
	 */
	public String getAIC045() {
		return AIC045;
	}

	public void setAIC045(String aIC045) {
		AIC045 = aIC045;
	}

	/**
	 * 业务类别
	 * 
	 * @return
	 */
	public String getBAE152() {
		return BAE152;
	}

	public void setBAE152(String bAE152) {
		BAE152 = bAE152;
	}

	/**
	 * Sets each field with optString, which gives "" for an absent key and the JSON text of a
	 * non-string value, so a number 350 becomes "350". A null obj throws at the first call and is
	 * rethrown as ResponseDataException. Otherwise the method returns a filled entity, and the
	 * order of the setter calls does not matter because each one writes a separate field.
	 */
	public static PensionPaymentEntity parse(JSONObject obj) throws ResponseDataException {

		try {

			PensionPaymentEntity entity = new PensionPaymentEntity();

			entity.setAAE180(obj.optString("AAE180"));
			entity.setAIC045(obj.optString("AIC045"));
			entity.setAAA115(obj.optString("AAA115"));
			entity.setAAE003(obj.optString("AAE003"));
			entity.setAIC041(obj.optString("AIC041"));
			entity.setBAE152(obj.optString("BAE152"));
			entity.setJFAAE002(obj.optString("JFAAE002"));

			return entity;
		} catch (Exception ex) {
			throw new ResponseDataException(ex);
		}
	}

}
