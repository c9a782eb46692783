/*
 * Holds one withdrawal record as five string fields filled from the server and read for display;
 * amounts, time and status all stay text.
 */
package com.galdeza.ichat.bean;

/**
 * 聚豆提现记录（JBEANDRAWRECORD 的一行）。
 */
public class JBeanWDRecordBean {

	/** 订单号 */
	private String orderNo;
	/** 提现金额 */
	private String totalFee;
	/** 实际到账 */
	private String actualFee;
	/** 时间（毫秒） */
	private String createTime;
	/** 支付状态 */
	private String paymentStatus;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * totalFee is the requested amount and actualFee is what arrived, both strings; "100" and "98"
	 * give a difference of 2 only after parsing.
	 */
	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getActualFee() {
		return actualFee;
	}

	public void setActualFee(String actualFee) {
		this.actualFee = actualFee;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
}
