/*
 * Extends the base contact item with the details of one gift trade: which gift, the trade number,
 * the counts before, during and after, and the friend who triggered it. All added fields are
 * private and reached only through plain getters and setters with no checks. The three counts are
 * stored independently, so nothing here keeps giftFinalNum consistent with giftInitialNum and
 * giftTradeNum.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 联系人对象
 * 
 */
public class GiftContactItem extends BaseContactItem implements Serializable
{
	private static final long serialVersionUID = -4650842086489407347L;
	/**
	 * 礼物id
	 */
	private String giftId;
	/**
	 * 礼物名称
	 */
	private String giftName;
	/**
	 * 礼物类别
	 */
	private String giftType;
	/**
	 * 礼物交易编号
	 */
	private String giftTradeNo;
	/**
	 * 原有礼物总数
	 */
	private int giftInitialNum;
	/**
	 * 交易礼物数
	 */
	private int giftTradeNum;
	/**
	 * 最终礼物总数
	 */
	private int giftFinalNum;
	/**
	 * 交易类型名称
	 */
	private String tradeTypeName;
	/**
	 * 触发礼物事件的好友ID
	 */
	private String friendId;
	/**
	 * 触发礼物事件的好友备注
	 */
	private String friendName;
	/**
	 * 缩略图
	 */
	private String thumbIcon;
	
	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftType() {
		return giftType;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	public String getGiftTradeNo() {
		return giftTradeNo;
	}

	public void setGiftTradeNo(String giftTradeNo) {
		this.giftTradeNo = giftTradeNo;
	}

	public int getGiftInitialNum() {
		return giftInitialNum;
	}

	public void setGiftInitialNum(int giftInitialNum) {
		this.giftInitialNum = giftInitialNum;
	}

	public int getGiftTradeNum() {
		return giftTradeNum;
	}

	public void setGiftTradeNum(int giftTradeNum) {
		this.giftTradeNum = giftTradeNum;
	}

	public int getGiftFinalNum() {
		return giftFinalNum;
	}

	/**
	 * Stores the value as given: with an initial count of 5 and a trade of 2, this is not set to 3
	 * or 7 here, so the caller must supply the final count itself.
	 */
	public void setGiftFinalNum(int giftFinalNum) {
		this.giftFinalNum = giftFinalNum;
	}

	public String getTradeTypeName() {
		return tradeTypeName;
	}

	public void setTradeTypeName(String tradeTypeName) {
		this.tradeTypeName = tradeTypeName;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getThumbIcon() {
		return thumbIcon;
	}

	public void setThumbIcon(String thumbIcon) {
		this.thumbIcon = thumbIcon;
	}

	@Override
	public String toString() {
		// Combines this class's gift fields with keyId, userId, tradeTime, contactType, tradeType
		// and remark, which are declared in the base class rather than here.
		return "GiftContactItem [giftId=" + giftId + ", giftName=" + giftName
				+ ", giftType=" + giftType + ", giftTradeNo=" + giftTradeNo
				+ ", giftInitialNum=" + giftInitialNum + ", giftTradeNum="
				+ giftTradeNum + ", giftFinalNum=" + giftFinalNum + ", keyId="
				+ keyId + ", userId=" + userId + ", tradeTime=" + tradeTime
				+ ", contactType=" + contactType + ", tradeType=" + tradeType
				+ ", remark=" + remark + "]";
	}
	
}
