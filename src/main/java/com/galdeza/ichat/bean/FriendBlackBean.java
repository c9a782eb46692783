/*
 * Holds one blacklisted user (id, name, icon) and derives an uppercase index letter from the
 * pinyin of the name, using the same rule as Friend.getFirstLetters.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.util.CharacterParser;

/**
 * 黑名单中的一个用户（FRIEND_QUERYBLACKLIST 的一行）。
 */
public class FriendBlackBean {

	/** 被拉黑的用户 id */
	private String blackId;
	private String name;
	private String icon;

	public String getBlackId() {
		return blackId;
	}

	public void setBlackId(String blackId) {
		this.blackId = blackId;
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

	/**
	 * 名字拼音的首字母（大写），不是字母时为 "#"
	 */
	public String getFirstChar() {
		// A null name gives "#": the empty pinyin leaves first as "", which fails the [A-Z] match.
		String pinyin = name == null ? "" : CharacterParser.getInstance().getSelling(name);
		String first = pinyin == null || pinyin.length() == 0 ? "" : pinyin.substring(0, 1).toUpperCase();
		return first.matches("[A-Z]") ? first : "#";
	}
}
