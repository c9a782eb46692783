/*
 * Stores one row per userId, the id column, holding contactTime as text; nothing here parses or
 * compares it.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

/**
 * 每个用户一行：上次同步群通讯录（QUERYGROUPCONTACTS）时服务器给的 contactTime
 */
@Table(name = "t_ichat_group_contact_version")
public class GroupContactVersion {

	@Id(name = "userId")
	private String userId;

	@Column(name = "contactTime")
	private String contactTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContactTime() {
		return contactTime;
	}

	public void setContactTime(String contactTime) {
		this.contactTime = contactTime;
	}
}
