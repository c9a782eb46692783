/*
 * Stores one giftable item as a row of the local gift table, mapped field by field through the @Id
 * and @Column annotations, with plain getters and setters. Price, type and category are Strings,
 * while updateTime is a primitive long that reads 0 when never set.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 可赠送的礼物（NEWGIFT_LISTBYVERSION 下发，存在本地）
 */
@Table(name = "t_galdeza_newgift")
public class NewGiftBean implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	private String keyId;

	@Column(name = "name")
	private String name;

	@Column(name = "icon")
	private String icon;

	/**
	 * 价格（聚币或银币）
	 */
	@Column(name = "price")
	private String price;

	/**
	 * 1 聚币礼物，2 银币礼物
	 */
	@Column(name = "type")
	private String type;

	/**
	 * 分类（礼物面板的分页）
	 */
	@Column(name = "category")
	private String category;

	/**
	 * A long rather than a String. An unset value reads as 0, which sorts before any positive
	 * time.
	 */
	@Column(name = "updateTime")
	private long updateTime;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Compare the code as text, for example "1".equals(getType()), which avoids parsing and
	 * handles null.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
