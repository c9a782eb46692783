/*
 * Holds one gift category, an id and a name, as a row of t_galdeza_gift_category keyed by keyId.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 礼物分类；keyId "-1" 表示全部
 */
@Table(name = "t_galdeza_gift_category")
public class GiftCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key; per the class comment, the value "-1" stands for the all-categories entry
	 * rather than a real category.
	 */
	@Id(name = "keyId")
	private String keyId;

	@Column(name = "name")
	private String name;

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
}
