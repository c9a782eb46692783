/*
 * Serializable holder for one praise record on a circle comment: the time, a status, the praiser's
 * icon and the creator's userId, with getters, setters and a toString that lists all four values.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import java.io.Serializable;

/**
 * 好友圈评论点赞者信息
 */
public class CirclePraiserInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -6813088995331360987L;

	/** 点赞时间 **/
	private long praiseTime;

	/** 评论点赞记录状态 **/
	private int praiseStatus;

	/** 点赞人的icon **/
	private String praiseIcon;

	/** 评论点赞记录创建人的userId **/
	private int praiseUserId;

	public long getPraiseTime() {
		return praiseTime;
	}

	public void setPraiseTime(long praiseTime) {
		this.praiseTime = praiseTime;
	}

	public int getPraiseStatus() {
		return praiseStatus;
	}

	public void setPraiseStatus(int praiseStatus) {
		this.praiseStatus = praiseStatus;
	}

	public String getPraiseIcon() {
		return praiseIcon;
	}

	public void setPraiseIcon(String praiseIcon) {
		this.praiseIcon = praiseIcon;
	}

	public int getPraiseUserId() {
		return praiseUserId;
	}

	public void setPraiseUserId(int praiseUserId) {
		this.praiseUserId = praiseUserId;
	}

	@Override
	public String toString() {
		return "CirclePraiserInfo [praiseTime=" + praiseTime
				+ ", praiseStatus=" + praiseStatus + ", praiseIcon="
				+ praiseIcon + ", praiseUserId=" + praiseUserId + "]";
	}

}
