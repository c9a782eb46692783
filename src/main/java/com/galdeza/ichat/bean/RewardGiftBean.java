/*
 * Describes one gift as public fields with no accessors; num is a primitive int, so an unset count
 * reads as 0, and toString prints all seven fields.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 吾爱点兑换商品
 */
public class RewardGiftBean implements Serializable {

	private static final long serialVersionUID = 7703639503607207738L;

	/** 礼品名 */
	public String giftName;
	/** 奖励级别 */
	public String rewardLevelId;
	/** 数目（名额） */
	public int num;
	/** 礼品id */
	public String giftId;
	/** 礼品图标 */
	public String giftIcon;
	/** 礼品类型 */
	public String giftType;
	public String keyId;

	@Override
	public String toString() {
		return "RewardGiftBean [giftName=" + giftName + ", rewardLevelId=" + rewardLevelId + ", num="
				+ num + ", giftId=" + giftId + ", giftIcon=" + giftIcon
				+ ", giftType=" + giftType + ", keyId=" + keyId + "]";
	}
}
