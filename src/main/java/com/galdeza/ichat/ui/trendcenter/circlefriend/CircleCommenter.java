/*
 * Serializable comment record with public fields and a few accessors, so whole comments can be
 * passed in intents or bundles.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import java.io.Serializable;

/**
 * 评论（好友圈文章或热门视频的一条评论或回复），由 fastjson 从 comments 数组或评论接口的返回解析。
 * commentType 为 "1" 时是回复 toName 的评论。
 */
public class CircleCommenter implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String commentUUID;
	public int fromUserId;
	public String fromName;
	public String fromIcon;
	public int toUserId;
	public String toName;
	public String commentContent;
	/**
	 * Kept as a string, so it is compared as text.
	 */
	public String commentType;
	/** 评论时间（毫秒） */
	public long createTime;
	/** 显示用的相对时间，如 "5分钟"，为空时按 createTime 显示 */
	public String timeRange;

	public String getCommentUUID() {
		return commentUUID;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}
}
