package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 直属合作伙伴：合作伙伴页的成员格子和伙伴列表的一项。
 */
public class DirectPartners implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String name;
	private String icon;
	/* 0 女 1 男 */
	private String sex;
	private String birthday;
	/* 他的直属伙伴数 */
	private String directPartnersNum;
	/* 他的关联会员数 */
	private String sunPartnersNum;
	private Integer lv;
	private String lvName;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getDirectPartnersNum() { return directPartnersNum; }
	public void setDirectPartnersNum(String directPartnersNum) { this.directPartnersNum = directPartnersNum; }
	public String getSunPartnersNum() { return sunPartnersNum; }
	public void setSunPartnersNum(String sunPartnersNum) { this.sunPartnersNum = sunPartnersNum; }
	public Integer getLv() { return lv; }
	public void setLv(Integer lv) { this.lv = lv; }
	public String getLvName() { return lvName; }
	public void setLvName(String lvName) { this.lvName = lvName; }
}
