/*
 * Serializable data record for one application, annotated for the app's SQLite mapping to table
 * t_galdeza_exchange_gift_gold; its getters and setters only store and return fields, with no
 * checks.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 礼券申请
 * 
 */

@Table(name = "t_galdeza_exchange_gift_gold")
public class GoldGiftSellApplication implements Serializable {

	/**
	 * Fixed so instances serialized earlier still deserialize after the class changes; altering it
	 * makes those fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -3886416683345770317L;

	/**
	 * keyId is the primary key of t_galdeza_exchange_gift_gold; every other field maps to a column
	 * of the same name.
	 */
	@Id(name = "keyId")
	private String keyId;

	@Column(name = "userId")
	private String userId;

	@Column(name = "applicationNo")
	private String applicationNo;

	/**
	 * Held as text; the class neither parses nor validates its format.
	 */
	@Column(name = "applicationTime")
	private String applicationTime;

	/**
	 * Plain int with no named values in this class; an unset record reads 0.
	 */
	@Column(name = "applicationStatus")
	private int applicationStatus;

	@Column(name = "totalNum")
	private int totalNum;

	/**
	 * The amounts are primitive doubles, so an unset amount reads 0.0 and cannot be told apart
	 * from a real zero.
	 */
	@Column(name = "totalCost")
	private double totalCost;

	@Column(name = "goldFee")
	private double goldFee;

	@Column(name = "charismataFee")
	private double charismataFee;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getApplicationNo() {
		return applicationNo;
	}

	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}

	public String getApplicationTime() {
		return applicationTime;
	}

	public void setApplicationTime(String applicationTime) {
		this.applicationTime = applicationTime;
	}

	public int getApplicationStatus() {
		return applicationStatus;
	}

	public void setApplicationStatus(int applicationStatus) {
		this.applicationStatus = applicationStatus;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public double getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}

	public double getGoldFee() {
		return goldFee;
	}

	public void setGoldFee(double goldFee) {
		this.goldFee = goldFee;
	}

	public double getCharismataFee() {
		return charismataFee;
	}

	public void setCharismataFee(double charismataFee) {
		this.charismataFee = charismataFee;
	}

}
