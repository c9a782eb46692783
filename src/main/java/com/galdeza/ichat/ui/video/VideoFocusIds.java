/*
 * Maps one entry of the followed-videos index onto t_ichat_videoFocusIds. objectId is the key,
 * stored with its updateTime text, the publisher's userId and a focusStatus flag.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 关注视频的索引：视频 id、更新时间、发布者及是否仍在关注（1 是）。
 */
@Table(name = "t_ichat_videoFocusIds")
public class VideoFocusIds implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "objectId")
	private String objectId;

	@Column(name = "updateTime")
	private String updateTime;

	/**
	 * A String here while VideoInfo.userId is an int, so matching the two needs a conversion.
	 */
	@Column(name = "userId")
	private String userId;

	/**
	 * Like userId, this field has only a setter.
	 */
	@Column(name = "focusStatus")
	private int focusStatus;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFocusStatus(int focusStatus) {
		this.focusStatus = focusStatus;
	}
}
