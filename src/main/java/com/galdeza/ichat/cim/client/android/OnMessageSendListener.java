/*
 * Callback pair reporting whether a MsgBody was sent; the failure callback also carries the
 * exception.
 */
package com.galdeza.ichat.cim.client.android;

import com.galdeza.ichat.cim.nio.constant.MsgBody;

public interface OnMessageSendListener {
	/**
	 * 发送消息成功
	 * 
	 * @param body
	 */
	public void onSentSucceedbyr(MsgBody body);

	/**
	 * 发送消息失败
	 * 
	 * @param body
	 */
	public void onSentFailedbyr(Exception exception, MsgBody body);
}
