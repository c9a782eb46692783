/*
 * Contract for reacting to one incoming pushed message body, given an Android context.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.galdeza.ichat.cim.nio.constant.MsgBody;

public interface CustomMessageHandler {

	public void handle(Context context, MsgBody msgBody);

}
