/*
 * Holds one reward task entry as a plain serializable holder with getters and setters and no
 * logic.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 奖励任务列表的一项：任务编号（1-11）、奖励说明、是否还能做。
 */
public class TaskInfaceData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String taskCode;
	private String rewardTitle;
	/* false 表示任务已完成 */
	private boolean enable;

	public String getTaskCode() { return taskCode; }
	public void setTaskCode(String taskCode) { this.taskCode = taskCode; }
	public String getRewardTitle() { return rewardTitle; }
	public void setRewardTitle(String rewardTitle) { this.rewardTitle = rewardTitle; }
	/**
	 * A primitive boolean, so an entry whose value was never set reads as false, the same as a
	 * completed task.
	 */
	public boolean isEnable() { return enable; }
	public void setEnable(boolean enable) { this.enable = enable; }
}
