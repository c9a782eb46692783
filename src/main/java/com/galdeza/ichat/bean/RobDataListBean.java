/*
 * Holds one red-packet record as a plain serializable holder with getters and setters and no
 * logic. The amount is a String while the counts and time are primitives, so unset numbers read as
 * 0 and an unset amount reads as null.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 红包的一条领取或发送记录。
 */
public class RobDataListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 领取人 */
	private String userName;
	private String userIcon;
	/** 发送人 */
	private String senderName;
	/** 留言 */
	private String remark;
	/** 金额 */
	private String totalFee;
	/** 已领个数 */
	private int robNum;
	/** 总个数 */
	private int splitNum;
	/** 时间（毫秒） */
	private long createTime;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The amount is text; parse it with BigDecimal to add amounts without double rounding errors.
	 */
	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	/**
	 * Together with splitNum this gives progress. For example, robNum 3 and splitNum 5 leaves 2
	 * unclaimed, and robNum equal to splitNum means all have been taken.
	 */
	public int getRobNum() {
		return robNum;
	}

	public void setRobNum(int robNum) {
		this.robNum = robNum;
	}

	public int getSplitNum() {
		return splitNum;
	}

	public void setSplitNum(int splitNum) {
		this.splitNum = splitNum;
	}

	/**
	 * Milliseconds, so new Date(getCreateTime()) gives the moment; an unset value gives the epoch.
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
