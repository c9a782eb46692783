/*
 * Holds one nearby user, both as a list item from the server and as a row of the local nearby-user
 * table, mapped by the @Id and @Column annotations. It is a plain holder: getters and setters pass
 * values through without checks, so every field, including distance, may be null.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 附近的人：附近列表接口 userList 的一项，也缓存在本地表里（NearbyUserDBManager）。
 */
@Table(name = "t_ichat_nearbyuser")
public class NearbyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id(name = "userId")
	private String userId;
	@Column(name = "name")
	private String name;
	@Column(name = "icon")
	private String icon;
	/* 0 女 1 男 */
	@Column(name = "sex")
	private String sex;
	/**
	 * Birthday is stored as received. Constellation is a separate column and is not derived from
	 * it here.
	 */
	@Column(name = "birthday")
	private String birthday;
	@Column(name = "constellation")
	private String constellation;
	/**
	 * The charm level is text; parse it before comparing levels.
	 */
	@Column(name = "charmLv")
	private String charmLv;
	@Column(name = "motto")
	private String motto;
	/* 语音签名 JSON：filePath、length */
	@Column(name = "voiceMotto")
	private String voiceMotto;
	/* 多久前出现过，如 "5分钟" */
	@Column(name = "timeRange")
	private String timeRange;
	/* 距离，米 */
	@Column(name = "distance")
	private Double distance;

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
	public String getConstellation() { return constellation; }
	public void setConstellation(String constellation) { this.constellation = constellation; }
	public String getCharmLv() { return charmLv; }
	public void setCharmLv(String charmLv) { this.charmLv = charmLv; }
	public String getMotto() { return motto; }
	public void setMotto(String motto) { this.motto = motto; }
	/**
	 * Returns the raw JSON text; a caller must parse it to read filePath and length.
	 */
	public String getVoiceMotto() { return voiceMotto; }
	public void setVoiceMotto(String voiceMotto) { this.voiceMotto = voiceMotto; }
	/**
	 * timeRange is display text like "5分钟", not a number, so it cannot be used for sorting.
	 */
	public String getTimeRange() { return timeRange; }
	public void setTimeRange(String timeRange) { this.timeRange = timeRange; }
	/**
	 * distance is a boxed Double and may be null. Unboxing it into a double, for example in a
	 * comparison, throws NullPointerException when no distance was supplied.
	 */
	public Double getDistance() { return distance; }
	public void setDistance(Double distance) { this.distance = distance; }
}
