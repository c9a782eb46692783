/*
 * Maps one encounter card to a row of the t_ichat_encounter table through the Column annotations,
 * and implements Serializable. Its fields are plain values with getters and setters. sex and age
 * are primitive ints, so a card built without them reads 0 for both.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 巧遇的一张卡片（ENCOUNTER_URL 的 dataList），本地存一份，按服务器给的顺序读出。
 * sex：0 女，1 男；voiceMotto 为语音签名 JSON（filePath、length）。
 */
@Table(name = "t_ichat_encounter")
public class EncounterInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "userId")
	private String userId;
	@Column(name = "name")
	private String name;
	@Column(name = "icon")
	private String icon;
	/**
	 * Primitive int: an unset sex reads as 0, which the class comment gives as female, so a
	 * missing value looks the same as a real 0.
	 */
	@Column(name = "sex")
	private int sex;
	@Column(name = "age")
	private int age;
	@Column(name = "distance")
	private String distance;
	@Column(name = "constellation")
	private String constellation;
	/**
	 * Kept as the raw JSON text; callers parse filePath and length out of it themselves.
	 */
	@Column(name = "voiceMotto")
	private String voiceMotto;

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getVoiceMotto() {
		return voiceMotto;
	}

	public void setVoiceMotto(String voiceMotto) {
		this.voiceMotto = voiceMotto;
	}
}
