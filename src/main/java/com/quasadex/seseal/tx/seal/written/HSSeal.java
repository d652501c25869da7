/*
 * Mutable holder for the values used to make a seal: identifiers, status and type codes, owner
 * details, dates and image resolution. It has no logic and no validation, and every field stays at
 * zero or null until its setter is called.
 */
package com.quasadex.seseal.tx.seal.written;

import java.util.Date;

/**
 * 印章制作信息, the input of TXSealUtil.makeSeal.
 */
public class HSSeal {
	/**
	 * Numeric codes are plain ints with no range check, and 0 is also the value of a field that
	 * was never set, so the two cases cannot be told apart.
	 */
	private int usedAuthId;
	private int unitId;
	private int sealType;
	private String sealSn;
	private String sealCn;
	private int sealStorageType;
	private int sealStatus;
	/**
	 * Date fields are stored and returned by reference, so a caller that changes a Date it passed
	 * in or got back also changes this object's value.
	 */
	private Date sealIssueDate;
	private Date sealCreatetime;
	private Date sealStartDate;
	private Date sealExpiryDate;
	private int sealCreator;
	private int sealDataType;
	private String sealName;
	private String sealOwner;
	private String sealOwnerPhone;
	private String sealOwnerId;
	private int sealImgDpi;

	public void setUsedAuthId(int usedAuthId) {
		this.usedAuthId = usedAuthId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public int getSealType() {
		return sealType;
	}

	public void setSealType(int sealType) {
		this.sealType = sealType;
	}

	public String getSealSn() {
		return sealSn;
	}

	public void setSealSn(String sealSn) {
		this.sealSn = sealSn;
	}

	public String getSealCn() {
		return sealCn;
	}

	public void setSealCn(String sealCn) {
		this.sealCn = sealCn;
	}

	public void setSealStorageType(int sealStorageType) {
		this.sealStorageType = sealStorageType;
	}

	public void setSealStatus(int sealStatus) {
		this.sealStatus = sealStatus;
	}

	public Date getSealIssueDate() {
		return sealIssueDate;
	}

	public void setSealIssueDate(Date sealIssueDate) {
		this.sealIssueDate = sealIssueDate;
	}

	public void setSealCreatetime(Date sealCreatetime) {
		this.sealCreatetime = sealCreatetime;
	}

	public Date getSealStartDate() {
		return sealStartDate;
	}

	public void setSealStartDate(Date sealStartDate) {
		this.sealStartDate = sealStartDate;
	}

	public Date getSealExpiryDate() {
		return sealExpiryDate;
	}

	public void setSealExpiryDate(Date sealExpiryDate) {
		this.sealExpiryDate = sealExpiryDate;
	}

	public void setSealCreator(int sealCreator) {
		this.sealCreator = sealCreator;
	}

	public int getSealDataType() {
		return sealDataType;
	}

	public void setSealDataType(int sealDataType) {
		this.sealDataType = sealDataType;
	}

	public String getSealName() {
		return sealName;
	}

	public void setSealName(String sealName) {
		this.sealName = sealName;
	}

	public String getSealOwner() {
		return sealOwner;
	}

	public void setSealOwner(String sealOwner) {
		this.sealOwner = sealOwner;
	}

	public String getSealOwnerPhone() {
		return sealOwnerPhone;
	}

	public String getSealOwnerId() {
		return sealOwnerId;
	}

	/**
	 * The resolution is only stored; nothing in this class uses it to scale or check an image.
	 */
	public void setSealImgDpi(int sealImgDpi) {
		this.sealImgDpi = sealImgDpi;
	}
}
