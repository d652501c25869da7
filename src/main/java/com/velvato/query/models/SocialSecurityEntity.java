/*
 * Gathers into one object a set of lowercase personal and enrollment fields plus every uppercase
 * field declared in the four payment and treatment entities of this package, all stored as
 * strings. parse fills them from one JSONObject by exact key name. If the same record is handed to
 * this class and to one of the narrower entities, both give the same text for the keys they share.
 * The accessors sit above the field block, and the order of fields, accessors and parse calls
 * carries no meaning.
 */
package com.velvato.query.models;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * Instances only store values: each getter returns the last value set, with no validation or
 * conversion. To add a field, a maintainer must declare it in the block below, give it accessors,
 * and add a matching optString call in parse.
 */
public class SocialSecurityEntity {
	// 个人基本信息
	private String mark; // 1:养老； 2：医疗；9：失业 ；3：工伤；4：生育
	/**
	 * parse reads these lowercase fields under keys spelled exactly like the field names,
	 * underscores included, for example "registe_date" and "pay_monthnum".
	 */
	private String identify; // 身份标识 1在职，2退休
	private String unitname; // 单位名称
	private String insured_date; // 首次参保日期
	private String registe_date; // 单位登记日期
	private String payment_status; // 缴费状态
	/**
	 * The month counts are strings. A caller that wants a number must parse them, and a missing
	 * key leaves "", which Integer.parseInt rejects with NumberFormatException, so check for an
	 * empty value first.
	 */
	private String pay_monthnum; // 缴费月数
	private String arr_monthnum; // 欠费月数
	private String retire_date; // 退休日期
	private String treat_status; // 领取状态
	private String issue_institution; // 发放机构
	private String issue_account; // 发放账号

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
	 * 医疗—单位
	 * 
	 * @return
	 */
	public String getALBA34() {
		return ALBA34;
	}

	public void setALBA34(String aLBA34) {
		ALBA34 = aLBA34;
	}

	public String getAAB019() {
		return AAB019;
	}

	public void setAAB019(String aAB019) {
		AAB019 = aAB019;
	}

	/**
	 * Returns the stored value unchecked, so a value outside the codes listed at the field passes
	 * through unchanged.
	 */
	public String getMark() {
		return mark;
	}

	/**
	 * Accepts any string, including null, without comparing it to the listed codes.
	 */
	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getInsured_date() {
		return insured_date;
	}

	public void setInsured_date(String insured_date) {
		this.insured_date = insured_date;
	}

	public String getRegiste_date() {
		return registe_date;
	}

	public void setRegiste_date(String registe_date) {
		this.registe_date = registe_date;
	}

	public String getPayment_status() {
		return payment_status;
	}

	public void setPayment_status(String payment_status) {
		this.payment_status = payment_status;
	}

	public String getPay_monthnum() {
		return pay_monthnum;
	}

	public void setPay_monthnum(String pay_monthnum) {
		this.pay_monthnum = pay_monthnum;
	}

	public String getArr_monthnum() {
		return arr_monthnum;
	}

	public void setArr_monthnum(String arr_monthnum) {
		this.arr_monthnum = arr_monthnum;
	}

	public String getRetire_date() {
		return retire_date;
	}

	public void setRetire_date(String retire_date) {
		this.retire_date = retire_date;
	}

	public String getTreat_status() {
		return treat_status;
	}

	public void setTreat_status(String treat_status) {
		this.treat_status = treat_status;
	}

	public String getIssue_institution() {
		return issue_institution;
	}

	public void setIssue_institution(String issue_institution) {
		this.issue_institution = issue_institution;
	}

	public String getIssue_account() {
		return issue_account;
	}

	public void setIssue_account(String issue_account) {
		this.issue_account = issue_account;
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
	 * 领退人员类别
	 * 
	 * @return
	 */
	public String getBIE062() {
		return BIE062;
	}

	public void setBIE062(String bIE062) {
		BIE062 = bIE062;
	}

	/**
	 * 领取原因
	 * 
	 * @return
	 */
	public String getBAZ506() {
		return BAZ506;
	}

	public void setBAZ506(String bAZ506) {
		BAZ506 = bAZ506;
	}

	/**
	 * 职工退休军转干享受月数
	 * 
	 * @return
	 */
	public String getAIC263_2() {
		return AIC263_2;
	}

	public void setAIC263_2(String aIC263_2) {
		AIC263_2 = aIC263_2;
	}

	/**
	 * 身份证号
	 * 
	 * @return
	 */
	public String getAAC001() {
		return AAC001;
	}

	public void setAAC001(String aAC001) {
		AAC001 = aAC001;
	}

	/**
	 * 姓名
	 * 
	 * @return
	 */
	public String getAAC003() {
		return AAC003;
	}

	public void setAAC003(String aAC003) {
		AAC003 = aAC003;
	}

	/**
	 * 性别
	 * 
	 * @return
	 */
	public String getAAC004() {
		return AAC004;
	}

	public void setAAC004(String aAC004) {
		AAC004 = aAC004;
	}

	/**
	 * 社会保障号码
	 * 
	 * @return
	 */
	public String getAAC002() {
		return AAC002;
	}

	public void setAAC002(String aAC002) {
		AAC002 = aAC002;
	}

	/**
	 * 民族
	 * 
	 * @return
	 */
	public String getAAC009() {
		return AAC009;
	}

	public void setAAC009(String aAC009) {
		AAC009 = aAC009;
	}

	/**
	 * 文化程度
	 * 
	 * @return
	 */
	public String getAAC010() {
		return AAC010;
	}

	public void setAAC010(String aAC010) {
		AAC010 = aAC010;
	}

	/**
	 * 计息终止年月
	 * 
	 * @return
	 */
	public String getAAE007() {
		return AAE007;
	}

	public void setAAE007(String aAE007) {
		AAE007 = aAE007;
	}

	/**
	 * 计息起始年月
	 * 
	 * @return
	 */
	public String getAAE006() {
		return AAE006;
	}

	public void setAAE006(String aAE006) {
		AAE006 = aAE006;
	}

	/**
	 * 人员状态
	 * 
	 * @return
	 */
	public String getAAC012() {
		return AAC012;
	}

	public void setAAC012(String aAC012) {
		AAC012 = aAC012;
	}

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
	 * These fields are declared after the accessors that use them. Java resolves instance fields
	 * wherever they appear in the class body, so moving this block would change nothing. JFAAE002
	 * belongs to the same key set as the six fields that follow it.
	 */
	private String JFAAE002;

	/**
	 * From AAA115 through BAE152, together with JFAAE002 above, the keys are the same seven that
	 * PensionPaymentEntity.parse reads. Renaming one of these key strings therefore means changing
	 * it in both parse methods.
	 */
	private String AAA115;
	private String AAE003;
	private String AAE180;
	private String AIC041;
	private String AIC045;
	private String BAE152;
	/**
	 * DYAAE002 through BAC468 are the ten keys that PensionTreatmentEntity.parse also reads, under
	 * identical names.
	 */
	private String DYAAE002;
	private String BAC466;
	private String AIC240;
	private String AIC242;
	private String AIC241;
	private String AIC245;
	private String AIC244;
	private String AIC250;
	private String AIC256;
	private String BAC468;
	/**
	 * BIE062 through AAC012 appear in no other entity of this package, so this class is the only
	 * place these keys are read.
	 */
	private String BIE062;
	private String BAZ506;
	private String AIC263_2;
	private String AAC001;
	private String AAC003;
	private String AAC004;
	private String AAC002;
	private String AAC009;
	private String AAC010;
	private String AAE007;
	private String AAE006;
	private String AAC012;
	/**
	 * ALC020 through ALA040 repeat the seven keys of GongshangPaymentEntity, each with the same
	 * name and type.
	 */
	private String ALC020;
	private String ALC027;
	private String ALC026;
	private String ALC030;
	private String ALC031;
	private String ALC033;
	private String ALA040;
	/**
	 * AAE002 through ALCA15 repeat the sixteen keys of GongshangTreatmentEntity, so one JSON
	 * record can feed both classes with identical results for these fields.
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
	 * Builds a new entity and sets the fields one optString call at a time, each using a key
	 * string identical to the field name. Absent keys become "", and a non-string JSON value
	 * becomes its text, so a number 36 becomes "36". The method returns only after all the calls
	 * succeed, so callers never receive a half-filled entity.
	 */
	public static SocialSecurityEntity parse(JSONObject obj) throws ResponseDataException {

		try {

			// A new instance starts with every field null. The calls below overwrite the fields
			// they name with text taken from obj.
			SocialSecurityEntity entity = new SocialSecurityEntity();

			// Each call writes a different field, so the calls are independent and their order
			// does not matter. A key that is missing from obj just leaves "" in its field without
			// affecting the other calls.
			entity.setAAA115(obj.optString("AAA115"));
			entity.setAAE003(obj.optString("AAE003"));
			entity.setAAE180(obj.optString("AAE180"));
			entity.setAIC041(obj.optString("AIC041"));
			entity.setAIC045(obj.optString("AIC045"));
			entity.setAIC240(obj.optString("AIC240"));
			entity.setAIC241(obj.optString("AIC241"));
			entity.setAIC242(obj.optString("AIC242"));
			entity.setAIC244(obj.optString("AIC244"));
			entity.setAIC245(obj.optString("AIC245"));
			entity.setAIC250(obj.optString("AIC250"));
			entity.setAIC256(obj.optString("AIC256"));
			// The lowercase keys are mixed in among the uppercase ones. Lookup is case-sensitive,
			// so "arr_monthnum" must match the JSON exactly; a key such as "ARR_MONTHNUM" would
			// not be found.
			entity.setArr_monthnum(obj.optString("arr_monthnum"));
			entity.setBAC466(obj.optString("BAC466"));
			entity.setBAC468(obj.optString("BAC468"));
			entity.setBIE062(obj.optString("BIE062"));
			entity.setBAZ506(obj.optString("BAZ506"));
			entity.setAIC263_2(obj.optString("AIC263_2"));
			entity.setBAE152(obj.optString("BAE152"));
			entity.setDYAAE002(obj.optString("DYAAE002"));
			entity.setIdentify(obj.optString("identify"));
			entity.setInsured_date(obj.optString("insured_date"));
			entity.setIssue_account(obj.optString("issue_account"));
			entity.setIssue_institution(obj.optString("issue_institution"));
			entity.setJFAAE002(obj.optString("JFAAE002"));
			entity.setPay_monthnum(obj.optString("pay_monthnum"));
			entity.setPayment_status(obj.optString("payment_status"));
			entity.setRegiste_date(obj.optString("registe_date"));
			entity.setRetire_date(obj.optString("retire_date"));
			entity.setTreat_status(obj.optString("treat_status"));
			entity.setUnitname(obj.optString("unitname"));

			// This second group covers the personal keys found only in this class, followed by the
			// two Gongshang key sets. The split between the two groups is only layout; both run
			// against the same obj in one pass.
			entity.setAAC001(obj.optString("AAC001"));
			entity.setAAC003(obj.optString("AAC003"));
			entity.setAAC004(obj.optString("AAC004"));
			entity.setAAC002(obj.optString("AAC002"));
			entity.setAAC009(obj.optString("AAC009"));
			entity.setAAC010(obj.optString("AAC010"));
			entity.setAAE007(obj.optString("AAE007"));
			entity.setAAE006(obj.optString("AAE006"));
			entity.setAAC012(obj.optString("AAC012"));
			entity.setALC020(obj.optString("ALC020"));
			entity.setALC027(obj.optString("ALC027"));
			entity.setALC026(obj.optString("ALC026"));
			entity.setALC030(obj.optString("ALC030"));
			entity.setALC031(obj.optString("ALC031"));
			entity.setALC033(obj.optString("ALC033"));
			entity.setALA040(obj.optString("ALA040"));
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

			// Once it gets here, every field set above holds a non-null string, possibly empty.
			// Callers should use isEmpty() rather than a null test to detect missing data.
			return entity;
		} catch (Exception ex) {
			// In practice the failure caught here is a NullPointerException from a null obj. It is
			// wrapped in ResponseDataException so that callers handle the same checked type as the
			// other parse methods in this package.
			throw new ResponseDataException(ex);
		}
	}
}
