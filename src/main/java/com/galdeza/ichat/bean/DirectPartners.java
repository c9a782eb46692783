/*
 * Holds one direct partner row as plain fields with getters and setters, filled from a server
 * response and read by display code; it does nothing beyond storing values.
 */
package com.galdeza.ichat.bean;

/**
 * 直属合作伙伴（PARTNERS_INFO 的 isCooSonList 或 PARTNERS_DIRECTPARTNERS 的一行）。
 */
public class DirectPartners {

	private String userId;
	private String name;
	private String icon;
	private String sex;
	private String birthday;
	/**
	 * Level number as a nullable Integer, so a row without a level reads back as null rather than
	 * 0; lvName carries the matching text.
	 */
	private Integer lv;
	/**
	 * The two partner counts that follow are strings as received, so parse them before comparing
	 * or adding: "12" has to become 12 first.
	 */
	private String lvName;
	/** 直属伙伴数 */
	private String directPartnersNum;
	/** 下级伙伴数 */
	private String sunPartnersNum;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Integer getLv() {
		return lv;
	}

	public void setLv(Integer lv) {
		this.lv = lv;
	}

	public String getLvName() {
		return lvName;
	}

	public void setLvName(String lvName) {
		this.lvName = lvName;
	}

	public String getDirectPartnersNum() {
		return directPartnersNum;
	}

	public void setDirectPartnersNum(String directPartnersNum) {
		this.directPartnersNum = directPartnersNum;
	}

	public String getSunPartnersNum() {
		return sunPartnersNum;
	}

	public void setSunPartnersNum(String sunPartnersNum) {
		this.sunPartnersNum = sunPartnersNum;
	}
}
