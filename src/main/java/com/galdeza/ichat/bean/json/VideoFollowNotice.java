/*
 * Holds the fields of a follow notice as public fields with getters and no setters, so they are
 * written directly.
 */
package com.galdeza.ichat.bean.json;

/**
 * 关注的人发布了热门视频的通知（消息 content 的 JSON）：发布者及视频 id。
 */
public class VideoFollowNotice {

	public String userId;
	public String name;
	public String icon;
	public String videoId;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getVideoId() {
		return videoId;
	}
}
