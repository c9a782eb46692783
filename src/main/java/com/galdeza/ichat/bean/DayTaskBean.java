/*
 * Carries the state of a daily sign-in task as seven Strings: a claim flag, a day indicator, a
 * name, a reward description, reminder text, consecutive days and a reward order payload. Nothing
 * here parses or validates them, so callers compare and convert the text themselves.
 */
package com.galdeza.ichat.bean;

/**
 * 每日签到对象
 *
 */
public class DayTaskBean {
    
    private String isCanGiveReward;//是否能领取奖励(识别领取状态)
    
    /**
     * Because this is a String, a check must compare it against "0" or "1" as text rather than as
     * a number.
     */
    private String taskDays;//任务天数(0显示:今天未签到:1显示:今天已签到)
    private String taskName;//任务名称
    private String rewardDescription;//奖励形式（魔币 ）
    private String remind;//签到提示
    private String maxFinishDays;//连续完成的天数
    /**
     * This class only stores the string and never decodes it.
     */
    private String taskOrder;//领奖订单（TaskOrderBean 的 JSON）

    public String getMaxFinishDays() {
        return maxFinishDays;
    }

    public void setMaxFinishDays(String maxFinishDays) {
        this.maxFinishDays = maxFinishDays;
    }

    public String getTaskOrder() {
        return taskOrder;
    }

    public void setTaskOrder(String taskOrder) {
        this.taskOrder = taskOrder;
    }

    public String getIsCanGiveReward() {
        return isCanGiveReward;
    }

    public void setIsCanGiveReward(String isCanGiveReward) {
        this.isCanGiveReward = isCanGiveReward;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getRewardDescription() {
        return rewardDescription;
    }

    public void setRewardDescription(String rewardDescription) {
        this.rewardDescription = rewardDescription;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getTaskDays() {
        return taskDays;
    }

    public void setTaskDays(String taskDays) {
        this.taskDays = taskDays;
    }

    /**
     * Lists only the first five fields; maxFinishDays and taskOrder are left out of the output.
     */
    @Override
    public String toString() {
        return "DayTaskBean [isCanGiveReward=" + isCanGiveReward
                + ", taskDays=" + taskDays + ", taskName=" + taskName
                + ", rewardDescription=" + rewardDescription + ", remind="
                + remind + "]";
    }
    
    
}
