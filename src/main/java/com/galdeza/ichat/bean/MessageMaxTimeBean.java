/*
 * Stores one row per key, mapped by the project's Table, Id and Column annotations, and holds the
 * latest user time and group time as Strings. Both constructors exist side by side: the empty one
 * allows filling fields afterwards, and the three-argument one sets everything at once.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 记录用户和组的最大时间
 */
@Table(name = "t_ichat_maxtime")
public class MessageMaxTimeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id(name = "key")
	public String key;
	@Column(name = "userMaxTime")
	public String userMaxTime;// 用户最大时间
	@Column(name = "groupMaxTime")
	public String groupMaxTime;// 组最大时间

	@Override
	public String toString() {
		return "MessageMaxTimeBean [key=" + key + ", userMaxTime=" + userMaxTime
				+ ", groupMaxTime=" + groupMaxTime + "]";
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Times are Strings, so if two are compared directly the ordering is textual; for example "9"
	 * sorts after "10" unless callers parse them first.
	 */
	public String getUserMaxTime() {
		return userMaxTime;
	}

	public void setUserMaxTime(String userMaxTime) {
		this.userMaxTime = userMaxTime;
	}

	public String getGroupMaxTime() {
		return groupMaxTime;
	}

	public void setGroupMaxTime(String groupMaxTime) {
		this.groupMaxTime = groupMaxTime;
	}

	public MessageMaxTimeBean() {
		super();
	}

	public MessageMaxTimeBean(String key, String userMaxTime,
			String groupMaxTime) {
		super();
		this.key = key;
		this.userMaxTime = userMaxTime;
		this.groupMaxTime = groupMaxTime;
	}

}
