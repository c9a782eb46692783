/*
 * Row model for one saved friend tag: an int keyId primary key, the tag's name, and its members as
 * a single text column that callers split and join themselves.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 好友圈标签（谁可见时选的一组好友），存在 im_circletags。ids 为逗号分隔的好友 keyId。
 */
@Table(name = "im_circletags")
public class CircleTags implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	private int keyId;
	@Column(name = "tag")
	private String tag;
	/**
	 * Example: "3,7,12" splits into three ids. Splitting "" with String.split(",") yields one
	 * empty entry, not zero.
	 */
	@Column(name = "ids")
	private String ids;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
}
