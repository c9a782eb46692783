/*
 * Plain data holder for one guardian of a video, filled field by field from JSON and read through
 * getters; no setters are declared.
 */
package com.galdeza.ichat.ui.video;

import java.io.Serializable;

/**
 * 视频的守护者（给视频送过礼物的人），按送出的魅力值排序，由 fastjson 从 watchList 或 QUERYWATCHMENLIST 解析。
 */
public class WatcherInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int userId;
	public String name;
	public String icon;
	/** 0 女，1 男 */
	public int sex;
	/** yyyy-MM-dd */
	public String birthday;
	public String constellation;
	public String motto;
	/** 语音签名 JSON，如 {"filePath":…} */
	public String voiceMotto;

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getMotto() {
		return motto;
	}

	public String getVoiceMotto() {
		return voiceMotto;
	}
}
