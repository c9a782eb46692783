/*
 * Holds one store first-recharge task record as a serializable value object with public fields and
 * no persistence annotations, so callers read and write the fields directly. Status and reward
 * status are plain int codes, and the progress list stays a raw JSON string that other code must
 * parse.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 *
 * 门店首充实体类
 */
public class FirstRechargeInfo implements Serializable{

	private static final long serialVersionUID = -5722568006795002742L;

	/**
	 * 门店首充任务状态
	 * 0 未开始  1 开始 2 暂停 3 删除（逻辑删除）
	 */
	public int status;
	/**
	 *用户id
	 */
	public String userId;
	/**
	 * 业务id 区分充值任务
	 */
	public String keyId;
	/**
	 * 最后一次交易订单号
	 */
	public String orderNo;
	/**
	 * 任务编号
	 */
	public String taskId;
	/**
	 * 任务类型
	 * （1： 门店首充 ）
	 */
	public String taskType;
	/**
	 * 任务类型详细
	 */
	public String taskTypeDetail;
	/**
	 * 任务创建时间
	 */
	public long createDate;
	/**
	 * 领赏状态 0: 领取  1：完成 
	 */
	public int rewardStatus;
	/**
	 * 获取JCoin的最高天数限制
	 */
	public int maxFinishDays;
	/**
	 * 关联任务阶梯奖励等级编号id
	 */
	public String rewardLevelId;
	/**
	 * 任务完成进度详细列表(json)
	 */
	public String taskFinishDetailList;
	
	@Override
	public String toString() {
		// Builds a single-line debug string of every field in declaration order; a null String
		// field prints as the text null rather than failing.
		return "FirstRechargeInfo [status=" + status + ", userId=" + userId
				+ ", keyId=" + keyId + ", orderNo=" + orderNo + ", taskId="
				+ taskId + ", taskType=" + taskType + ", taskTypeDetail="
				+ taskTypeDetail + ", createDate=" + createDate
				+ ", rewardStatus=" + rewardStatus + ", maxFinishDays="
				+ maxFinishDays + ", rewardLevelId=" + rewardLevelId
				+ ", taskFinishDetailList=" + taskFinishDetailList + "]";
	}
}
