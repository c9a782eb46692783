/*
 * Sends acknowledgements to the server over the CIM connection: one per received message whose
 * type needs it, and one carrying the current user's latest stored user and group message times.
 * Both build a MsgBody and pass it to the connector manager's basesend; nothing is returned or
 * retried here.
 */
package com.galdeza.ichat.network;

import android.content.Context;

import com.galdeza.ichat.bean.MessageMaxTimeBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.MessageMaxTimeDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.util.LogUtils;
import com.galdeza.ichat.util.StringUtils;

import java.util.HashMap;

public class MessageReceiptHandler {
	static HashMap<String, Object> apiParams = new HashMap<String, Object>();

	/**
	 * 回执消息
	 * 
	 * @param context
	 * @param message
	 *            消息实体
	 */
	public static void handleReceipt(Context context, MsgBody message) {
		// Empty types and types starting with 9 or 8 get no receipt; e.g. "801" is skipped while
		// "101" is acknowledged. The receipt echoes the message id and type.
		if (!isNotNeedReceipt(message.getType())) {
			MsgBody recMsg = new MsgBody();
			recMsg.setKey(CIMConstant.RequestKey.MESSAGE_RECEIVED);
			recMsg.setMsgid(message.getMsgid());
			recMsg.setType(message.getType());
			CIMConnectorManager.getManager(context).basesend(recMsg);
			LogUtils.d("消息回执：" + message.toString());
		}

	}

	/**
	 * 发送消息最大时间回执
	 * @param context
	 */
	public static void handleReceipt2(Context context) {
		User user = UserDBManager.getManager().getCurrentUser();
		MessageMaxTimeBean m = null;
		// Without a current user that has a keyId, m stays null and no receipt is sent.
		if(user != null && user.getKeyId() != null){
			m = MessageMaxTimeDBManager.getManager().queryValue(user.getKeyId());
		}
		if (m != null) {
			MsgBody recMsg = new MsgBody();
			recMsg.setKey("17");
			recMsg.setSen(user.getKeyId());
			// A time that was never stored is sent as "0".
			if(m.getUserMaxTime() != null){
				recMsg.put("userMaxTime",m.getUserMaxTime());
			}else{
				recMsg.put("userMaxTime","0");
			}
			if(m.getGroupMaxTime() != null){
				recMsg.put("groupMaxTime",m.getGroupMaxTime());
			}else{
				recMsg.put("groupMaxTime","0");
			}
			CIMConnectorManager.getManager(context).basesend(recMsg);
			F.e("消息回执：" + recMsg.toString());
		}

	}

	/**
	 * 是否不需要消息回执。
	 * 
	 * @param type 消息类型
	 * @return 不需要回执返回true，否则返回false
	 */
	private static boolean isNotNeedReceipt(String type) {
		return StringUtils.isEmpty(type) || type.startsWith("9")
				|| type.startsWith("8");
	}

}
