/*
 * Shows read-only team messages, one row per message with head, title, content and date.
 * Message.type picks the team name and icon through GaldezaTeamMsg. A content that parses as a
 * JSON object with both "title" and "content" overrides the title and body. Any other content is
 * shown raw.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.GaldezaTeamMsg;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.util.DateUtil;

import java.util.List;

/**
 * 团队消息（只读）：每条一行，内容是带 title、content 的 JSON 时分开显示，否则显示原文。
 */
public class GaldezaTeamAdapter extends BaseAdapter {

	protected Context context;
	protected List<Message> list;

	public GaldezaTeamAdapter(Context context, List<Message> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_team, null);
			holder = new ViewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.datetime);
			holder.head = (ImageView) convertView.findViewById(R.id.others_headImageView);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.others_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = getItem(position);
		// The type selects the default icon and the default title used when the content is not
		// structured.
		GaldezaTeamMsg team = new GaldezaTeamMsg(message.type);
		holder.head.setImageResource(team.getDefaultIconRID());
		String title = team.getName();
		String content = message.content;
		// For example, {"title":"A","content":"B"} shows title A and body B. "hello" fails to
		// parse, the exception is swallowed, and the team name with "hello" is shown.
		try {
			JSONObject json = JSONObject.parseObject(message.content);
			// Both keys are required. A JSON object with only one of them is shown as raw text.
			if (json.containsKey("title") && json.containsKey("content")) {
				title = json.getString("title");
				content = json.getString("content");
			}
		} catch (Exception e) {
		}
		holder.tvTitle.setText(title);
		holder.tvContent.setText(content);
		// The date is shown on every row, unlike the chat list, which hides close timestamps.
		holder.tvDate.setText(DateUtil.getChatDate(Long.parseLong(message.createTime)));
		return convertView;
	}

	private static class ViewHolder {
		TextView tvDate;
		ImageView head;
		TextView tvTitle;
		TextView tvContent;
	}
}
