/*
 * Relays connection, network, message and send-result events from the CIM client to each listener
 * registered in CIMConnectorManager, updating local message records on the way. Send results are
 * matched by message id against the temp queue and then the direct, stranger and group message
 * tables. A reply marks the stored message "1" with the server date, and a failure marks it "-1".
 * A successful client-auth reply sets the shared user-auth flag, which must be true before later
 * replies or sends touch the databases.
 */
package com.galdeza.ichat.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.net.NetworkInfo;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.CIMEnventListenerReceiver;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.MessageTempDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.util.StringUtils;

public final class CustomCIMMessageReceiver extends CIMEnventListenerReceiver {
	@Override
	public void onConnectionClosed() {
	}

	@Override
	public void onConnectionFailed(Exception e) {
	}

	@Override
	public void onConnectionSucceed() {
		// The listener list is fetched again on each pass, so every registered listener at the
		// time of the loop is called, in list order.
		for (int i = 0; i < CIMConnectorManager.getCIMListeners().size(); i++) {
			CIMConnectorManager.getCIMListeners().get(i).onConnectionSucceed();
		}
	}

	@Override
	public void onNetworkChanged(NetworkInfo netinfo) {
		for (int i = 0; i < CIMConnectorManager.getCIMListeners().size(); i++) {
			CIMConnectorManager.getCIMListeners().get(i).onNetworkChanged(
				netinfo);
		}
	}

	@Override
	public void onMessageReceived(MsgBody message) {
		for (int i = 0; i < CIMConnectorManager.getCIMListeners().size(); i++) {
			// The timestamp is logged once per listener, not once per message, and nothing is
			// logged when no listener is registered.
			F.e("消息推送广播时间========================="+System.currentTimeMillis());
			CIMConnectorManager.getCIMListeners().get(i).onMessageReceived(
				message);
		}
	}

	@Override
	public void onSentSucceed(MsgBody sendedPacket) {
		// A message still held in the temp queue is only marked "1" here; it stays queued until
		// onReplyReceived deletes it.
		if (CIMConnectorManager.isUserAuth()) {
			if (MessageTempDBManager.getManager().queryBymid(
				sendedPacket.getMsgid()) != null) {
				MessageTempDBManager.getManager().updateStatus(
					sendedPacket.getMsgid(), "1");
				
			}
		}

		for (int i = 0; i < CIMConnectorManager.getCIMListeners().size(); i++) {
			CIMConnectorManager.getCIMListeners().get(i).onSentSucceed(
				sendedPacket);
		}
	}

	@Override
	public void onSentFailed(Exception exception, MsgBody sendedPacket) {
		// Failed MESSAGE_RECEIVED acknowledgements are dropped: no status change and no callbacks.
		if (!sendedPacket.getKey().equals(CIMConstant.RequestKey.MESSAGE_RECEIVED)) {
			
			if (StringUtils.isNotEmpty(sendedPacket.getMsgid())
					&& StringUtils.isNotEmpty(sendedPacket.getKey())
					&& sendedPacket.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND)) {
				
				// Tables are checked in the order direct, stranger, group, and only the first one
				// holding the msgid is marked "-1".
				if (MessageDBManager.getManager().queryMessageById(
						sendedPacket.getMsgid()) != null)
					MessageDBManager.getManager().updateStatus(
							sendedPacket.getMsgid(), "-1");
				else if (StrangerMessageDBManager.getManager()
						.queryMessageById(sendedPacket.getMsgid()) != null)
					StrangerMessageDBManager.getManager().updateStatus(
							sendedPacket.getMsgid(), "-1");
				else if (GroupMessageDBManager.getManager().queryMessageById(
						sendedPacket.getMsgid()) != null)
					GroupMessageDBManager.getManager().updateStatus(
							sendedPacket.getMsgid(), "-1");
			}
			
			OnMessageSendListener listener2 = CIMConnectorManager
					.getMessageSendListener().get(sendedPacket.getMsgid());
			if (listener2 == null) {
				CIMConnectorManager.getMessageSendListener().remove(
						sendedPacket.getMsgid());
			} else {
				listener2.onSentFailedbyr(exception, sendedPacket);
			}
			// Global listeners hear about the failure whether or not a per-message listener was
			// found.
			for (int i = 0; i < CIMConnectorManager.getCIMListeners().size(); i++) {
				CIMConnectorManager.getCIMListeners().get(i).onSentFailed(exception, sendedPacket);
			}
		}
		
	}

	@Override
	public void onReplyReceived(MsgBody replyPacket) {
		// These five keys are treated as replies to outgoing messages and go only to the
		// per-message listener; any other key reaches the global listeners instead.
		if (replyPacket.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND)
			|| replyPacket.getKey().equals(CIMConstant.RequestKey.WEALTH_EXCHANGE)
			|| replyPacket.getKey().equals(CIMConstant.RequestKey.SEND_GIFT)
			|| replyPacket.getKey().equals(CIMConstant.RequestKey.SEND_VIDEO_GIFT)
			|| replyPacket.getKey().equals(CIMConstant.RequestKey.SEND_NEWGIFT)) {
			// 更新消息成功
			if (CIMConnectorManager.isUserAuth()) {
				if (MessageTempDBManager.getManager().queryBymid(
					replyPacket.getMsgid()) != null) {
					// The shared sending flag is reset and the acknowledged entry deleted from the
					// temp queue before start2send is called.
					CIMMessageSendHandler.IsSending = false;
					MessageTempDBManager.getManager().deleteMessage(
						replyPacket.getMsgid());
					CIMMessageSendHandler.getInstance(context)
						.start2send();

				}
				// As in onSentFailed, the first table holding the msgid wins; it is stamped "1"
				// with the reply's date and the sent sound plays once.
				if (MessageDBManager.getManager().queryMessageById(
					replyPacket.getMsgid()) != null) {
					MessageDBManager.getManager().updateStatusAndDate(
						replyPacket.getMsgid(), "1",
						replyPacket.getDate());
					GlobalMediaPlayer.getPlayer().start(
						R.raw.sent_message);
				} else if (StrangerMessageDBManager.getManager()
					.queryMessageById(replyPacket.getMsgid()) != null) {
					StrangerMessageDBManager.getManager().updateStatusAndDate(
						replyPacket.getMsgid(), "1",
						replyPacket.getDate());
					GlobalMediaPlayer.getPlayer().start(R.raw.sent_message);
				} else if (GroupMessageDBManager.getManager()
					.queryMessageById(replyPacket.getMsgid()) != null) {
					GroupMessageDBManager.getManager().updateStatusAndDate(
						replyPacket.getMsgid(), "1",
						replyPacket.getDate());
					GlobalMediaPlayer.getPlayer().start(R.raw.sent_message);
				}
			}

			OnMessageSendListener listener = CIMConnectorManager
				.getMessageSendListener().get(replyPacket.getMsgid());
			// The listener is called but not removed from the map here.
			if (listener != null) {
				listener.onSentSucceedbyr(replyPacket);
			}
		} else {
			// Only a CLIENT_AUTH reply with code "200" sets the auth flag; this class never sets
			// it back to false.
			if (replyPacket.getKey().equals(CIMConstant.RequestKey.CLIENT_AUTH)
				&& replyPacket.getCode().equals("200"))
				CIMConnectorManager.setUserAuth(true);
			for (int i = 0; i < CIMConnectorManager.getCIMListeners().size(); i++) {
				CIMConnectorManager.getCIMListeners().get(i).onReplyReceived(
					replyPacket);
			}
		}
	}
	
	/**
	 * Scans the ActivityManager's running processes for one whose pid matches this process and
	 * returns its name, or null if none matches.
	 */
	String getCurProcessName(Context context) {
        
        int pid = android.os.Process.myPid();
        
        ActivityManager mActivityManager = (ActivityManager) context
                
                .getSystemService(Context.ACTIVITY_SERVICE);
        
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                
                .getRunningAppProcesses()) {
               
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
        }
        
        return null;
	}
}
