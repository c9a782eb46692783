/*
 * Maps one emoji of a pack to t_ichat_faceItem, keyed by the string keyId, with its pack in
 * groupId, its name and icon, and its width and height.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 表情包里的一个表情；groupId 为 "0" 的是收藏的表情。
 */
@Table(name = "t_ichat_faceItem")
public class FaceItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 服务器的 itemId */
	@Id(name = "keyId")
	private String keyId;
	/**
	 * groupId is a String, so the collection marker is the text "0", not the number.
	 */
	@Column(name = "groupId")
	private String groupId;
	@Column(name = "name")
	private String name;
	@Column(name = "icon")
	private String icon;
	/**
	 * width and height stay 0 when never set.
	 */
	@Column(name = "width")
	private int width;
	@Column(name = "height")
	private int height;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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
}
