/*
 * Holds one group background theme: a tile on the background picker and a row that the project's
 * annotations map onto the table t_ichat_groupbgInfo. The picker builds instances from stored rows
 * and from the server's JSON, then writes changes to selected and groupId back through
 * GroupBgDBManager.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name = "t_ichat_groupbgInfo")
public class GroupBgInfo implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after recompiling, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 499038371621636051L;
	/**
	 * The picker matches tiles by keyId, not by list position, so entries that share a keyId are
	 * ticked and unticked together.
	 */
	@Id(name = "keyId")
	private int keyId;
	
	@Column(name ="title")
	private String title;
	
	@Column(name = "bgicon")
	private String bgicon;
	
	@Column(name = "status")
	private int status;
	
	@Column(name = "stampVer")
	private long stampVer;
	
	@Column(name = "isLocal")
	private int isLocal;
	
	@Column(name = "selected")
	private int selected = 0;   //0是未选中 ，1是已选中
	
	@Column(name = "groupId")
	private String groupId;
	
	/**
	 * Unlike the other fields, this one carries no column annotation. The picker sets it only on
	 * the "no background" entry that it puts first in its list.
	 */
	private boolean isDefaultBg;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBgicon() {
		return bgicon;
	}

	public void setBgicon(String bgicon) {
		this.bgicon = bgicon;
	}

	public long getStampVer() {
		return stampVer;
	}

	public void setStampVer(long stampVer) {
		this.stampVer = stampVer;
	}

	public int getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public boolean isDefaultBg() {
		return isDefaultBg;
	}

	public void setDefaultBg(boolean isDefaultBg) {
		this.isDefaultBg = isDefaultBg;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
