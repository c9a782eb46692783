/*
 * Holds one row of the im_themeInfo table, with the annotations mapping each field to a column and
 * keyId to the id column. Being Serializable, an instance can be carried inside an Intent or
 * Bundle. stampVer is the column whose maximum ThemeDBManager reads.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name = "im_themeInfo")
public class ThemeInfo implements Serializable {

	private static final long serialVersionUID = -2350958224568201383L;
	@Id(name = "keyId")
	private int keyId;
	@Column(name = "bgicon")
	private String bgicon;
	@Column(name = "isLocal")
	private int isLocal;
	@Column(name = "stampVer")
	private long stampVer;
	@Column(name = "status")
	private int status;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getKeyId() {
		return keyId;
	}
	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}
	public String getBgicon() {
		return bgicon;
	}
	public void setBgicon(String bgicon) {
		this.bgicon = bgicon;
	}
	public int getIsLocal() {
		return isLocal;
	}
	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}
	public long getStampVer() {
		return stampVer;
	}
	public void setStampVer(long stampVer) {
		this.stampVer = stampVer;
	}
}
