/*
 * Contact record extending BaseContactItem for the withdraw-gold account: a trade number plus the
 * balance before a trade, the amount of the trade and the balance after it, each with a plain
 * getter and setter.
 */
package com.galdeza.ichat.bean;

/**
 * 提现账户通讯记录
 *
 */
public class WithdrawGoldContactItem extends BaseContactItem {

	private static final long serialVersionUID = 1L;

	/**
	 * 提现币账户交易流水号
	 */
	private String withdrawGoldTradeNo;
	
	/**
	 * 交易前初始提现币账户
	 */
	private double withdrawGoldInitialAmount;
	
	/**
	 * 提现币账户交易入账发生额
	 */
	private double withdrawGoldTradeAmount;
	
	/**
	 * 交易后最终提现币账户金额
	 */
	private double withdrawGoldFinalAmount;

	public String getWithdrawGoldTradeNo() {
		return withdrawGoldTradeNo;
	}

	public void setWithdrawGoldTradeNo(String withdrawGoldTradeNo) {
		this.withdrawGoldTradeNo = withdrawGoldTradeNo;
	}

	public double getWithdrawGoldInitialAmount() {
		return withdrawGoldInitialAmount;
	}

	public void setWithdrawGoldInitialAmount(double withdrawGoldInitialAmount) {
		this.withdrawGoldInitialAmount = withdrawGoldInitialAmount;
	}

	public double getWithdrawGoldTradeAmount() {
		return withdrawGoldTradeAmount;
	}

	/**
	 * Stores the amount as given; nothing here keeps withdrawGoldFinalAmount equal to the initial
	 * amount plus this one, for example 100 plus 25 giving 125.
	 */
	public void setWithdrawGoldTradeAmount(double withdrawGoldTradeAmount) {
		this.withdrawGoldTradeAmount = withdrawGoldTradeAmount;
	}

	public double getWithdrawGoldFinalAmount() {
		return withdrawGoldFinalAmount;
	}

	public void setWithdrawGoldFinalAmount(double withdrawGoldFinalAmount) {
		this.withdrawGoldFinalAmount = withdrawGoldFinalAmount;
	}
}
