/*
 * Holds one recent friend or group contact as a plain serializable holder. The five-argument
 * constructor fills the id, name, icon, time and type, and leaves remark and alias null for the
 * setters to add. The no-argument constructor leaves every field unset.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 最近联系人（好友或群），用于转发、搜索
 */
public class RencentContact implements Serializable {
	private static final long serialVersionUID = 1L;

	private String keyId;
	private String name;
	private String icon;
	private String remark;
	private String alias;
	/**
	 * 0 好友，2 群
	 */
	private int type;
	/**
	 * A primitive long, so an unset time reads as 0.
	 */
	private long createTime;

	public RencentContact() {
	}

	public RencentContact(String keyId, String name, String icon, long createTime, int type) {
		this.keyId = keyId;
		this.name = name;
		this.icon = icon;
		this.createTime = createTime;
		this.type = type;
	}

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * An unset type reads as 0, the friend code, so a group contact must have type set to 2
	 * explicitly.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
