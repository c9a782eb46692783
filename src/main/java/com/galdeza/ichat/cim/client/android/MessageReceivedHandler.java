/*
 * Handles each message body pushed from the server, from bookkeeping through storage to user
 * alerts. onMessageReceive first records the newest receive time and sends a receipt. It then
 * converts the body to a local Message and routes it by type: group messages go to
 * GroupMessageHandler, while stranger, circle and other messages go to their own database
 * managers. Content types flagged as handler messages are not stored and go to
 * CustomMessageHandlerFactory; the rest may reach showNotify. showNotify picks a parser by type
 * and then posts a system notification or plays sound and vibration. One shared instance from
 * getHandler holds the Context and NotificationManager.
 */
package com.galdeza.ichat.cim.client.android;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVibratePlayer;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Stranger;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.cim.nio.constant.SpecialUserId;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.MessageMaxTimeDBManager;
import com.galdeza.ichat.db.StrangerDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.db.UserConfigDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.message.GroupMessageHandler;
import com.galdeza.ichat.message.handler.CustomMessageHandlerFactory;
import com.galdeza.ichat.message.parser.MessageParser;
import com.galdeza.ichat.message.parser.MessageParserFactory;
import com.galdeza.ichat.message.parser.SysMessageParserFactory;
import com.galdeza.ichat.network.MessageReceiptHandler;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleNotice;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleNoticeDBManager;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;

public class MessageReceivedHandler {
	/** 上下文 **/
	private Context context;
	/** 本类实例 **/
	private static MessageReceivedHandler handler;
	/** 通知管理 **/
	private NotificationManager notificationManager;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public MessageReceivedHandler(Context context) {
		super();
		// This context is kept for the life of the shared instance and is used for receipts,
		// custom handlers, parsers and notifications.
		this.context = context;
		// Fetched once here and reused for every notification that showNotify posts.
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 得到实例
	 * 
	 * @param context
	 * @return
	 */
	public static MessageReceivedHandler getHandler(Context context) {
		// Lazily creates the shared instance; only the context from the first call is kept, and
		// contexts passed on later calls are ignored.
		if (handler == null) {
			synchronized (MessageReceivedHandler.class) {
				handler = new MessageReceivedHandler(context);
			}
		}
		return handler;
	}

	/**
	 * 收到消息
	 * 
	 */
	public void onMessageReceive(MsgBody message) {
		// 记下收到消息的最新时间：回执与下次登录时告诉服务器
		User self = UserDBManager.getManager().getCurrentUser();
		// Nothing is recorded without a current user or a message date. A group message (type "3")
		// calls saveTime(keyId, null, date); any other type calls saveTime(keyId, date, null).
		if (self != null && StringUtils.isNotEmpty(message.getDate())) {
			boolean group = CIMConstant.MsgBodyType.GROUP_TO_USER_MSG.equals(message.getType());
			MessageMaxTimeDBManager.getManager().saveTime(self.keyId, group ? null : message.getDate(), group ? message.getDate() : null);
		}
		 // 发回处理回执
		 if (!message.getKey().equals(CIMConstant.RequestKey.EXCHANGE_MONEY_OFFLINE)) {
			    // Every message except request key "16" (EXCHANGE_MONEY_OFFLINE) sends a receipt
			    // and starts the response processing.
			    MessageReceiptHandler.handleReceipt2(context);
			 HandleResponse.getInstance().start2run();
		 }
		Message msg = MessageUtil.transform(message);
		// A message whose converted type is empty stops here, after its time and receipt were
		// already handled, so it is never stored or notified.
		if(StringUtils.isEmpty(msg.getType())){
			return;
		}
		if(StringUtils.isNotEmpty(msg.getUserId()) && StringUtils.isNotEmpty(msg.getType())){
			// A type "6" message whose user id is "1" (SYSTEM_ACCOUNT) is stored and notified
			// under user id "0" instead.
			if(msg.getUserId().equals("1") && msg.getType().equals("6")){
				msg.setUserId("0");
			}
		}
		// 判断是否群聊消息
		if (message.getType().equals(CIMConstant.MsgBodyType.GROUP_TO_USER_MSG)) {
			// Routing uses the raw body's type rather than msg.type, and a group message skips all
			// storage and notification below.
			new GroupMessageHandler(context).handler(message);
		} else { 
			// 是否处理消息，不入库
			boolean isHandlerMsg = Message.isHandlerMsg(message.getConTy());
			if (!isHandlerMsg) {
				// A stranger message whose data is null or has no "name" returns early, so it is
				// neither stored nor notified.
				if (msg.type.equals(CIMConstant.MsgBodyType.STRANGER_MSG)) {
					//接收到陌生人消息
					if (message.getData()!=null&&message.getData().containsKey("name")) {
						// The stranger row is keyed by the sender id, and its icon is set only
						// when the data contains "icon".
						Stranger stranger = new Stranger();
						String userId = message.getSen();
						String name = null;
						if(message.getData().containsKey("icon")){
							String icon = (String) message.getData().get("icon");
							stranger.setIcon(icon);
						}
						name = (String) message.getData().get("name");
						stranger.setKeyId(userId);
						stranger.setName(name);
						StrangerDBManager.getManager().saveFriend(stranger);
						StrangerMessage smsg = new StrangerMessage();
						smsg.keyId = message.getMsgid();
						smsg.userId = message.getSen();
						smsg.setIsSend(false);
						smsg.type = message.getType();
						smsg.msgType = message.getConTy();
						smsg.content = message.getMsg();
						// "0" is MsgStatusType.STATUS_NOT_READ, so each incoming stranger message
						// starts unread.
						smsg.status = "0";
						smsg.createTime = message.getDate();
						StrangerMessageDBManager.getManager().saveMessage(smsg);
					}else
						return;
				}else if(msg.type.equals("9") && msg.msgType.startsWith("8")){
					CircleNotice cmsg = MessageUtil.transformCircleNotice(message);
					Log.i("收到消息", cmsg+"");
					CircleNoticeDBManager.getManager().saveMessage(cmsg);
				}else if(msg.type.equals("8") && msg.getMsgType().equals("100")){
					MessageDBManager.getManager().saveMessage(msg);
					CustomMessageHandlerFactory.getFactory().handle(context, message);
				} else {
					// A type "7" message from the system account is stored under
					// SpecialUserId.VIDEO_FOLLOW_NOTICE ("-100001") instead of "1".
					if(msg.type.equals("7") && msg.getUserId().equals(CIMConstant.SYSTEM_ACCOUNT)){
						msg.setUserId(SpecialUserId.VIDEO_FOLLOW_NOTICE);
					}
					MessageDBManager.getManager().saveMessage(msg);
				}
			}
			if (isHandlerMsg) {
				CustomMessageHandlerFactory.getFactory().handle(context, message);
			} else if(!msg.msgType.startsWith("8")) {
				if (!message.getKey().equals(CIMConstant.RequestKey.EXCHANGE_MONEY_OFFLINE)) {
				 showNotify(context, msg);
				}
			}

		}
	}

	/**
	 * 显示消息提示
	 * 
	 * @param context
	 * @param msg
	 */
	private void showNotify(Context context, Message msg) {
		// For type "3", the user config key is "ignore" plus the user id, so user "42" is looked
		// up as "ignore42"; a value of "1" suppresses all alerts.
		if(msg.type.equals("3")){
			String isIgnore = UserConfigDBManager.getManager().queryValue("ignore"+msg.getUserId());
			if("1".equals(isIgnore)){
				return;
			}
		}
		MessageParser messageParser = null;
		// Types "6", "0", "3", "4" and "7" get a parser by type, and "1", "2" and "8" get one by
		// content type. Anything else uses the "default" parser, and a null type leaves the parser
		// null, so no alert is made.
		if (msg.type != null) {
			if (isSingleType(msg.type)) {
				messageParser = MessageParserFactory.getFactory().getMessageParser(msg.type);
			} else if (isSysType(msg.type)) {
				messageParser = SysMessageParserFactory.getFactory().getMessageParser(msg.msgType);
			} else {
				messageParser = SysMessageParserFactory.getFactory().getMessageParser("default");
			}
		}
		if (messageParser != null) {
			// In the background, the message always gets sound, vibration and a notification. In
			// the foreground, it only vibrates if the open chat is with the same user; otherwise
			// it plays sound and vibrates.
			if (isInBackground(context)) {// 后台播放声音震动
				GlobalMediaPlayer.getPlayer().playMessageSound();
				GlobalVibratePlayer.getPlayer().playDefault();
				MessageItemSource source = messageParser.decodeMessageSource(msg);
				// This overwrites msg.content with the decoded display text, so the caller's
				// Message object changes too.
				msg.content = messageParser.decodeContentToString(msg);
				try {
					// The ticker reads as "name: content", and a null name becomes the text
					// "null".
					String ticker = new StringBuilder(String.valueOf(source.getName())).append(": ")
							.append(msg.content).toString();
					Intent notificationIntent = new Intent(context, HomeActivity.class);
					// The fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent,
					// which always opens HomeActivity.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
					// createTime must parse as a long. Any exception thrown while building or
					// posting, including a parse failure, is caught and ignored, and then no
					// notification appears, though the sound and vibration have already played.
					nb.setAutoCancel(true).setWhen(Long.valueOf(msg.createTime))
							.setSmallIcon(R.drawable.icon_notify).setTicker(ticker)
							.setContentTitle(source.getName()).setContentText(msg.content)
							.setDefaults(Notification.DEFAULT_LIGHTS).setContentIntent(contentIntent);
					// Using a constant id means each new notification replaces the previous one
					// instead of stacking.
					notificationManager.notify(R.drawable.icon_notify, nb.build());
				} catch (Exception e) {
				}
			} else {// 如果在页面中，是否应该震动
				if (GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.FRIEND_CHAT_ID)
						&& StringUtils.isNotEmpty(msg.getUserId())
						&& GaldezaApplication.cacheMap.get(GaldezaApplication.CacheMapKeys.FRIEND_CHAT_ID).equals(msg.getUserId())) {
					GlobalVibratePlayer.getPlayer().playDefault();
				} else {
					GlobalMediaPlayer.getPlayer().playMessageSound();
					GlobalVibratePlayer.getPlayer().playDefault();
				}
			}
		}
	}

	/**
	 * 判断应用是否在后台
	 * 
	 * @param context
	 * @return
	 */
	protected boolean isInBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is inspected. An empty list counts as background, and so does
		// any top activity from another package.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			return !context.getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName());
		}
		return true;
	}

	// 是否为单聊类型
	public boolean isSingleType(String type) {
		// Checked against msg.type; a true result makes showNotify use the per-type parser from
		// MessageParserFactory.
		return "6".equals(type) || "0".equals(type) || "3".equals(type)
				|| "4".equals(type) || "7".equals(type);
	}

	// 是否系统消息类
	public boolean isSysType(String type) {
		// A true result makes showNotify look up a system parser by the content type (msgType)
		// instead of the body type.
		return "1".equals(type) || "2".equals(type) || "8".equals(type);
	}

}
