/*
 * Holds one record of seven string values that parse reads from a JSONObject, each taken from the
 * key that has the same name as its field. Callers build an entity through parse, then read values
 * through the getters. Nothing is converted, so amounts and counts stay in whatever text form the
 * JSON gave them.
 */
package com.velvato.query.models;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

public class GongshangPaymentEntity {
	private String ALC020;
	private String ALC027;
	private String ALC026;
	private String ALC030;
	private String ALC031;
	private String ALC033;
	private String ALA040;

	/**
	 * 年月
	 * 
	 * @return
	 */
	public String getALC020() {
		return ALC020;
	}

	public void setALC020(String aLC020) {
		ALC020 = aLC020;
	}

	/**
	 * 缴费基数
	 * 
	 * @return
	 */
	public String getALC027() {
		return ALC027;
	}

	public void setALC027(String aLC027) {
		ALC027 = aLC027;
	}

	/**
	 * 缴费工资
	 * 
	 * @return
	 */
	public String getALC026() {
		return ALC026;
	}

	public void setALC026(String aLC026) {
		ALC026 = aLC026;
	}

	/**
	 * 工伤缴费金额
	 * 
	 * @return
	 */
	public String getALC030() {
		return ALC030;
	}

	public void setALC030(String aLC030) {
		ALC030 = aLC030;
	}

	/**
	 * 缴费人数
	 * 
	 * @return
	 */
	public String getALC031() {
		return ALC031;
	}

	public void setALC031(String aLC031) {
		ALC031 = aLC031;
	}

	/**
	 * 险种类型
	 * 
	 * @return
	 */
	public String getALC033() {
		return ALC033;
	}

	public void setALC033(String aLC033) {
		ALC033 = aLC033;
	}

	public String getALA040() {
		return ALA040;
	}

	public void setALA040(String aLA040) {
		ALA040 = aLA040;
	}

	/**
	 * Copies each key into its field with optString, so an absent key yields an empty string
	 * rather than null, and a JSON number such as 1200.5 becomes the text "1200.5". A null obj
	 * fails at the first optString call, and the catch rethrows that failure as
	 * ResponseDataException.
	 */
	public static GongshangPaymentEntity parse(JSONObject obj) throws ResponseDataException {

		try {

			GongshangPaymentEntity entity = new GongshangPaymentEntity();

			entity.setALC020(obj.optString("ALC020"));
			entity.setALC027(obj.optString("ALC027"));
			entity.setALC026(obj.optString("ALC026"));
			entity.setALC030(obj.optString("ALC030"));
			entity.setALC031(obj.optString("ALC031"));
			entity.setALC033(obj.optString("ALC033"));
			entity.setALA040(obj.optString("ALA040"));

			return entity;
		} catch (Exception ex) {
			throw new ResponseDataException(ex);
		}
	}

}
