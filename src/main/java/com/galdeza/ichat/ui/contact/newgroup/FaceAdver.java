/*
 * Maps one row of the t_ichat_faceAdver table for the sqlite annotation layer. Each field is
 * stored in the column named in its annotation, with keyId as the id. The accessors only read and
 * write the fields, without checks.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

/**
 * 表情商店的广告（横幅）。
 */
@Table(name = "t_ichat_faceAdver")
public class FaceAdver {

	@Id(name = "keyId")
	private int keyId;
	/** 点开的表情包 */
	@Column(name = "faceSetId")
	private int faceSetId;
	/**
	 * status is kept as a raw int, and this class gives its values no meaning.
	 */
	@Column(name = "status")
	private int status;
	@Column(name = "updateTime")
	private long updateTime;
	@Column(name = "picture")
	private String picture;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public int getFaceSetId() {
		return faceSetId;
	}

	public void setFaceSetId(int faceSetId) {
		this.faceSetId = faceSetId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
