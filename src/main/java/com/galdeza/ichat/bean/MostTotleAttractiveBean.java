/*
 * Carries one entry of the overall charm ranking as a plain serializable holder with paired
 * getters and setters and no logic.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 魅力总榜的一项（MOST_TOTLE_REQUEST 的列表元素）
 */
public class MostTotleAttractiveBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String name;
	private String icon;
	/** 0 女，其它 男 */
	private String sex;
	/** 魅力值 */
	private String charismata;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	/**
	 * Returns the raw code; test for female with "0".equals(getSex()), which also handles null
	 * without throwing.
	 */
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	/**
	 * The charm value arrives as a String; parse it before ranking or summing.
	 */
	public String getCharismata() { return charismata; }
	public void setCharismata(String charismata) { this.charismata = charismata; }
}
