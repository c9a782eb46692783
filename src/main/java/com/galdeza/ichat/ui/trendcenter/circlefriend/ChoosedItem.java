/*
 * Plain holder for one cell of an avatar grid: an id with icon, name and path, flags marking the
 * add and minus cells, and whether its delete mark shows. Every field starts null or false until
 * set, and nothing here checks that a cell is only one of these kinds.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

/**
 * 头像格子里的一项：成员/好友/表情（cId），或 "ADD"、"MINUS" 两个操作格；show 为是否显示删除标记
 */
public class ChoosedItem {

	private String cId;
	private String icon;
	private String name;
	private String path;
	private boolean add;
	private boolean minus;
	private boolean show;

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public void setMinus(boolean minus) {
		this.minus = minus;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
