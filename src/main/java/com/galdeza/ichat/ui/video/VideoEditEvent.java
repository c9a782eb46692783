/*
 * Holds two flags, edit mode and delete finished, sent as an EventBus message.
 * VideoEditPopupWindow posts one with edit mode set to true.
 */
package com.galdeza.ichat.ui.video;

/**
 * 热门小视频编辑EventBus（作为通信接口）
 * */
public class VideoEditEvent {
	
	private boolean isEditMode;
	private boolean isDeleteFinish;

	
	/**
	 * Both flags are set at creation, and the setters can change them before the event is posted.
	 */
	public VideoEditEvent(boolean isEditMode, boolean isDeleteFinish) {
		this.isEditMode = isEditMode;
		this.isDeleteFinish = isDeleteFinish;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
	
	public boolean isDeleteFinish() {
		return isDeleteFinish;
	}

	public void setDeleteFinish(boolean isDeleteFinish) {
		this.isDeleteFinish = isDeleteFinish;
	}

	@Override
	public String toString() {
		return "VideoEditEvent [isEditMode=" + isEditMode + ", isDeleteFinish="
				+ isDeleteFinish + "]";
	}


}
