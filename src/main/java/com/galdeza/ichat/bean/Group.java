/*
 * Maps one chat group row to the annotated table and exposes it as a MessageItemSource, where
 * getId returns keyId, getName returns name and getWebIcon returns icon. Most accessors return the
 * stored field, but getIssave and getMute substitute defaults for unset values, and isShowNickName
 * turns the int flag into a boolean. The member list is held beside the columns without a column
 * annotation.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.R;
import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;
import com.galdeza.ichat.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 群对象
 */
@Table(name = "t_ichat_group")
public class Group implements Serializable, MessageItemSource
{
	public static final long serialVersionUID = 4733464888738356502L;

	// 业务id
	@Id(name = "keyId")
	private String keyId;
	// 群：名称
	@Column(name = "name")
	private String name;
	// 群：头像
	@Column(name = "icon")
	private String icon;
	// 群：群主
	@Column(name = "GroupleaderId")
	private String GroupleaderId;
	// 更新时间
	@Column(name = "updateTime")
	private long updateTime;

	// 群：总人数上限
	@Column(name = "max")
	private int max;

	// 是否保存到通讯录
	@Column(name = "issave")
	private String issave;

	// 列表背景图片
	@Column(name = "bgpic")
	private String bgpic;
	
	//状态：0：显示名称 1：不显示 ，
	@Column(name = "status")
	private String status;

	/** 是否被禁言 1：被禁言 */
	@Column(name = "mute")
	private String mute;

	/** 默认群昵称，用于服务器返回群名称为空时 */
	@Column(name = "defaultname")
	private String defaultName;

	/** 是否显示昵称，1表示显示 ，0表示不显示 */
	@Column(defaultValue = "0", name = "isShowNickName")
	private int isShowNickName;

	// 群成员
	private List<GroupMember> members;

	public String getKeyId()
	{
		return keyId;
	}

	public void setKeyId(String keyId)
	{
		this.keyId = keyId;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getGroupleaderId()
	{
		return GroupleaderId;
	}

	public void setGroupleaderId(String groupleaderId)
	{
		GroupleaderId = groupleaderId;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	public int getMax()
	{
		return max;
	}

	public void setMax(int max)
	{
		this.max = max;
	}

	/**
	 * Falls back to "1" whenever StringUtils.isEmpty reports issave empty, so a row with no save
	 * flag reads as "1"; the raw field, as toString shows it, keeps the stored value.
	 */
	public String getIssave()
	{
		return StringUtils.isEmpty(issave) ? "1" : issave;
	}

	public void setIssave(String issave)
	{
		this.issave = issave;
	}

	public String getBgpic()
	{
		return bgpic;
	}

	public void setBgpic(String bgpic)
	{
		this.bgpic = bgpic;
	}

	/**
	 * Only null maps to "0"; unlike getIssave, an empty string is returned as is, so "" and "0"
	 * differ here.
	 */
	public String getMute()
	{
		return mute == null ? "0" : mute;
	}

	public void setMute(String mute)
	{
		this.mute = mute;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<GroupMember> getMembers()
	{
		return members;
	}

	public void setMembers(List<GroupMember> members)
	{
		this.members = members;
	}

	@Override
	public String getWebIcon()
	{
		return this.icon;
	}

	/**
	 * Returns the stored name only, with no fallback to defaultName, so callers that need a name
	 * when this is empty must read getDefaultName themselves.
	 */
	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public String getId()
	{
		return this.keyId;
	}

	/**
	 * Returns a fixed constant, the same for every group, whatever icon is stored.
	 */
	@Override
	public int getDefaultIconRID()
	{
		return R.drawable.grouphead_normal;
	}

	public String getDefaultName()
	{
		return defaultName;
	}

	public void setDefaultName(String defaultName)
	{
		this.defaultName = defaultName;
	}

	/**
	 * True only for exactly 1; the column default is 0, and any other value such as 2 reads as
	 * false.
	 */
	public boolean isShowNickName()
	{
		return isShowNickName == 1;
	}

	public int getIsShowNickName()
	{
		return isShowNickName;
	}

	public void setIsShowNickName(int isShowNickName)
	{
		this.isShowNickName = isShowNickName;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Appends the member list, so each GroupMember's toString is included and a large group
		// gives a long string.
		return "Group [keyId=" + keyId + ", name=" + name + ", icon=" + icon
				+ ", GroupleaderId=" + GroupleaderId + ", updateTime="
				+ updateTime + ", max=" + max + ", issave=" + issave
				+ ", bgpic=" + bgpic + ", mute=" + mute + ", defaultName="
				+ defaultName + ", isShowNickName=" + isShowNickName
				+ ", members=" + members + "]";
	}

}
