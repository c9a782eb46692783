/*
 * Holds one row of the @ mention picker, with getters and setters and no logic. Unlike most beans
 * here, it is not Serializable.
 */
package com.galdeza.ichat.bean;

/**
 * @ 选人列表的一行：群成员的 userId（keyId）、群昵称、好友备注和头像
 */
public class SelectAtUser {

	private String keyId;
	private String remark;
	private String alias;
	private String icon;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * alias and remark are kept apart, and neither falls back to the other here, so a caller must
	 * choose which to show when one is null.
	 */
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
