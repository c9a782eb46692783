/*
 * Adds gold recharge figures to BaseContactItem: an order number and three double amounts, each
 * behind a getter and setter. Nothing ties the amounts together, so after setting an initial
 * balance of 10 and a trade amount of 5, the final balance stays at whatever was set, or 0.0 if
 * never set, rather than 15. Because the amounts are doubles, sums can show binary rounding, as
 * 0.1 + 0.2 gives 0.30000000000000004.
 */
package com.galdeza.ichat.bean;

/**
 * 金币充值bean
 */
public class RechargeGoldContactItem extends BaseContactItem {
	private static final long serialVersionUID = 1L;
	
	/**订单号*/
	private String rechargeGoldTradeNo;
	/**充值前金币余额*/
	private double rechargeGoldInitialAmount;
	/**本次充值金币数量*/
	private double rechargeGoldTradeAmount;
	/**充值后金币余额*/
	private double rechargeGoldFinalAmount;
	public String getRechargeGoldTradeNo() {
		return rechargeGoldTradeNo;
	}
	public void setRechargeGoldTradeNo(String rechargeGoldTradeNo) {
		this.rechargeGoldTradeNo = rechargeGoldTradeNo;
	}
	public double getRechargeGoldInitialAmount() {
		return rechargeGoldInitialAmount;
	}
	public void setRechargeGoldInitialAmount(double rechargeGoldInitialAmount) {
		this.rechargeGoldInitialAmount = rechargeGoldInitialAmount;
	}
	public double getRechargeGoldTradeAmount() {
		return rechargeGoldTradeAmount;
	}
	public void setRechargeGoldTradeAmount(double rechargeGoldTradeAmount) {
		this.rechargeGoldTradeAmount = rechargeGoldTradeAmount;
	}
	public double getRechargeGoldFinalAmount() {
		return rechargeGoldFinalAmount;
	}
	public void setRechargeGoldFinalAmount(double rechargeGoldFinalAmount) {
		this.rechargeGoldFinalAmount = rechargeGoldFinalAmount;
	}

}
