/*
 * Carries a gift exchange application in two shapes. When submitting, giftId and num describe one
 * item. When querying, the remaining fields describe a whole application, with its number, status,
 * time, totals, fees and review remark.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 礼物兑换申请：提交时是一项（giftId, num），查询时是一张申请单
 */
public class GiftSellApplicationItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String giftId;
	/**
	 * Primitive int, so a count that was never set reads 0, not null.
	 */
	private int num;
	private String applicationNo;
	/**
	 * 0 审核中，1 未通过，2 已通过，3 已取消
	 */
	private int applicationStatus;
	/**
	 * 申请时间（毫秒）
	 */
	private String applicationTime;
	/**
	 * Primitive fields default to 0 when never set; applicationStatus above does too, and 0 is the
	 * value the status comment gives for under review.
	 */
	private int totalNum;
	/**
	 * The fees are doubles, so a value such as 0.1 is held only approximately in binary; format
	 * with a fixed number of decimals for display.
	 */
	private double goldFee;
	private double silverFee;
	private double charismataFee;
	private String verifyRemark;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getApplicationNo() {
		return applicationNo;
	}

	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}

	public int getApplicationStatus() {
		return applicationStatus;
	}

	public void setApplicationStatus(int applicationStatus) {
		this.applicationStatus = applicationStatus;
	}

	public String getApplicationTime() {
		return applicationTime;
	}

	public void setApplicationTime(String applicationTime) {
		this.applicationTime = applicationTime;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public double getGoldFee() {
		return goldFee;
	}

	public void setGoldFee(double goldFee) {
		this.goldFee = goldFee;
	}

	public double getSilverFee() {
		return silverFee;
	}

	public void setSilverFee(double silverFee) {
		this.silverFee = silverFee;
	}

	public double getCharismataFee() {
		return charismataFee;
	}

	public void setCharismataFee(double charismataFee) {
		this.charismataFee = charismataFee;
	}

	public String getVerifyRemark() {
		return verifyRemark;
	}

	public void setVerifyRemark(String verifyRemark) {
		this.verifyRemark = verifyRemark;
	}
}
