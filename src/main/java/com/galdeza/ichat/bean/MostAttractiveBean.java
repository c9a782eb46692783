/*
 * Carries one leaderboard entry as a plain serializable holder with getters and setters and no
 * logic. Every value, including age and the three amounts, is a String, so callers that sort or
 * add amounts must parse them first, and a missing value arrives as null.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 排行榜（魅力榜、富豪榜、女神榜）的一项。金额都按字符串传。
 */
public class MostAttractiveBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String name;
	private String icon;
	/* 0 女 1 男 */
	private String sex;
	/**
	 * Age is text like the amounts; parse it before comparing, since as text "9" sorts after "10".
	 */
	private String age;
	/* 本榜的排行金额 */
	private String totalFee;
	/* 收到的礼物金额 */
	private String totalIn;
	/* 送出的礼物金额 */
	private String totalOut;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getAge() { return age; }
	public void setAge(String age) { this.age = age; }
	public String getTotalFee() { return totalFee; }
	public void setTotalFee(String totalFee) { this.totalFee = totalFee; }
	public String getTotalIn() { return totalIn; }
	public void setTotalIn(String totalIn) { this.totalIn = totalIn; }
	public String getTotalOut() { return totalOut; }
	public void setTotalOut(String totalOut) { this.totalOut = totalOut; }
}
