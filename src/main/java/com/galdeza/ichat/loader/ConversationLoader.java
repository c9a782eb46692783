/*
 * Loads recent conversations, sorts them newest first and sums their unread counts. Both results
 * are returned in a SparseArray under keys 1 and 2.
 */
package com.galdeza.ichat.loader;

import android.content.Context;
import android.util.SparseArray;

import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.db.MessageDBManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 会话列表：MessageDBManager.getRecentMessage() 的好友、陌生人、群会话按最新消息时间倒序。
 * 结果 1 = 会话列表，2 = 未读总数（免打扰的群不计）。
 */
public class ConversationLoader extends BaseDataLoader<SparseArray<Object>> {

	public ConversationLoader(Context context) {
		super(context);
	}

	@Override
	public SparseArray<Object> loadInBackground() {
		List<HashMap<String, Object>> list = MessageDBManager.getManager().getRecentMessage();
		Collections.sort(list, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
				// Arguments are swapped for descending order: times 100 and 200 put the 200 entry
				// first.
				return Long.compare(timeOf(b), timeOf(a));
			}
		});
		int unread = 0;
		for (HashMap<String, Object> data : list) {
			Object source = data.get("SOURCE");
			// Only groups whose mute value is "1" are left out; friends and strangers always
			// count.
			if (!(source instanceof Group) || !"1".equals(((Group) source).getMute())) {
				unread += (Integer) data.get("COUNT");
			}
		}
		SparseArray<Object> result = new SparseArray<Object>();
		result.put(1, list);
		result.put(2, unread);
		return result;
	}

	private static long timeOf(HashMap<String, Object> data) {
		try {
			return Long.parseLong(((BaseMessage) data.get("message")).getCreateTime());
		} catch (Exception e) {
			return 0;
		}
	}
}
