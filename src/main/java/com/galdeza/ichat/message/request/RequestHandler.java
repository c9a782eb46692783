/*
 * Base for the actions behind a request entry: a subclass reads the Message set through setMessage
 * to produce the title, text, description and sender, and reacts to agree, refuse and ignore.
 */
package com.galdeza.ichat.message.request;

import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.HashMap;

/**
 * Itemtry点击时，指定动作的Handler
 */
public abstract class RequestHandler {
	Message message;// Itemtry对应的消息
	CommonBaseActivity context; // 当前页面
	HttpAPIRequester requester;// 网络请求
	/**
	 * Public and shared by every request a handler sends, so each flow sets the keys it needs.
	 */
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();// 网络请求参数
	User self; // 当前用户

	/**
	 * Also loads the current user into self, so this must run before any handler step that sends
	 * self's id.
	 */
	public void setContext(CommonBaseActivity context) {
		this.context = context;
		self = UserDBManager.getManager().getCurrentUser();
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public abstract MessageItemSource decodeMessageSource();// 发送者

	public abstract void handleRefuse();// 拒绝被请求

	public abstract void handleAgree();// 同意被请求

	public abstract void handleIgnore();// 忽略被请求

	public abstract String getTitle();// 请求Tiele

	public abstract CharSequence getMessage();// 请求Message

	public abstract CharSequence getDescription();// 请求Description

}
