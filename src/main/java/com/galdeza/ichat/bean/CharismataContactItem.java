/*
 * Adds a charm transaction number and three double amounts, initial, trade and final, to
 * BaseContactItem. The amounts are set independently, and nothing here computes the final amount
 * from the other two.
 */
package com.galdeza.ichat.bean;

public class CharismataContactItem extends BaseContactItem {

	private static final long serialVersionUID = 1L;
	private String charismataTradeNo;
	private double charismataInitialAmount;
	private double charismataTradeAmount;
	private double charismataFinalAmount;
	
	public String getCharismataTradeNo() {
		return charismataTradeNo;
	}
	public void setCharismataTradeNo(String charismataTradeNo) {
		this.charismataTradeNo = charismataTradeNo;
	}
	public double getCharismataInitialAmount() {
		return charismataInitialAmount;
	}
	public void setCharismataInitialAmount(double charismataInitialAmount) {
		this.charismataInitialAmount = charismataInitialAmount;
	}
	public double getCharismataTradeAmount() {
		return charismataTradeAmount;
	}
	public void setCharismataTradeAmount(double charismataTradeAmount) {
		this.charismataTradeAmount = charismataTradeAmount;
	}
	/**
	 * Returns whatever value was last set, or 0.0 if it was never set.
	 */
	public double getCharismataFinalAmount() {
		return charismataFinalAmount;
	}
	public void setCharismataFinalAmount(double charismataFinalAmount) {
		this.charismataFinalAmount = charismataFinalAmount;
	}
	
	
}
