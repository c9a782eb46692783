/*
 * Carries one newcomer task as a serializable value with public String fields; the subject list
 * and the reward stay unparsed strings.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 新手任务实体类
 */
public class GetStartTaskList implements Serializable{

	private static final long serialVersionUID = -3862500920975322625L;
	/**
	 * 新手任务编号
	 */
	public String taskId;
	/**
	 *新手任务名称
	 */
	public String name;
	/**
	 *新手任务内容列表
	 */
	public String subjectList;
	/**
	 *新手任务任务奖励（jcoin ）
	 */
	public String rewardStr;

	@Override
	public String toString() {
		// Lists all four fields for logging.
		return "GetStartTaskList [taskId=" + taskId + ", name=" + name
				+ ", subjectList=" + subjectList + ", rewardStr=" + rewardStr  + "]";
	}
 
}
