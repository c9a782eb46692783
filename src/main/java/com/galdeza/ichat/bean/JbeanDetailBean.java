/*
 * Holds one income or expense line for beans or points as plain string fields, read from a server
 * list and shown as received.
 */
package com.galdeza.ichat.bean;

/**
 * 聚豆、积分的收支明细（服务器 dataList 的一行）。tradeTime 为毫秒数的字符串。
 */
public class JbeanDetailBean {

	private String keyId;
	/** 收支类型 */
	private String contactsType;
	/** 订单类型 */
	private String orderType;
	/** 说明 */
	private String remark;
	/** 交易时间（毫秒） */
	private String tradeTime;
	/** 金额，支出为负 */
	private String totalFee;
	/** 业务类型 */
	private String serviceType;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getContactsType() {
		return contactsType;
	}

	public void setContactsType(String contactsType) {
		this.contactsType = contactsType;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Milliseconds as a string; convert with Long.parseLong before building a Date, so "0" becomes
	 * the start of the epoch.
	 */
	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	/**
	 * The sign carries the direction: "-20" is an expense of 20 and "20" an income, so sorting as
	 * text would not order them by amount.
	 */
	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
}
