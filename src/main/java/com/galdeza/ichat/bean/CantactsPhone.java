/*
 * Serializable name and phone pair for one address-book number, with a toString that prints both
 * fields.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 手机通讯录里的一个号码（新朋友列表随请求带上，FRIEND_NEWFRIENDLIST）。
 */
public class CantactsPhone implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;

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

	@Override
	public String toString() {
		return "CantactsPhone [name=" + name + ", phone=" + phone + "]";
	}
}
