/*
 * Maps one group membership row to the table named by TABLE_NAME and serves as a
 * MessageItemSource, where getId returns userId rather than the generated keyId and getName
 * returns alias. Membership and role are String codes changed through paired helpers: setIsInGroup
 * and setIsNotInGroup write status "0" or "1", and setIsGroupLeader and setIsNotGroupLeader write
 * role "0" or "1". The String constants match the column names given in the annotations.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.R;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 群成员 <br/>
 * Constants fields: <br/>
 * <ul>
 * <li>KEY_ID: 群成员id</li>
 * <li>GROUP_ID: 群组id</li>
 * <li>USER_ID: 用户id</li>
 * <li>ALIAS: 群昵称</li>
 * <li>STATUS: 群成员的状态</li>
 * <li>UPDATE_TIME: 群成员的更新时间</li>
 * <li>ICON: 群成员头像</li>
 * </ul>
 */
@Table(name = GroupMember.TABLE_NAME)
public class GroupMember implements Serializable, MessageItemSource
{
	public static final String TABLE_NAME = "t_ichat_group_member";

	public static final long serialVersionUID = 4733464888738356502L;

	/** 群成员id */
	public static final String KEY_ID = "keyId";

	/** 群组id */
	public static final String GROUP_ID = "groupId";

	/** 用户id */
	public static final String USER_ID = "userId";

	/** 群昵称 */
	public static final String ALIAS = "alias";

	/** 成员状态 */
	public static final String STATUS = "status";

	/** 更新时间 */
	public static final String UPDATE_TIME = "updateTime";

	/** 群成员头像 */
	public static final String ICON = "icon";

	// 群成员id
	@Id(name = "keyId" ,autoGenerate = true)
	private String keyId;
	// 群组id
	@Column(name = "groupId")
	private String groupId;
	// 用户id
	@Column(name = "userId")
	private String userId;
	// 群昵称
	@Column(name = "alias")
	private String alias;
	// 群成员的状态 1:被踢
	@Column(name = "status")
	private String status;
	// 群成员更新时间
	@Column(name = "updateTime")
	private long updateTime;
	// 群成员头像
	@Column(name = "icon")
	private String icon;

	/** 群成员角色 */
	@Column(name = "role")
	private String role;

	/** 群成员旧昵称，用于修改群成员昵称时保存暂存 */
	@Column(name = "oldNickName")
	private String oldNickName;

	public String getKeyId()
	{
		return keyId;
	}

	public void setKeyId(String keyId)
	{
		this.keyId = keyId;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	@Override
	public String getWebIcon()
	{
		return icon;
	}

	@Override
	public String getName()
	{
		return this.alias;
	}

	/**
	 * Returns userId, not keyId, so rows for the same user in different groups give the same id
	 * here.
	 */
	@Override
	public String getId()
	{
		return this.userId;
	}

	/**
	 * Returns a fixed constant for every member, independent of the stored icon.
	 */
	@Override
	public int getDefaultIconRID()
	{
		return R.drawable.default_avatar;
	}

	public String getOldNickName()
	{
		return oldNickName;
	}

	public void setOldNickName(String oldNickName)
	{
		this.oldNickName = oldNickName;
	}

	/**
	 * 群成员现在在群里
	 */
	public void setIsInGroup()
	{
		// Writes "0"; isInGroup already gives true for null or any value other than "1", so this
		// makes the state explicit rather than changing the answer from null.
		this.status = "0";
	}

	/**
	 * 群成员角色
	 * 
	 * @return 0群主，1为员工
	 */
	public String getRole()
	{
		return role;
	}

	/**
	 * 设置群成员角色
	 * 
	 * @param role
	 *            0群主，1为员工
	 */
	public void setRole(String role)
	{
		this.role = role;
	}

	/**
	 * 设置为群主
	 */
	public void setIsGroupLeader()
	{
		// Role codes are kept as Strings; getRole returns whatever was last set, including null
		// when nothing was set.
		this.role = "0";
	}

	/**
	 * 设置为员工
	 */
	public void setIsNotGroupLeader()
	{
		this.role = "1";
	}

	/**
	 * 群成员现在不在群里
	 */
	public void setIsNotInGroup()
	{
		this.status = "1";
	}

	/**
	 * 群成员是否现在在群里，status不为1即代表群成员在群中
	 */
	public boolean isInGroup()
	{
		// Anything but exactly "1" counts as in the group: null, "0" and "2" all give true, and
		// the result is always the opposite of isNotInGroup.
		return status == null || !status.equals("1");
	}

	/**
	 * 群成员是否离开群聊，目前status为1是代表群成员不在群中
	 */
	public boolean isNotInGroup()
	{
		return status != null && status.equals("1");
	}

	@Override
	public String toString() {
		return "GroupMember [keyId=" + keyId + ", groupId=" + groupId
				+ ", userId=" + userId + ", alias=" + alias + ", status="
				+ status + ", updateTime=" + updateTime + ", icon=" + icon
				+ ", role=" + role + ", oldNickName=" + oldNickName + "]";
	}

}
