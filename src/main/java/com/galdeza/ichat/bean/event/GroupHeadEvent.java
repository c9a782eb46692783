/*
 * Pairs a group id with an icon key. Both values come from the constructor and may be replaced
 * later through the setters.
 */
package com.galdeza.ichat.bean.event;

public class GroupHeadEvent {

	private String groupId;

	private String iconKey;

	public GroupHeadEvent(String groupId, String iconKey) {
		this.groupId = groupId;
		this.iconKey = iconKey;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

}
