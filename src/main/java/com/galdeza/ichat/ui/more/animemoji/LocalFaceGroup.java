/*
 * Maps a downloaded face pack to t_ichat_localFaceGroup keyed by groupId, with name, icon and the
 * int insertNum that sets its place in the order. No accessor checks the values.
 */
package com.galdeza.ichat.ui.more.animemoji;

import com.galdeza.ichat.sqlite.annotation.Column;
import com.galdeza.ichat.sqlite.annotation.Id;
import com.galdeza.ichat.sqlite.annotation.Table;

/**
 * 已下载到本地的表情包，insertNum 为显示顺序。
 */
@Table(name = "t_ichat_localFaceGroup")
public class LocalFaceGroup {

	@Id(name = "groupId")
	private int groupId;
	@Column(name = "name")
	private String name;
	@Column(name = "icon")
	private String icon;
	@Column(name = "insertNum")
	private int insertNum;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getInsertNum() {
		return insertNum;
	}

	public void setInsertNum(int insertNum) {
		this.insertNum = insertNum;
	}
}
