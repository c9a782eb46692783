/*
 * Broadcast receiver that turns connectivity changes and CIM connection broadcasts into calls on
 * abstract callbacks that subclasses implement. On a connectivity change it reports the active
 * network, then reconnects to the CIM server when some network is connected and the user is logged
 * in. A client-auth reply with code 200 marks the user logged in and rebroadcasts a
 * connection-success intent. It also restarts the queued sending of CIMMessageSendHandler after
 * ten seconds and seeds the group update map from the local databases before downloading groups.
 * Every other broadcast is matched by its action string and forwarded to the matching callback.
 */
package com.galdeza.ichat.cim.client.android;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.galdeza.ichat.app.CIMInterfaceAPI;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.NeedUpdateGroup;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.NeedUpdateGroupDBManager;
import com.galdeza.ichat.network.DownMygroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CIMEnventListenerReceiver extends BroadcastReceiver
		implements OnCIMMessageListener {
	/**
	 * Set again on each onReceive, so the delayed send runnable uses the latest context.
	 */
	public Context context;
	/**
	 * Built on the thread that constructs the receiver; the ten-second restart of sending is
	 * posted to it.
	 */
	Handler mhandler = new Handler();

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connMgr.getActiveNetworkInfo();
			// The active network may be null when no network is up; the callback gets it as it is.
			onNetworkChanged(network);
			if (connMgr != null) {
				boolean hasNetwork = false;
				NetworkInfo[] allNetworkInfo = connMgr.getAllNetworkInfo();
				// hasNetwork stays false when there is no active network, so no reconnect is
				// tried.
				if (network != null) {
					// 当前网络是连接的
					for (int i = 0; i < allNetworkInfo.length; i++) {
						if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							hasNetwork = true;// 有网络连接
							break;
						}
					}
				}
				if (hasNetwork && GaldezaApplication.isLogin) // 有网络连接且用户在线
				{
					// 重新连接
					CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST,
							Constant.CIM_SERVER_PORT,
							"CIMConnectorManager.ACTION_NETWORK_CHANGED");
				}
			}
		} else {
			// Actions are tested one after another with no else between them, so a broadcast runs
			// only the branches whose string matches exactly.
			if (intent.getAction().equals("com.galdeza.cim.CONNECTION_CLOSED")) {
				onConnectionClosed();
			}
			if (intent.getAction().equals("com.galdeza.cim.CONNECTION_FAILED")) {
				onConnectionFailed((Exception) intent
						.getSerializableExtra("exception"));
				F
						.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>onConnectionFailed()");
				// Besides this receiver's own callback, every listener registered with
				// CIMConnectorManager gets the same failure, read again from the intent.
				for (int i = 0; i < CIMConnectorManager.getCIMListeners()
						.size(); i++) {
					CIMConnectorManager
							.getCIMListeners().get(i)
							.onConnectionFailed((Exception) intent
									.getSerializableExtra("exception"));
				}
			}
			// 网络连接成功
			if (intent.getAction().equals("com.galdeza.cim.CONNECTION_SUCCESS")) {
				onConnectionSucceed();
			}
			if (intent.getAction().equals("com.galdeza.cim.MSGBODY_RECEIVED")) {
				MsgBody receiveMsgBody = (MsgBody) intent
						.getSerializableExtra("msgBody");

				// Only client-auth replies enter the login branch; afterwards they still reach the
				// oper checks below.
				if (receiveMsgBody.getKey().equals(CIMConstant.RequestKey.CLIENT_AUTH)) {
					String conTy = receiveMsgBody.getConTy();
					// A client-auth reply with content type 999 ends handling here, before any
					// oper callback runs.
					if (conTy != null
							&& receiveMsgBody.getConTy().equals(
									"999"))
						return;
					// Only code 200 runs the login steps; any other code skips straight to the
					// oper dispatch.
					if (receiveMsgBody.getCode().equals("200")) {
						GaldezaApplication.isLogin = true;

						PreferencesUtils.putBooleanToSPMap(context,
								"UserLogin", true);

						onReplyReceived(receiveMsgBody);
						CIMConnectorManager.setUserAuth(true); // 设置用户是否被授权可以发消息
						// When this receiver is registered for this action, the broadcast comes
						// back here and calls onConnectionSucceed.
						Intent connectionSucceedIntent = new Intent();
						connectionSucceedIntent
								.setAction("com.galdeza.cim.CONNECTION_SUCCESS");
						connectionSucceedIntent
								.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						context.sendBroadcast(connectionSucceedIntent);
						// IsSending is cleared before start2send, so the queue restarts even if a
						// send was marked as running before the reconnect; the wait is 10000 ms.
						mhandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								CIMMessageSendHandler.IsSending = false;
								CIMMessageSendHandler.getInstance(CIMEnventListenerReceiver.this.context)
										.start2send();
							}
						}, 10000);
						F.e("接收到登录成功消息：" + receiveMsgBody.toString());
						
						if(receiveMsgBody.getData() != null){
							   //获取广告  
						 		if (receiveMsgBody.getData().containsKey("advert")) {
									String admin_advert = (String) receiveMsgBody.getData()
											.get("advert");
									F.e("========================advert登录广告:   " + admin_advert);
									PreferencesUtils.putValueToSPMap(context, "admin_advert", admin_advert);
								}
								
								// A true changeDevice resets the UpdateGroup flag, so the local
								// groups below are handled as not yet updated.
								if(receiveMsgBody.getData().containsKey("changeDevice") && (Boolean) receiveMsgBody.getData().get("changeDevice"))
								{
									F.e("changeDevice:  true");
									PreferencesUtils.putBooleanToSPMap(GaldezaApplication.getInstance(),"UpdateGroup",false);
								}
								boolean sqlStatus = PreferencesUtils
										.getBooleanFromSPMap(
												GaldezaApplication.getInstance(),
												"UpdateGroup");
								ArrayList<Group> mMygroup = new ArrayList<Group>();
								mMygroup.clear();
								mMygroup.addAll(GroupDBManager.getManager().queryGroupList());
								
								// Groups still stored as needing an update are marked false in
								// MGROUPS first, whatever the flag says.
								List<NeedUpdateGroup> mList = NeedUpdateGroupDBManager.getManager().queryList();
								for (NeedUpdateGroup needUpdateGroup : mList) {
									GaldezaApplication.MGROUPS.put(needUpdateGroup.keyId,false);	
								}
								// Flag false: every local group is marked false and stored as
								// needing an update, then the download starts; with no local
								// groups nothing is downloaded.
								if(!sqlStatus)
								{
									if(!mMygroup.isEmpty())
									{
										for (Group group : mMygroup) //写入全部 加false
										{
											GaldezaApplication.MGROUPS.put(group.getKeyId(),false);
										}
										NeedUpdateGroupDBManager.getManager().insertbyGroup(mMygroup);
										DownMygroup.getInstance_2().start2Download();
									}
								}
								else
								{	
									// Flag true: local groups are marked true, overwriting any
									// false entry set above for the same key, and the download
									// starts even with no groups.
									if(!mMygroup.isEmpty()) //写入全部 加true
									{
										for (Group group : mMygroup) 
										{
											GaldezaApplication.MGROUPS.put(group.getKeyId(),true);
										}
										
									}
									DownMygroup.getInstance_2().start2Download();
								}
						}
					}
				}
				// 各种接收过来的数据回调接口
				if (receiveMsgBody.getOper() == 1) {
					onReplyReceived(receiveMsgBody);
					F.e("=======================" + 1);
				}
				// Auth messages skip MessageReceivedHandler but still reach onMessageReceived.
				if (receiveMsgBody.getOper() == 0) {
					// 推送先入库、提醒（在登录回执之后处理，库已是当前用户的），再交给各监听者
					if (!CIMConstant.RequestKey.CLIENT_AUTH.equals(receiveMsgBody.getKey()))
						MessageReceivedHandler.getHandler(context).onMessageReceive(receiveMsgBody);
					onMessageReceived(receiveMsgBody);
					F.e("=======================" + 2);
				}
			}
			// 发送失败
			if (intent.getAction().equals("com.galdeza.cim.SENT_FAILED")) {
				onSentFailed((Exception) intent.getSerializableExtra("exception"),
						(MsgBody) intent.getSerializableExtra("msgBody"));
			}
			// 发送成功
			if (intent.getAction().equals("com.galdeza.cim.SENT_SUCCESS")) {
				onSentSucceed((MsgBody) intent.getSerializableExtra("msgBody"));
			}
			// 未知runtime error
			if (intent.getAction().equals("com.galdeza.cim.UNCAUGHT_EXCEPTION")) {
				onUncaughtException((Exception) intent
						.getSerializableExtra("exception"));
			}
			if (intent.getAction().equals("com.galdeza.cim.CONTACT_CHANGED")) {
				CIMConnectorManager.OnContactChanged();
			}
		}
	}

	/**
	 * Asks ActivityManager for the single topmost running task and reports background when that
	 * task's top activity belongs to another package; an empty task list also counts as
	 * background.
	 */
	protected boolean isInBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		final List<ActivityManager.RunningTaskInfo> tasks = am
				.getRunningTasks(1);
		if (tasks.size() > 0) {
			return !context.getPackageName().equals(
					tasks.get(0).topActivity.getPackageName());
		}
		return true;
	}

	@Override
	public abstract void onNetworkChanged(NetworkInfo arg0);

	@Override
	public abstract void onConnectionClosed();

	@Override
	public abstract void onConnectionFailed(Exception arg0);

	@Override
	public abstract void onConnectionSucceed();

	@Override
	public abstract void onMessageReceived(MsgBody arg0);

	@Override
	public abstract void onReplyReceived(MsgBody arg0);

	@Override
	public abstract void onSentFailed(Exception arg0, MsgBody arg1);

	@Override
	public abstract void onSentSucceed(MsgBody arg0);

	/**
	 * The only callback with a body: it ignores the error unless a subclass overrides it.
	 */
	@Override
	public void onUncaughtException(Throwable arg0) {
	}
}
