/*
 * Remembers one phone number used to log in on this device, as a row of t_ichat_history_user keyed
 * by the number itself.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 在本机登录过的手机号
 */
@Table(name = "t_ichat_history_user")
public class HistoryUser implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id(name = "userPhone")
	private String userPhone;

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	@Override
	public String toString() {
		return "HistoryUser [userPhone=" + userPhone + "]";
	}
}
