/*
 * Shows one row per recent stranger conversation, reading each row from a map with fixed string
 * keys that whoever fills the list must use. The row shows an avatar from "icon" with a default
 * placeholder, the "name", the last message's text and conversation date, and an unread badge from
 * "COUNT".
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.util.DateUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 陌生人会话列表。每行一个 map（StrangerDBManager.getRecentMessage）：
 * "message" 最近一条消息（内容已转成文字），"COUNT" 未读数，"icon"、"name"、"userId"。
 */
public class StrangerConversationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list;

	public StrangerConversationAdapter(Context context, List<HashMap<String, Object>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_stranger_conversation, null);
			holder = new ViewHolder();
			holder.head = (WebImageView) convertView.findViewById(R.id.headImageView);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = getItem(position);
		// getUserIconUrl hands the key to getIconUrl. That keeps full http/https URLs and null or
		// empty keys as given, and otherwise prefixes SERVER_URL + "/oss/".
		holder.head.load(Constant.BuildIconUrl.getUserIconUrl((String) item.get("icon")), R.drawable.default_avatar);
		holder.name.setText((String) item.get("name"));

		// With no "message" entry, content and time are cleared so a recycled row doesn't show
		// another conversation's text.
		StrangerMessage msg = (StrangerMessage) item.get("message");
		if (msg != null) {
			holder.content.setText(msg.content);
			// createTime must be a numeric string; parseLong throws on anything else.
			holder.time.setText(DateUtil.getConversationDate(Long.parseLong(msg.createTime)));
		} else {
			holder.content.setText("");
			holder.time.setText("");
		}

		Object count = item.get("COUNT");
		// When present, COUNT must be an Integer. A missing value or zero hides the badge, while 3
		// shows "3".
		if (count != null && ((Integer) count) > 0) {
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(String.valueOf(count));
		} else {
			holder.count.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		WebImageView head;
		TextView name;
		TextView content;
		TextView time;
		TextView count;
	}
}
