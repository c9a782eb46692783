/*
 * Callback contract for a connection client's events: connect, fail and close; incoming messages
 * and replies; network changes; send success or failure; and uncaught errors.
 */
package com.galdeza.ichat.cim.client.android;

import android.net.NetworkInfo;

import com.galdeza.ichat.cim.nio.constant.MsgBody;

public interface OnCIMMessageListener {

	public void onConnectionFailed(Exception e);

	public void onConnectionSucceed();

	public void onConnectionClosed();

	public void onMessageReceived(MsgBody body);

	public void onReplyReceived(MsgBody body);

	public void onNetworkChanged(NetworkInfo info);

	void onSentFailed(Exception exception, MsgBody body);

	void onSentSucceed(MsgBody body);

	public void onUncaughtException(Throwable ex);

}
