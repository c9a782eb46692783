/*
 * Supplies a fixed team entry wherever a MessageItemSource is expected. Every instance reports the
 * same shared id "0", a constant display name, and a drawable resource as its icon.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.R;

import java.io.Serializable;

public class GaldezaTeamMsg implements Serializable, MessageItemSource{
	public static final long serialVersionUID = 4733464888738356502L;

	public static String id = "0";

	String type;
	public String name;

	public GaldezaTeamMsg(String type) {
		this.type = type;
		name = getTypeText(type);
	}

	/**
	 * Ignores type and returns the same name for any input, including null.
	 */
	public static String getTypeText(String type) {
		return "示例团队";
	}

	@Override
	public int getDefaultIconRID() {
		return R.drawable.login_default_avatar;
	}

	@Override
	public String getName() {
		return name;
	}



	@Override
	public String getId() {
		return id;
	}


	@Override
	public String getWebIcon() {
		return null;
	}


}
