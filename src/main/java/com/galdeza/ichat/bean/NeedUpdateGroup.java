/*
 * Records one group that needs updating: a unique keyId serves as the table's id, and a long
 * updateTime column sits beside it, exposed through getters and setters and printed by toString.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 需要更新的组
 */
@Table(name = "t_ichat_needupdategroup")
public class NeedUpdateGroup implements Serializable {
	public static final long serialVersionUID = 4733464888738356502L;
	/**
	 * 不重复的标示
	 */
	@Id(name = "keyId")
	public String keyId;
	/**
	 * Primitive long, so an unset time reads as 0 rather than null.
	 */
	@Column(name =  "updateTime")
	private long updateTime;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		return "NeedUpdateGroup [keyId=" + keyId + ", updateTime="
				+ updateTime + "]";
	}

}
