/*
 * Holds one usable-gold trade record on top of the base contact item: a trade number, initial,
 * trade and final usable-gold amounts, and separate recharge-gold and withdraw-gold trade amounts.
 * Every field has a plain getter and setter, and no setter computes one amount from another, so
 * callers must keep the amounts consistent themselves.
 */
package com.galdeza.ichat.bean;

public class UsableGoldContactItem extends BaseContactItem {
	private static final long serialVersionUID = 1L;

	public String getUsableGoldTradeNo() {
		return usableGoldTradeNo;
	}

	public void setUsableGoldTradeNo(String usableGoldTradeNo) {
		this.usableGoldTradeNo = usableGoldTradeNo;
	}

	public double getUsableGoldInitialAmount() {
		return usableGoldInitialAmount;
	}

	public void setUsableGoldInitialAmount(double usableGoldInitialAmount) {
		this.usableGoldInitialAmount = usableGoldInitialAmount;
	}

	public double getUsableGoldTradeAmount() {
		return usableGoldTradeAmount;
	}

	public void setUsableGoldTradeAmount(double usableGoldTradeAmount) {
		this.usableGoldTradeAmount = usableGoldTradeAmount;
	}

	public double getUsableGoldFinalAmount() {
		return usableGoldFinalAmount;
	}

	public void setUsableGoldFinalAmount(double usableGoldFinalAmount) {
		this.usableGoldFinalAmount = usableGoldFinalAmount;
	}

	/**
	 * Recharge and withdraw amounts sit beside the usable-gold amounts and are never added into
	 * them here.
	 */
	public double getRechargeGoldTradeAmount() {
		return rechargeGoldTradeAmount;
	}

	public void setRechargeGoldTradeAmount(double rechargeGoldTradeAmount) {
		this.rechargeGoldTradeAmount = rechargeGoldTradeAmount;
	}

	public double getWithdrawGoldTradeAmount() {
		return withdrawGoldTradeAmount;
	}

	public void setWithdrawGoldTradeAmount(double withdrawGoldTradeAmount) {
		this.withdrawGoldTradeAmount = withdrawGoldTradeAmount;
	}

	/**
	 * Primitive doubles default to 0.0, so an amount never set reads as zero, not null.
	 */
	private String usableGoldTradeNo;
	private double usableGoldInitialAmount;
	private double usableGoldTradeAmount;
	private double usableGoldFinalAmount;
	private double rechargeGoldTradeAmount;
	private double withdrawGoldTradeAmount;
}
