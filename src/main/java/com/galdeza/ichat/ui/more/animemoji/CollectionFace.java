/*
 * Maps one collected emoji to a row of t_ichat_collectionFace keyed by icon, with path, type, size
 * and upload flag in their columns. It is Serializable with serialVersionUID fixed at 1.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 收藏的表情（以 icon 为主键）。stype 1 为 gif；isUpLoad 1 为已上传。
 */
@Table(name = "t_ichat_collectionFace")
public class CollectionFace implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "icon")
	private String icon;
	/** 本地文件 */
	@Column(name = "path")
	private String path;
	@Column(name = "stype")
	private int stype;
	@Column(name = "width")
	private int width;
	@Column(name = "height")
	private int height;
	@Column(name = "isUpLoad")
	private int isUpLoad;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStype() {
		return stype;
	}

	public void setStype(int stype) {
		this.stype = stype;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** 1 已上传 */
	public int isUpLoad() {
		return isUpLoad;
	}

	public void setUpLoad(boolean upLoad) {
		// Stores the flag as 1 or 0, so the int column and isUpLoad() hand it back as a number,
		// not a boolean.
		this.isUpLoad = upLoad ? 1 : 0;
	}
}
