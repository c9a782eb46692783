/*
 * Holds an application number and its review status, with getters and setters and no logic.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 银币礼物兑换申请（系统消息 112 带回的审核结果）
 */
public class SilverGiftSellApplication implements Serializable {
	private static final long serialVersionUID = 1L;

	private String applicationNo;
	/**
	 * 0 审核中，1 未通过，2 已通过，3 已取消
	 */
	private int applicationStatus;

	public String getApplicationNo() {
		return applicationNo;
	}

	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}

	/**
	 * A primitive int, so an absent status reads as 0, which is the in-review code.
	 */
	public int getApplicationStatus() {
		return applicationStatus;
	}

	public void setApplicationStatus(int applicationStatus) {
		this.applicationStatus = applicationStatus;
	}
}
