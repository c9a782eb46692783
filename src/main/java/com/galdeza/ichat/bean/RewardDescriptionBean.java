/*
 * Holds three display Strings (a reward title, a number and a day title) behind getters and
 * setters; number is text, so it must be parsed before any arithmetic.
 */
package com.galdeza.ichat.bean;

/**
 * 奖励说明
 */
public class RewardDescriptionBean {

	private String rewardTitle;
	private String number;
	private String dayTitle;

	public String getRewardTitle() {
		return rewardTitle;
	}

	public void setRewardTitle(String rewardTitle) {
		this.rewardTitle = rewardTitle;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDayTitle() {
		return dayTitle;
	}

	public void setDayTitle(String dayTitle) {
		this.dayTitle = dayTitle;
	}

	@Override
	public String toString() {
		return "RewardDescriptionBean [rewardTitle=" + rewardTitle
				+ ", number=" + number + ", dayTitle=" + dayTitle + "]";
	}

}
