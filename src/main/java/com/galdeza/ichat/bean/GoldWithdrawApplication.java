/*
 * Holds one request to cash out gold coins to a bank card: the amount, review and payment states,
 * submit time, card details and a remark, as plain fields with getters and setters.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 金币兑现（提现到银行卡）申请
 */
public class GoldWithdrawApplication implements Serializable {
	private static final long serialVersionUID = 1L;

	private String applicationNo;
	/**
	 * 兑现金额（元）
	 */
	private String applicationNum;
	/**
	 * 0 审核中，1 未通过，2 已通过，3 已取消
	 */
	private int applicationStatus;
	/**
	 * 0 未支付，1 已支付
	 */
	private Integer paymentStatus;
	/**
	 * 申请时间（毫秒）
	 */
	private String applicationTime;
	/**
	 * Bank card number, bank name and account holder name for the payout, each kept as received
	 * text.
	 */
	private String bankCard;
	private String bankName;
	private String bankUserName;
	private String remark;

	public String getApplicationNo() {
		return applicationNo;
	}

	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}

	/**
	 * The amount is a string in yuan, such as "100.00"; parse it before any arithmetic.
	 */
	public String getApplicationNum() {
		return applicationNum;
	}

	public void setApplicationNum(String applicationNum) {
		this.applicationNum = applicationNum;
	}

	/**
	 * Returns a primitive int, so a missing status reads 0, the value the field comment gives for
	 * under review; paymentStatus, by contrast, is an Integer and can come back null.
	 */
	public int getApplicationStatus() {
		return applicationStatus;
	}

	public void setApplicationStatus(int applicationStatus) {
		this.applicationStatus = applicationStatus;
	}

	public Integer getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(Integer paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public String getApplicationTime() {
		return applicationTime;
	}

	public void setApplicationTime(String applicationTime) {
		this.applicationTime = applicationTime;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankUserName() {
		return bankUserName;
	}

	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
