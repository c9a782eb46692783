/*
 * Carries the id of a friend whose chat changed, plus two flags saying which kind of data changed.
 * The friend id is fixed at construction, and the flags stay false until set.
 */
package com.galdeza.ichat.bean.event;

/**
 * 与某个好友的聊天有变化（消息或群消息），打开着的聊天界面据此刷新
 */
public class FriendChatEvent {

	private String friendId;

	/**
	 * 是否是与该好友的消息数据被改变
	 */
	private boolean friendMessageChanged;

	/**
	 * 是否是群消息数据被改变
	 */
	private boolean groupMessageChanged;

	/**
	 * Neither flag is set here, so a sender must call the setters or the event reports no change.
	 */
	public FriendChatEvent(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendId() {
		return friendId;
	}

	public boolean isFriendMessageChanged() {
		return friendMessageChanged;
	}

	public void setFriendMessageChanged(boolean friendMessageChanged) {
		this.friendMessageChanged = friendMessageChanged;
	}

	public boolean isGroupMessageChanged() {
		return groupMessageChanged;
	}

	public void setGroupMessageChanged(boolean groupMessageChanged) {
		this.groupMessageChanged = groupMessageChanged;
	}
}
