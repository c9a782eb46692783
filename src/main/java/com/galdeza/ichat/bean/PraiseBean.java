/*
 * Holds only the id of the user who gave a like, with a getter and setter.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 动态的一个赞
 */
public class PraiseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
