/*
 * Stores one album photo as a row of the local photo table through @Id and @Column annotations,
 * with getters and setters and a reset method that clears the photo fields for reuse.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 个人相册里的一张照片
 */
@Table(name = "t_ichat_my_photo")
public class UserImage implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	private String keyId;

	@Column(name = "userId")
	private String userId;

	/**
	 * 原图
	 */
	@Column(name = "icon")
	private String icon;

	/**
	 * 缩略图
	 */
	@Column(name = "thumbIcon")
	private String thumbIcon;

	/**
	 * 显示顺序，"1" 在最前
	 */
	@Column(name = "showOrder")
	private String showOrder;

	/**
	 * 清空照片信息以便再次使用（保留所属用户）
	 */
	public void reset() {
		// Clearing the id too means the reused object no longer carries the old row's key.
		keyId = null;
		icon = null;
		thumbIcon = null;
		showOrder = null;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * thumbIcon and icon are set independently; nothing here fills one from the other.
	 */
	public String getThumbIcon() {
		return thumbIcon;
	}

	public void setThumbIcon(String thumbIcon) {
		this.thumbIcon = thumbIcon;
	}

	/**
	 * Text, so ordering by it as text puts "10" before "2"; parse it to sort more than nine
	 * photos.
	 */
	public String getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(String showOrder) {
		this.showOrder = showOrder;
	}
}
