/*
 * Serializable phone contact with the server's match result; all four fields are plain strings,
 * and toString prints each of them.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 手机通讯录里的一个联系人，及服务器匹配后的状态（USER_MATCHCONTACTS）。
 * state：null 或 "0" 未注册，"1" 已注册未加好友，其他为已是好友；userId 为已注册用户的 ID。
 */
public class ContactBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String state;
	private String userId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Returns the raw state string; callers compare it themselves, so null and "0" both have to be
	 * read as unregistered.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "ContactBean [name=" + name + ", phone=" + phone + ", state=" + state + ", userId=" + userId + "]";
	}
}
