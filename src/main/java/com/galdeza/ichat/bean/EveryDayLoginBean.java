/*
 * Describes one daily login reward by key, description text, status code and completed day count.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

public class EveryDayLoginBean implements Serializable {

    private static final long serialVersionUID = 8313978214345522596L;
    private String keyId;//每日登录奖励主键
    private String reward;//奖励（描述）

    /**
     * A new instance reads 0 here before any setter runs, which under the codes above means
     * claimable, so whoever fills the bean should always set it.
     */
    private int rewardStatus;    // 0可领取 1已领取 2未开启  3未达到
    /**
     * Unlike in DayTaskBean, the day count here is an int, so a missing value reads as 0.
     */
    private int maxFinishDays;

    public int getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public int getMaxFinishDays() {
        return maxFinishDays;
    }

    public void setMaxFinishDays(int maxFinishDays) {
        this.maxFinishDays = maxFinishDays;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
