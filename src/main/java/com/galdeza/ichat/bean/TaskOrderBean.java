/*
 * Holds only the status of a daily task's reward order.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 每日任务的领奖订单（DayTaskBean.taskOrder 的 JSON）
 */
public class TaskOrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 1 已领取 */
	private String status;

	/**
	 * Compare as text; "1".equals(getStatus()) also handles null.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
