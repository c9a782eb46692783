package com.galdeza.ichat.ui.video;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Table;

/**
 * 我的视频：与 VideoInfo 同样的 JSON，另记所在的审核页签 type，缓存在 t_ichat_myVideoInfo。
 */
@Table(name = "t_ichat_myVideoInfo")
public class MyVideoInfo extends VideoInfo {
	private static final long serialVersionUID = 1L;

	/** 所在页签（QUERYMYVIDEOLIST 的 type） */
	@Column(name = "type")
	public int type;

	public void setType(int type) {
		this.type = type;
	}
}
