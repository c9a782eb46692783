/*
 * Stores a pushed comment. The content JSON is bound to a Comment bean and passed to
 * ArticleDBManager.addComent. No broadcast is sent, so comment lists refresh only when they query
 * again.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.bean.Comment;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.ArticleDBManager;
import com.galdeza.ichat.util.MessageUtil;

public class Type801MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {

		Message message = MessageUtil.transform(msgBody);

		Comment comment = JSON.parseObject(message.getContent(), Comment.class);

		ArticleDBManager.getManager().addComent(comment);

	}

}
