/*
 * Defines the string-valued fields shared by message records: key id, user, content, type, message
 * type, status and creation time, plus a sent flag. It extends Serializable so implementations can
 * be passed as serialized objects.
 */
package com.galdeza.ichat.bean.base;

import java.io.Serializable;

public interface BaseMessage extends Serializable{
	String getKeyId();

	void setKeyId(String keyid);

	String getUserId();

	void setUserId(String user_id);

	String getContent();

	void setContent(String content);

	String getType();

	void setType(String type);

	String getMsgType();

	void setMsgType(String msg_type);

	String getStatus();

	void setStatus(String status);

	String getCreateTime();

	void setCreateTime(String createtime);

	public boolean isSend();

	public void setIsSend(boolean isSend);
	
}
