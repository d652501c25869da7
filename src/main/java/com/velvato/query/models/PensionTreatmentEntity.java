/*
 * Holds ten string values read from one JSON record by parse, each taken from the key named like
 * its field. The entity keeps no derived state: the getters hand back whatever parse or a setter
 * stored, and a later setter call simply replaces the earlier value.
 */
package com.velvato.query.models;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

public class PensionTreatmentEntity {
	private String AIC240;
	private String AIC241;
	private String AIC242;
	private String AIC244;
	private String AIC245;
	private String AIC250;
	private String AIC256;
	private String BAC466;
	private String BAC468;
	/**
	 * All fields start null on an entity made with the constructor. parse replaces each of them
	 * with text taken from the JSON.
	 */
	private String DYAAE002;

	/**
	 * 异地关系
	 * 
	 * @return
	 */
	public String getDYAAE002() {
		return DYAAE002;
	}

	public void setDYAAE002(String dYAAE002) {
		DYAAE002 = dYAAE002;
	}

	/**
	 * 领款人身份证号
	 * 
	 * @return
	 */
	public String getBAC466() {
		return BAC466;
	}

	public void setBAC466(String bAC466) {
		BAC466 = bAC466;
	}

	/**
	 * 领款账户类型
	 * 
	 * @return
	 */
	public String getAIC240() {
		return AIC240;
	}

	public void setAIC240(String aIC240) {
		AIC240 = aIC240;
	}

	/**
	 * 领款账号
	 * 
	 * @return
	 */
	public String getAIC242() {
		return AIC242;
	}

	public void setAIC242(String aIC242) {
		AIC242 = aIC242;
	}

	/**
	 * 领款人名称
	 * 
	 * @return
	 */
	public String getAIC241() {
		return AIC241;
	}

	public void setAIC241(String aIC241) {
		AIC241 = aIC241;
	}

	/**
	 * 领款账号开户行行号
	 * 
	 * @return
	 */
	public String getAIC245() {
		return AIC245;
	}

	public void setAIC245(String aIC245) {
		AIC245 = aIC245;
	}

	/**
	 * 领款账号开户行名称
	 * 
	 * @return
	 */
	public String getAIC244() {
		return AIC244;
	}

	public void setAIC244(String aIC244) {
		AIC244 = aIC244;
	}

	/**
	 * 领取比例(%)
	 * 
	 * @return
	 */
	public String getAIC250() {
		return AIC250;
	}

	public void setAIC250(String aIC250) {
		AIC250 = aIC250;
	}

	/**
	 * 联动次数
	 * 
	 * @return
	 */
	public String getAIC256() {
		return AIC256;
	}

	public void setAIC256(String aIC256) {
		AIC256 = aIC256;
	}

	/**
	 * 代领人身份证号
	 * 
	 * @return
	 */
	public String getBAC468() {
		return BAC468;
	}

	public void setBAC468(String bAC468) {
		BAC468 = bAC468;
	}

	/**
	 * Reads each of the ten keys with optString in turn. Absent keys become empty strings, so
	 * callers should test parsed values with isEmpty() rather than against null. optString does
	 * not throw on a missing key, so the catch only sees failures such as a null obj, which it
	 * rethrows as ResponseDataException.
	 */
	public static PensionTreatmentEntity parse(JSONObject obj) throws ResponseDataException {

		try {
			PensionTreatmentEntity entity = new PensionTreatmentEntity();

			entity.setAIC240(obj.optString("AIC240"));
			entity.setAIC241(obj.optString("AIC241"));
			entity.setAIC242(obj.optString("AIC242"));
			entity.setAIC244(obj.optString("AIC244"));
			entity.setAIC245(obj.optString("AIC245"));
			entity.setAIC250(obj.optString("AIC250"));
			entity.setAIC256(obj.optString("AIC256"));
			entity.setBAC466(obj.optString("BAC466"));
			entity.setBAC468(obj.optString("BAC468"));
			entity.setDYAAE002(obj.optString("DYAAE002"));

			return entity;
		} catch (Exception ex) {
			throw new ResponseDataException(ex);
		}

	}
}
