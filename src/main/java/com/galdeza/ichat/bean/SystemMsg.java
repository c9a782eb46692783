/*
 * Represents the system-messages entry of the conversation list as a MessageItemSource. It returns
 * a fixed drawable icon, no web icon, a fixed display name set in the constructor, and the system
 * account as its id.
 */
package com.galdeza.ichat.bean;

import com.galdeza.ichat.R;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;

import java.io.Serializable;

/**
 * 会话列表里的“系统消息”一项（系统账号发来的消息）
 */
public class SystemMsg implements Serializable, MessageItemSource {
	private static final long serialVersionUID = 1L;

	/**
	 * 请求类消息内容(JSON)里记录处理结果的键
	 */
	public static final String HANDLE_RESULT = "handleResult";
	/**
	 * Three distinct result codes; one of them is stored under HANDLE_RESULT.
	 */
	public static final String RESULT_AGREE = "1";
	public static final String RESULT_IGNORE = "2";
	public static final String RESULT_REFUSE = "3";

	/**
	 * Package-private and set only by the constructor; it has no getter.
	 */
	String type;
	public String name;

	public SystemMsg(String type) {
		this.type = type;
		name = "系统消息";
	}

	@Override
	public int getDefaultIconRID() {
		return R.drawable.icon_recent_sysmsg;
	}

	@Override
	public String getWebIcon() {
		// There is no web icon for this item, so callers must handle null.
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * 系统消息的发送者是系统账号
	 */
	@Override
	public String getId() {
		return CIMConstant.SYSTEM_ACCOUNT;
	}
}
