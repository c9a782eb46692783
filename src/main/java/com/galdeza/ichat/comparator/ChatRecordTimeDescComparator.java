/*
 * Orders messages newest first by comparing the second message's createTime with the first's.
 */
package com.galdeza.ichat.comparator;

import com.galdeza.ichat.bean.Message;

import java.util.Comparator;

public class ChatRecordTimeDescComparator implements Comparator<Message> {
	@Override
	public int compare(Message arg0, Message arg1) {
		return arg1.createTime.compareTo(arg0.createTime);
	}
}
