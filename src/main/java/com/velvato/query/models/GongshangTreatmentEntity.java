/*
 * Holds one record of sixteen string values that parse reads from a JSONObject, each field filled
 * from the key with the same name. Callers normally get an entity through parse, can adjust a
 * value afterwards with a setter, and the getters return exactly what was stored. Fields,
 * accessors and parse calls each follow a different order, but only the key names tie a field to
 * the JSON, so reordering any of them changes nothing.
 */
package com.velvato.query.models;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

public class GongshangTreatmentEntity {
	/**
	 * Every field is a String, so numeric and date values keep the text form the JSON gave them,
	 * and callers must convert them before doing arithmetic or comparing them.
	 */
	private String AAE002;
	private String ALC112;
	private String ALBA34;
	private String AAB019;
	private String ALC114;
	private String ALCA12;
	private String ALCA05;
	private String ALCA06;
	private String ALCA08;
	private String ALC111;
	private String ALCA33;
	private String ALCA04;
	private String ALC113;
	private String ALCA17;
	private String ALCA16;
	private String ALCA15;

	/**
	 * 伤残等级（新）
	 * 
	 * @return
	 */
	public String getALBA34() {
		return ALBA34;
	}

	public void setALBA34(String aLBA34) {
		ALBA34 = aLBA34;
	}

	/**
	 * 用人单位
	 * 
	 * @return
	 */
	public String getAAB019() {
		return AAB019;
	}

	public void setAAB019(String aAB019) {
		AAB019 = aAB019;
	}

	public String getAAE002() {
		return AAE002;
	}

	public void setAAE002(String aAE002) {
		AAE002 = aAE002;
	}

	/**
	 * 享受年月/享受时间
	 * 
	 * @return
	 */
	public String getALC112() {
		return ALC112;
	}

	public void setALC112(String aLC112) {
		ALC112 = aLC112;
	}

	/**
	 * 历史工龄
	 * 
	 * @return
	 */
	public String getALC114() {
		return ALC114;
	}

	public void setALC114(String aLC114) {
		ALC114 = aLC114;
	}

	/**
	 * 拨付金额/一次性伤残补助金金额
	 * 
	 * @return
	 */
	public String getALCA12() {
		return ALCA12;
	}

	public void setALCA12(String aLCA12) {
		ALCA12 = aLCA12;
	}

	/**
	 * 伤残等级
	 * 
	 * @return
	 */
	public String getALCA05() {
		return ALCA05;
	}

	public void setALCA05(String aLCA05) {
		ALCA05 = aLCA05;
	}

	/**
	 * 待遇享受类型
	 * 
	 * @return
	 */
	public String getALCA06() {
		return ALCA06;
	}

	public void setALCA06(String aLCA06) {
		ALCA06 = aLCA06;
	}

	/**
	 * 基本伤残金
	 * 
	 * @return
	 */
	public String getALCA08() {
		return ALCA08;
	}

	public void setALCA08(String aLCA08) {
		ALCA08 = aLCA08;
	}

	/**
	 * 实际享受月数
	 * 
	 * @return
	 */
	public String getALC111() {
		return ALC111;
	}

	public void setALC111(String aLC111) {
		ALC111 = aLC111;
	}

	/**
	 * 拨付标志
	 * 
	 * @return
	 */
	public String getALCA33() {
		return ALCA33;
	}

	public void setALCA33(String aLCA33) {
		ALCA33 = aLCA33;
	}

	/**
	 * 生活护理费
	 * 
	 * @return
	 */
	public String getALCA04() {
		return ALCA04;
	}

	public void setALCA04(String aLCA04) {
		ALCA04 = aLCA04;
	}

	/**
	 * 护理人数
	 * 
	 * @return
	 */
	public String getALC113() {
		return ALC113;
	}

	public void setALC113(String aLC113) {
		ALC113 = aLC113;
	}

	/**
	 * 工伤津贴
	 * 
	 * @return
	 */
	public String getALCA17() {
		return ALCA17;
	}

	public void setALCA17(String aLCA17) {
		ALCA17 = aLCA17;
	}

	/**
	 * 停止享受日期
	 * 
	 * @return
	 */
	public String getALCA16() {
		return ALCA16;
	}

	public void setALCA16(String aLCA16) {
		ALCA16 = aLCA16;
	}

	/**
	 * 享受开始日期
	 * 
	 * @return
	 */
	public String getALCA15() {
		return ALCA15;
	}

	public void setALCA15(String aLCA15) {
		ALCA15 = aLCA15;
	}

	/**
	 * Builds a fresh entity and fills all sixteen fields with optString. That call returns an
	 * empty string for a missing key, so a parsed entity carries "" rather than null for absent
	 * data. An entity made with the constructor and not yet set still holds nulls.
	 */
	public static GongshangTreatmentEntity parse(JSONObject obj) throws ResponseDataException {

		// optString does not throw for a missing key, so in practice only a null obj makes these
		// calls fail. The catch wraps that NullPointerException in ResponseDataException, so
		// callers handle a single checked failure type.
		try {
			GongshangTreatmentEntity entity = new GongshangTreatmentEntity();

			entity.setAAE002(obj.optString("AAE002"));
			entity.setALC112(obj.optString("ALC112"));
			entity.setALBA34(obj.optString("ALBA34"));
			entity.setAAB019(obj.optString("AAB019"));
			entity.setALC114(obj.optString("ALC114"));
			entity.setALCA12(obj.optString("ALCA12"));
			entity.setALCA05(obj.optString("ALCA05"));
			entity.setALCA06(obj.optString("ALCA06"));
			entity.setALCA08(obj.optString("ALCA08"));
			entity.setALC111(obj.optString("ALC111"));
			entity.setALCA33(obj.optString("ALCA33"));
			entity.setALCA04(obj.optString("ALCA04"));
			entity.setALC113(obj.optString("ALC113"));
			entity.setALCA17(obj.optString("ALCA17"));
			entity.setALCA16(obj.optString("ALCA16"));
			entity.setALCA15(obj.optString("ALCA15"));

			return entity;

		} catch (Exception ex) {
			throw new ResponseDataException(ex);
		}
	}

}
