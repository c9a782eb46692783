/*
 * Holds one gift reward entry: its key, gift id, name, type, icon, quantity and reward level id,
 * all as package-private Strings. It has no table annotation and does not implement Serializable,
 * and toString lists every field.
 */
package com.galdeza.ichat.bean;

public class DayRewardGift {
	String keyId;
	String giftName;
	String giftId;
	/**
	 * The quantity is text, so a caller that needs arithmetic must parse it and handle a null or
	 * non-numeric value.
	 */
	String num;
	String giftType;
	String rewardLevelId;
	String giftIcon;
	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public String getGiftId() {
		return giftId;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getGiftType() {
		return giftType;
	}
	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}
	public String getRewardLevelId() {
		return rewardLevelId;
	}
	public void setRewardLevelId(String rewardLevelId) {
		this.rewardLevelId = rewardLevelId;
	}
	public String getGiftIcon() {
		return giftIcon;
	}
	public void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}
	@Override
	public String toString() {
		return "DayRewardGift [keyId=" + keyId + ", giftName=" + giftName
				+ ", giftId=" + giftId + ", num=" + num + ", giftType="
				+ giftType + ", rewardLevelId=" + rewardLevelId
				+ ", giftIcon=" + giftIcon + "]";
	}
	
}
