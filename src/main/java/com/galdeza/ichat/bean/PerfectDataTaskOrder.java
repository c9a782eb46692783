/*
 * Holds one task order as public fields with no accessors or checks; toString prints every field.
 * The int and long fields, such as rewardStatus, createDate and finishTime, default to 0 when
 * unset, which for rewardStatus coincides with its cannot-claim code.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 赠送积分订单
 */
public class PerfectDataTaskOrder implements Serializable {

	private static final long serialVersionUID = -4182269943595126165L;
	/** 状态 */
	public int status;
	public String userId;
	/** 主键标识 */
	public String keyId;
	/** 云端编号 */
	public String orderNo;
	/** 任务ID */
	public String taskId;
	/** 任务的类型 */
	public String taskType;
	/** 任务类型下的具体任务 */
	public String taskTypeDetail;
	/** 创建时间 */
	public long createDate;
	/** 任务领取奖励状态 0:不可领取 1:可领取 2: 已领取 */
	public int rewardStatus;
	/** 非持续做完任务的最大天数 */
	public int maxFinishDays;
	/** 奖励当前级别id */
	public String rewardLevelId;
	/**
	 * A single String despite its name; any list structure inside it must be parsed by callers.
	 */
	public String taskFinishDetailList;
	/** 任务完成时间 */
	public long finishTime;
	
	@Override
	public String toString() {
		return "PerfectDataTaskOrder [status=" + status + ", userId=" + userId
				+ ", keyId=" + keyId + ", orderNo=" + orderNo + ", taskId="
				+ taskId + ", taskType=" + taskType + ", taskTypeDetail="
				+ taskTypeDetail + ", createDate=" + createDate
				+ ", rewardStatus=" + rewardStatus + ", maxFinishDays="
				+ maxFinishDays + ", rewardLevelId=" + rewardLevelId
				+ ", taskFinishDetailList=" + taskFinishDetailList
				+ ", finishTime=" + finishTime + "]";
	}

}
