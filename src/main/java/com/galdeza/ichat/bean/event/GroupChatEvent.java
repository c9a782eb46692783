/*
 * Describes a change to one group. It holds the group id, fixed at construction, plus four
 * independent flags for whether messages, group data, membership or the group's existence changed.
 * Any combination may be set, and flags never set stay false.
 */
package com.galdeza.ichat.bean.event;

public class GroupChatEvent {

	/**
	 * This field has no setter, so an event always refers to the group passed to the constructor;
	 * a null id is stored as given.
	 */
	private String groupId;

	/**
	 * 是否是消息数据被改变
	 */
	private boolean groupMessageChanged;
	/**
	 * 是否是群组数据变化
	 */
	private boolean groupDataChanged;
	/**
	 * 群组成员变化的
	 */
	private boolean groupMemberChanged;
	/**
	 * 群被删除变化的
	 */
	private boolean groupRemoved;
	
	public GroupChatEvent(String groupId) {
		this.groupId = groupId;
	}
	
	public String getGroupId() {
		return groupId;
	}

	public boolean isGroupMessageChanged() {
		return groupMessageChanged;
	}

	public void setGroupMessageChanged(boolean groupMessageChanged) {
		this.groupMessageChanged = groupMessageChanged;
	}

	public boolean isGroupDataChanged() {
		return groupDataChanged;
	}

	public void setGroupDataChanged(boolean groupDataChanged) {
		this.groupDataChanged = groupDataChanged;
	}

	public boolean isGroupMemberChanged() {
		return groupMemberChanged;
	}

	public void setGroupMemberChanged(boolean groupMemberChanged) {
		this.groupMemberChanged = groupMemberChanged;
	}

	public boolean isGroupRemoved() {
		return groupRemoved;
	}

	public void setGroupRemoved(boolean groupRemoved) {
		this.groupRemoved = groupRemoved;
	}

	@Override
	public String toString() {
		return "GroupChatEvent [groupId=" + groupId + ", groupMessageChanged="
				+ groupMessageChanged + ", groupDataChanged=" + groupDataChanged + ", groupMemberChanged="
				+ groupMemberChanged + ", groupRemoved=" + groupRemoved + "]";
	}
	
}
