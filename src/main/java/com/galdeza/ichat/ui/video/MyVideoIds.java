/*
 * Maps the index of the user's own videos onto table t_ichat_myVideoIds. objectId is the key
 * column, updateTime is kept as text, and type records which tab the video was listed under.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 我的视频的索引：视频 id、更新时间及所在页签 type。
 */
@Table(name = "t_ichat_myVideoIds")
public class MyVideoIds implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "objectId")
	private String objectId;

	@Column(name = "updateTime")
	private String updateTime;

	/**
	 * Written through setType only; no getter is declared for it.
	 */
	@Column(name = "type")
	private int type;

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

	public void setType(int type) {
		this.type = type;
	}
}
