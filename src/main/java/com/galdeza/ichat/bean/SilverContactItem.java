/*
 * Holds one silver trade record on top of the base contact item: a trade number plus initial,
 * trade and final silver amounts, each read and written through plain getters and setters with no
 * checks between them.
 */
package com.galdeza.ichat.bean;

public class SilverContactItem extends BaseContactItem {
	private static final long serialVersionUID = 1L;

	public String getSilverTradeNo() {
		return silverTradeNo;
	}

	public void setSilverTradeNo(String silverTradeNo) {
		this.silverTradeNo = silverTradeNo;
	}

	public double getSilverInitialAmount() {
		return silverInitialAmount;
	}

	public void setSilverInitialAmount(double silverInitialAmount) {
		this.silverInitialAmount = silverInitialAmount;
	}

	public double getSilverTradeAmount() {
		return silverTradeAmount;
	}

	public void setSilverTradeAmount(double silverTradeAmount) {
		this.silverTradeAmount = silverTradeAmount;
	}

	public double getSilverFinalAmount() {
		return silverFinalAmount;
	}

	public void setSilverFinalAmount(double silverFinalAmount) {
		this.silverFinalAmount = silverFinalAmount;
	}

	/**
	 * The amounts are primitive doubles, so any amount never set reads as 0.0, and no setter
	 * derives one amount from the others.
	 */
	private String silverTradeNo;
	private double silverInitialAmount;
	private double silverTradeAmount;
	private double silverFinalAmount;
}
