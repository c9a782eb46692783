/*
 * Plain data holder with public fields for one gift entry: the gift's name, the giver's name and
 * how many were sent.
 */
package com.galdeza.ichat.ui.video;

import java.io.Serializable;

/**
 * 视频收到的一笔礼物（谁送了几个什么），由 fastjson 从视频的 giftList 解析。
 */
public class VideoGift implements Serializable {
	private static final long serialVersionUID = 1L;

	public String giftName;
	public String giveUserName;
	public int num;
}
