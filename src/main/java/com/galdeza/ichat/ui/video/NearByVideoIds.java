/*
 * Maps one nearby-video index entry onto t_ichat_nearbyVideoIds, keyed by objectId, with its
 * updateTime stored as text.
 */
package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 附近视频的索引：视频 id 及其更新时间（"0" 表示还没取到视频内容）。
 */
@Table(name = "t_ichat_nearbyVideoIds")
public class NearByVideoIds implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "objectId")
	private String objectId;

	/**
	 * Stored as a String, so a marker such as "0" must be compared with equals, and a number needs
	 * parsing first.
	 */
	@Column(name = "updateTime")
	private String updateTime;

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
}
