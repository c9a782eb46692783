/*
 * Mutable holder for one cell in the publish grid: a photo path, the add-photo flag, or a voice
 * recording's name, path and length. Fields stay null, false or 0 until set, and nothing here
 * stops more than one kind from being set at once.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

/**
 * 发布页九宫格的一格：一张选中的图片、录好的语音，或"添加图片"按钮。
 */
public class PublishItem {

	/** 图片的本地路径 */
	private String picDrr;
	private boolean addPhoto;
	private boolean voice;
	private String voiceName;
	private String voicePath;
	/** 录音时长（秒） */
	private float voiceLength;

	public String getPicDrr() {
		return picDrr;
	}

	public void setPicDrr(String picDrr) {
		this.picDrr = picDrr;
	}

	public boolean isAddPhoto() {
		return addPhoto;
	}

	public void setAddPhoto(boolean addPhoto) {
		this.addPhoto = addPhoto;
	}

	public boolean isVoice() {
		return voice;
	}

	public void setVoice(boolean voice) {
		this.voice = voice;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public float getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(float voiceLength) {
		this.voiceLength = voiceLength;
	}
}
