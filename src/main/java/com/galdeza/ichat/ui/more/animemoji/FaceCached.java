/*
 * Maps a cached face file to t_ichat_faceCached, with fileMd5 as the id column and path as the
 * file's location. The accessors do no checks.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

/**
 * 已收藏的表情文件，以文件内容的 MD5 为主键（防止重复收藏）。
 */
@Table(name = "t_ichat_faceCached")
public class FaceCached {

	@Id(name = "fileMd5")
	private String fileMd5;
	@Column(name = "path")
	private String path;

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
