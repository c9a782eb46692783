/*
 * Converts between MsgBody, the network message form, and the app's message beans. Five methods
 * turn a received MsgBody into a notice, chat, group, circle-notice or stranger message, each
 * starting with status "0". transformMessage goes the other way and builds a MsgBody for an
 * outgoing message.
 */
package com.galdeza.ichat.util;

import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.Notice;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleNotice;

public class MessageUtil {
	
	public static Notice transformNotice(MsgBody msgBody){
		Notice m = new Notice();
		// Only the notice keeps both the sender and the receiver ids; the other incoming
		// conversions keep just the sender, as userId.
		m.keyId = msgBody.getMsgid();
		m.senderId = msgBody.getSen();
		m.receiverId = msgBody.getRec();
		m.type = msgBody.getType();
		m.msgType = msgBody.getConTy();
		m.content = msgBody.getMsg();
		m.status = "0";
		m.createTime = msgBody.getDate();
		return m;
	}
	
	public static Message transform(MsgBody msgBody){
		Message m = new Message();
		m.key = msgBody.getKey();
		m.keyId = msgBody.getMsgid();
		m.userId = msgBody.getSen();
		// Marks the message as received rather than sent.
		m.setIsSend(false);
		m.type = msgBody.getType();
		m.msgType = msgBody.getConTy();
		m.content = msgBody.getMsg();
		m.status = "0";
		m.createTime = msgBody.getDate();
		return m;
	}
	
	public static GroupMessage transToGroupMessage(String groupId,MsgBody msgBody) {
		// The group id comes from the caller, not from the MsgBody.
		GroupMessage message = new GroupMessage(msgBody.getMsgid(),groupId,false,msgBody.getConTy(),"0",msgBody.getDate(),msgBody.getMsg());
		message.setUserId(msgBody.getSen());
		return message;
	}
	
	public static CircleNotice transformCircleNotice(MsgBody msgBody){
		CircleNotice c = new CircleNotice();
		c.key = msgBody.getKey();
		c.keyId = msgBody.getMsgid();
		c.userId = msgBody.getSen();
		c.type = msgBody.getType();
		c.msgType = msgBody.getConTy();
		c.content = msgBody.getMsg();
		c.status = "0";
		c.createTime = msgBody.getDate();
		return c;
	}
	
	public static MsgBody transformMessage(String key,BaseMessage msg){
		MsgBody m = new MsgBody();
		m.setKey(key);
		m.setMsgid(msg.getKeyId());
		// The sender is the current user's keyId, so a logged-in user must be set; the bean's
		// userId becomes the receiver.
		m.setSen(GaldezaApplication.getInstance().getCurrentUser().keyId);
		m.setRec(msg.getUserId());
		m.setType(msg.getType());
		m.setConTy(msg.getMsgType());
		m.setMsg(msg.getContent());
		m.setDate(msg.getCreateTime());
		return m;
	}

	public static StrangerMessage transfromMessagebody(MsgBody message) {
		// Unlike transform, this method copies no key onto the stranger message.
		StrangerMessage smsg=new StrangerMessage();
		smsg.keyId = message.getMsgid();
		smsg.userId = message.getSen();
		smsg.setIsSend(false);
		smsg.type = message.getType();
		smsg.msgType = message.getConTy();
		smsg.content = message.getMsg();
		smsg.status = "0";
		smsg.createTime = message.getDate();
		return smsg;
	}
	
}
