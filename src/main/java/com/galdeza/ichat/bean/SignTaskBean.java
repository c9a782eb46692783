/*
 * Stores one daily sign-in reward as a row of the local table through @Id and @Column annotations,
 * with plain getters and setters. Day number, amount and reward kind are Strings, and updateTime
 * is a long that reads 0 when unset.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 每日签到第 dateNum 天的奖励
 */
@Table(name = "t_ichat_signtaskbean")
public class SignTaskBean implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	private String keyId;

	/**
	 * 第几天
	 */
	@Column(name = "dateNum")
	private String dateNum;

	/**
	 * 奖励数量
	 */
	@Column(name = "fee")
	private String fee;

	/**
	 * 奖励种类：0 魅力值，1 积分，2 银币，3 聚币，5 豆丁，6 聚豆
	 */
	@Column(name = "type")
	private String type;

	@Column(name = "icon")
	private String icon;

	@Column(name = "updateTime")
	private long updateTime;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	/**
	 * Text, so ordering rows by it as text puts "10" before "2"; parse it to order days.
	 */
	public String getDateNum() {
		return dateNum;
	}

	public void setDateNum(String dateNum) {
		this.dateNum = dateNum;
	}

	/**
	 * The amount is text; parse it before adding rewards.
	 */
	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	/**
	 * Compare the kind as text, for example "2".equals(getType()). The listed codes skip 4.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
