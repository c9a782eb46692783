/*
 * Holds one goods record for exchange as a plain mutable bean: a boxed Integer key plus eleven
 * String fields, each read and written through its own getter and setter, with toString listing
 * every field for logging. Setters store exactly what they are given, with no parsing or checks,
 * so null, empty or malformed values pass straight through. The class is Serializable with a fixed
 * serialVersionUID, so renaming, removing or retyping fields can break reading instances
 * serialized earlier.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 兑换金点的商品
 */
public class JpointGood implements Serializable {
	/**
	 * Keeping this value unchanged keeps previously serialized instances readable; changing it
	 * makes deserializing old data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -3652711156457041007L;
	/**
	 * Boxed Integer, so an unset key is null rather than 0; unboxing it into an int without a null
	 * check throws NullPointerException.
	 */
	private Integer keyId;
	/**
	 * The times and the counts below (goodstotal, stock, userBuyMaxNum) are raw Strings with no
	 * enforced format, so a value such as "5" must be parsed before arithmetic, and bad input
	 * fails only at that point.
	 */
	private String changeBeginTime;
	private String changeEndTime;
	private String globalVersion;
	private String goodsCode;
	private String goodsType;
	private String goodstotal;
	private String groundStatus;
	private String jpointGoodDetail;
	private String showOrder;
	private String stock;
	private String userBuyMaxNum;

	public Integer getKeyId() {
		return keyId;
	}

	public void setKeyId(Integer keyId) {
		this.keyId = keyId;
	}

	public String getChangeBeginTime() {
		return changeBeginTime;
	}

	public void setChangeBeginTime(String changeBeginTime) {
		this.changeBeginTime = changeBeginTime;
	}

	public String getChangeEndTime() {
		return changeEndTime;
	}

	public void setChangeEndTime(String changeEndTime) {
		this.changeEndTime = changeEndTime;
	}

	public String getGlobalVersion() {
		return globalVersion;
	}

	public void setGlobalVersion(String globalVersion) {
		this.globalVersion = globalVersion;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getGoodstotal() {
		return goodstotal;
	}

	public void setGoodstotal(String goodstotal) {
		this.goodstotal = goodstotal;
	}

	public String getGroundStatus() {
		return groundStatus;
	}

	public void setGroundStatus(String groundStatus) {
		this.groundStatus = groundStatus;
	}

	public String getJpointGoodDetail() {
		return jpointGoodDetail;
	}

	public void setJpointGoodDetail(String jpointGoodDetail) {
		this.jpointGoodDetail = jpointGoodDetail;
	}

	public String getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(String showOrder) {
		this.showOrder = showOrder;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getUserBuyMaxNum() {
		return userBuyMaxNum;
	}

	public void setUserBuyMaxNum(String userBuyMaxNum) {
		this.userBuyMaxNum = userBuyMaxNum;
	}

	@Override
	public String toString() {
		return "JpointGood [keyId=" + keyId + ", changeBeginTime="
				+ changeBeginTime + ", changeEndTime=" + changeEndTime
				+ ", globalVersion=" + globalVersion + ", goodsCode="
				+ goodsCode + ", goodsType=" + goodsType + ", goodstotal="
				+ goodstotal + ", groundStatus=" + groundStatus
				+ ", jpointGoodDetail=" + jpointGoodDetail + ", showOrder="
				+ showOrder + ", stock=" + stock + ", userBuyMaxNum="
				+ userBuyMaxNum + "]";
	}
}
