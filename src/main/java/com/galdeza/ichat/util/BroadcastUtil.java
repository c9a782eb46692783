/*
 * Sends app-wide broadcasts with fixed action strings so that registered receivers refresh
 * contacts, the user profile or nearby info, or handle a friend addition or request. Each method
 * builds a fresh Intent and sends it through the given Context, and the two friend methods also
 * attach the Friend as the "friend" extra.
 */
package com.galdeza.ichat.util;

import android.content.Context;
import android.content.Intent;

import com.galdeza.ichat.bean.Friend;

public class BroadcastUtil {
	
	/**
	 * 通讯录刷新
	 * @param context
	 */
	public static void sendContactChanged(Context context) {
		Intent intent = new Intent();
		// Receivers must register for these exact action strings, and two different prefixes are
		// used across the methods, so each filter has to match its action verbatim.
		intent.setAction("com.galdeza.cim.CONTACT_CHANGED");
		context.sendBroadcast(intent);
	}
	
	/**
	 * 个人信息刷新
	 * @param context
	 */
	public static void sendUserProfileChanged(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.galdeza.cim.USER_PROFILE_CHANGED");
		context.sendBroadcast(intent);
	}
	
	/**
	 * 添加好友
	 * @param context
	 * @param friend
	 */
	public static void sendFriendAdd(Context context,Friend friend) {
		Intent intent = new Intent();
		intent.setAction("com.galdeza.chat.FRIEND_ADD");
		intent.putExtra("friend", friend);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 好友请求
	 * @param context
	 * @param friend
	 */
	public static void sendFriendRequest(Context context,Friend friend) {
		Intent intent = new Intent();
		intent.setAction("com.galdeza.chat.FRIEND_REQUEST");
		intent.putExtra("friend", friend);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 通知附近的人信息更新
	 * @param context
	 */
	public static void sendNearByNotify(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.galdeza.chat.NEARBY_INFO_NOTIFY");
		context.sendBroadcast(intent);
	}

}
