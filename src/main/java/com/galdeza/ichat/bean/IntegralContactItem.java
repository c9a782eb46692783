/*
 * Contact record that extends BaseContactItem with an integral trade number and three amounts: the
 * balance before the trade, the amount of the trade and the balance after it.
 */
package com.galdeza.ichat.bean;

/**
 * 积分账户通讯记录
 *
 */
public class IntegralContactItem extends BaseContactItem {

	private static final long serialVersionUID = 1L;

	/**
	 * 积分账户交易流水号
	 */
	private String integralTradeNo;
	
	/**
	 * 交易前初始积分账户金额
	 */
	private double integralInitialAmount;
	
	/**
	 * 积分账户交易入账发生额
	 */
	private double integralTradeAmount;
	
	/**
	 * 交易后最终积分账户金额
	 */
	private double integralFinalAmount;

	public String getIntegralTradeNo() {
		return integralTradeNo;
	}

	public void setIntegralTradeNo(String integralTradeNo) {
		this.integralTradeNo = integralTradeNo;
	}

	public double getIntegralInitialAmount() {
		return integralInitialAmount;
	}

	public void setIntegralInitialAmount(double integralInitialAmount) {
		this.integralInitialAmount = integralInitialAmount;
	}

	public double getIntegralTradeAmount() {
		return integralTradeAmount;
	}

	/**
	 * Stores the value as given; nothing here checks that the final amount equals the initial
	 * amount plus this one, for example 50 plus 20 giving 70.
	 */
	public void setIntegralTradeAmount(double integralTradeAmount) {
		this.integralTradeAmount = integralTradeAmount;
	}

	public double getIntegralFinalAmount() {
		return integralFinalAmount;
	}

	public void setIntegralFinalAmount(double integralFinalAmount) {
		this.integralFinalAmount = integralFinalAmount;
	}

	/**
	 * Also prints keyId, userId, tradeTime, contactType, tradeType and remark, read directly from
	 * BaseContactItem, so those fields are visible to subclasses.
	 */
	@Override
	public String toString() {
		return "IntegralContactItem [integralTradeNo=" + integralTradeNo
				+ ", integralInitialAmount=" + integralInitialAmount
				+ ", integralTradeAmount=" + integralTradeAmount
				+ ", integralFinalAmount=" + integralFinalAmount + ", keyId="
				+ keyId + ", userId=" + userId + ", tradeTime=" + tradeTime
				+ ", contactType=" + contactType + ", tradeType=" + tradeType
				+ ", remark=" + remark + "]";
	}
}
