/*
 * Orders messages oldest first by the natural order of their creation times.
 */
package com.galdeza.ichat.comparator;

import com.galdeza.ichat.bean.base.BaseMessage;

import java.util.Comparator;

public class ChatRecordTimeAscComparator implements Comparator<BaseMessage> {
	@Override
	public int compare(BaseMessage arg0, BaseMessage arg1) {
		return arg0.getCreateTime().compareTo(arg1.getCreateTime());
	}
}
