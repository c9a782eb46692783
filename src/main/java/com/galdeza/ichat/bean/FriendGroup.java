/*
 * Maps one contact group row to the annotated table, keyed by keyId. isSysGroup is a String, so
 * the group codes must be compared as strings such as "0", not as ints.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 用于分组排序展示 联系人
 */
@Table(name = "t_ichat_friend_group")
public class FriendGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// 业务id
	@Id(name = "keyId")
	public String keyId;
	// 分组名称
	@Column(name = "friendGroupName")
	public String friendGroupName;
	// 是否系统组  0：系统  1：不是系统  2：其它移动设备好友
	@Column(name = "isSysGroup")
	public String isSysGroup;

}
