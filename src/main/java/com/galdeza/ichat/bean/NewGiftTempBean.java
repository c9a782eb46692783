/*
 * Holds a gift icon and how many were received, with getters and setters and no logic.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 用户资料页收到的礼物（USER_ALL_INFO 的 giftList）：礼物图标及收到的个数。
 */
public class NewGiftTempBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String icon;
	/**
	 * A primitive int, so a missing count reads as 0 rather than null.
	 */
	private int num;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
