/*
 * Stores a pushed article. fastjson binds the message content directly to an Article bean, which
 * is saved through ArticleDBManager. No broadcast is sent, so readers see the article on their
 * next query.
 */
package com.galdeza.ichat.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.bean.Article;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.ArticleDBManager;
import com.galdeza.ichat.util.MessageUtil;

public class Type800MessageHandler implements CustomMessageHandler {

	@Override
	public void handle(Context context, MsgBody msgBody) {

		Message message = MessageUtil.transform(msgBody);

		Article article = JSON.parseObject(message.getContent(), Article.class);

		ArticleDBManager.getManager().save(article);

	}

}
