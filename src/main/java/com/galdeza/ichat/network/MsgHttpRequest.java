/*
 * Checks the server-side status of one message held in the temporary store and settles it; the
 * request goes through executeBackground, so only successful answers come back. On success for the
 * status URL, if the temporary record still exists, a 200 code moves the stored content into the
 * message table, and any code deletes the temporary record. Failures leave the record in place.
 */
package com.galdeza.ichat.network;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.TempMessageDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MsgHttpRequest implements HttpAPIResponser {
	private String content;
	private String msgId;
	private HttpAPIRequester requester;
	HashMap<String, Object> apiParams = new HashMap<String, Object>();

	public MsgHttpRequest(String msgId, String content) {
		this.msgId = msgId;
		this.content = content;
		requester = HttpAPIRequester.getInstance();
		apiParams.put("keyId", msgId);
		apiParams.put("type", "0");
	}

	public void execute() {
		requester.executeBackground(null, null, URLConstant.QUERY_MSG_STATUS,
				this);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		if (URLConstant.QUERY_MSG_STATUS.equals(url)) {
			if (TempMessageDBManager.getManager().get(msgId) != null) {
				if ("200".equals(code)) {
					try {
						// The stored content is parsed as a Message here, not the server's answer;
						// a parse failure is printed and the temporary record is still deleted.
						Message msg = JSONObject.parseObject(content,
								Message.class);
						MessageDBManager.getManager().saveMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				TempMessageDBManager.getManager().delete(msgId);
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {

	}

	@Override
	public void onRequest(String url) {

	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

}
