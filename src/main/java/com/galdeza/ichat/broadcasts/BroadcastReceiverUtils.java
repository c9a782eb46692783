/*
 * Routes in-app broadcasts to callback objects. registerMessageReceiver builds a receiver holding
 * the caller's IBroadcastReceiverCallBack, registers it for one action, and records it in a static
 * map keyed by context identity and action. unRegisterMessageReceiver must later be given the same
 * context object and action to find and unregister that receiver. onReceive dispatches each
 * recognised action to one callback method with the intent's extras. The sendBroadcastReceiver
 * overloads restrict delivery to this app's own package.
 */
package com.galdeza.ichat.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;

public class BroadcastReceiverUtils {

	/** 数据被改变更新通知 */
	public static final String DATA_CHANGE = "com.galdeza.ichat.change";
	/** 群组数据更新通知 */
	public static final String TOUPDATEGROUP = "com.galdeza.ichat.toUpdateGroup";
	/** 同意好友申请回复 */
	public static final String AGREE2REQUEST = "com.galdeza.ichat.Agree2request";
	/** 同意申请回复 */
	public static final String AGREE2REQUEST_1 = "com.galdeza.ichat.Agree2request_1";
	/** 好友申请 */
	public static final String REQUEST2ADDFRIENDS = "com.galdeza.ichat.Request2addfriends";
	/** 定位成功 */
	public static final String LOCATESUCCESS = "com.galdeza.ichat.LocateSuccess";

	private static class MessageBroadcastReceiver extends BroadcastReceiver {

		private IBroadcastReceiverCallBack iBroadcastReceiverCallBack;

		public MessageBroadcastReceiver() {
		}

		public MessageBroadcastReceiver(IBroadcastReceiverCallBack iBroadcastReceiverCallBack) {
			super();
			this.iBroadcastReceiverCallBack = iBroadcastReceiverCallBack;
		}

		/**
		 * 注册
		 * 
		 * @param mContext
		 *            上下文
		 * @param action
		 *            BroadcastReceiverUtils
		 * @param iMessageBrocastReceiver
		 */
		public void register(Context mContext, String action, IBroadcastReceiverCallBack iMessageBrocastReceiver) {
			// A new receiver carrying the callback is built and registered here. The no-argument
			// instance this method is called on is never registered itself.
			MessageBroadcastReceiver messageBrocastReceiver = new MessageBroadcastReceiver(iMessageBrocastReceiver);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			// The registerReceiver form that takes a flags value exists from API 33; older
			// versions fall back to the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(messageBrocastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(messageBrocastReceiver, intentFilter);
			}
			// Keyed by context and action, so each screen unregisters only its own receiver.
			mReceiverMap.put(key(mContext, action), messageBrocastReceiver);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the actions listed below reach a callback. A receiver registered for any other
			// action does nothing.
			String action = intent.getAction();
			// getExtras returns null when the intent has no extras, so broadcasts sent with the
			// two-argument sendBroadcastReceiver hand callbacks a null bundle.
			Bundle mBundle = intent.getExtras();
			if (action.equals(BroadcastReceiverUtils.DATA_CHANGE)) {
				iBroadcastReceiverCallBack.onRefresh(mBundle);
			} else if (action.equals("com.galdeza.cim.USER_PROFILE_CHANGED")) {
				iBroadcastReceiverCallBack.onChange(mBundle);
			} else if (action.equals(BroadcastReceiverUtils.REQUEST2ADDFRIENDS)) {
				iBroadcastReceiverCallBack.onRequest2addfriends(mBundle);
			} else if (action.equals(BroadcastReceiverUtils.AGREE2REQUEST)) {
				iBroadcastReceiverCallBack.onAgree2request(mBundle);
			} else if (action.equals(BroadcastReceiverUtils.AGREE2REQUEST_1)) {
				iBroadcastReceiverCallBack.onAgree2request(mBundle);
			} else if (action.equals(BroadcastReceiverUtils.LOCATESUCCESS)) {
				iBroadcastReceiverCallBack.onLocatesuccess(mBundle);
			} else if (action.equals(BroadcastReceiverUtils.TOUPDATEGROUP)) {
				iBroadcastReceiverCallBack.onToUpdateGroup(mBundle);
			}

		}
	}

	/** 已注册广播 */
	private static HashMap<String, MessageBroadcastReceiver> mReceiverMap = new HashMap<String, MessageBroadcastReceiver>();

	/**
	 * 注册
	 * 
	 * @param mContext
	 *            上下文
	 * @param action
	 *            BroadcastReceiverUtils
	 * @param iMessageBrocastReceiver
	 */
	public static void registerMessageReceiver(Context mContext, String action,
			IBroadcastReceiverCallBack iMessageBrocastReceiver) {
		MessageBroadcastReceiver messageBrocastReceiver = new MessageBroadcastReceiver();
		messageBrocastReceiver.register(mContext, action, iMessageBrocastReceiver);
	}

	/**
	 * 注销广播
	 * 
	 * @param mContext
	 *            上下文
	 * @param action
	 *            BroadcastReceiverUtils
	 */
	public static void unRegisterMessageReceiver(Context mContext, String action) {
		// The entry is removed before unregistering, so a repeat call with the same pair finds
		// nothing and returns. Exceptions from unregisterReceiver, such as the
		// IllegalArgumentException for a receiver no longer registered, are discarded.
		MessageBroadcastReceiver mReceiver = mReceiverMap.remove(key(mContext, action));
		if (mReceiver != null) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The key uses object identity rather than equals, so only the exact Context object used at
	 * registration matches. For example, a context with identity hash 1234 and action DATA_CHANGE
	 * gives "1234/com.galdeza.ichat.change". Registering the same pair twice replaces the stored
	 * receiver, and only the newer one can then be unregistered here.
	 */
	private static String key(Context mContext, String action) {
		return System.identityHashCode(mContext) + "/" + action;
	}

	/**
	 * 发送广播
	 * 
	 * @param mContext
	 *            上下文
	 * @param action
	 *            BroadcastReceiverUtils
	 */
	public static void sendBroadcastReceiver(Context mContext, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		// setPackage limits delivery to receivers in this application's package.
		intent.setPackage(mContext.getPackageName());

		mContext.sendBroadcast(intent);
	}

	/**
	 * 发送广播
	 * 
	 * @param mContext
	 * @param action
	 * @param bundle
	 */
	public static void sendBroadcastReceiver(Context mContext, String action, Bundle bundle) {
		Intent intent = new Intent();
		// The bundle's entries are copied into the intent, and the receiver gets them back through
		// getExtras.
		intent.putExtras(bundle);
		intent.setAction(action);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
}
