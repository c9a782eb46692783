/*
 * Holds one friend-circle notification as a plain record that the annotation-driven SQLite layer
 * maps to a table. Each private field carries an @Column or @Id naming its column, and paired
 * getters and setters pass values through. No method checks or converts anything, so any field may
 * be null.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 好友圈消息（别人对我的帖子的评论、回复、赞），存在 t_ichat_message2circle。
 * type 为 801-803（803 是赞），createTime 是毫秒数的字符串。
 */
@Table(name = "t_ichat_message2circle")
public class MessageCirclebean implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "keyId")
	private String keyId;
	/** 帖子 id */
	@Column(name = "friendCircleId")
	private String friendCircleId;
	/**
	 * Kept as a String, so test the codes as text, for example "803".equals(getType()), which also
	 * copes with null.
	 */
	@Column(name = "type")
	private String type;
	/** 发消息的人 */
	@Column(name = "name")
	private String name;
	@Column(name = "icon")
	private String icon;
	@Column(name = "content")
	private String content;
	/**
	 * Stored as text rather than a long, so parse it before sorting by time; as text "999" sorts
	 * after "1000".
	 */
	@Column(name = "createTime")
	private String createTime;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getFriendCircleId() {
		return friendCircleId;
	}

	public void setFriendCircleId(String friendCircleId) {
		this.friendCircleId = friendCircleId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
