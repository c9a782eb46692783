/*
 * Serializable comment record with public string fields only; nothing here parses its JSON content
 * or its timestamp.
 */
package com.galdeza.ichat.bean;

import java.io.Serializable;

/**
 * 动态的一条评论；content 是 JSON（name、content，回复时还有 replyName）
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	public String keyId;
	public String articleId;
	public String userId;
	public String account;
	public String content;
	/**
	 * "1" 表示回复
	 */
	public String type;
	public String timestamp;
}
