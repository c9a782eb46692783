/*
 * Shows comments in a circle-message list. Each Comment's content is a JSON string that getView
 * parses with fastjson to read name and content, plus replyName for reply comments. The avatar URL
 * is built from the comment's userId, and the timestamp is formatted by AppTools.howTimeAgo. The
 * list is sorted once with PublishTimeAscComparator in the constructor; later changes to it are
 * not re-sorted by this adapter.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Comment;
import com.galdeza.ichat.comparator.PublishTimeAscComparator;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.util.AppTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息列表适配器
 */
public class CustomCommentListAdapter extends BaseAdapter {
	protected Context context;
	protected List<Comment> list;

	public CustomCommentListAdapter(Context c, List<Comment> l) {
		context = c;
		// A null list becomes an empty ArrayList, so getCount returns 0 instead of throwing.
		if (l == null) {
			list = new ArrayList<Comment>();
		} else {
			list = l;
		}
		// The list is sorted in place, so the caller's list object is reordered as well.
		Collections.sort(list, new PublishTimeAscComparator());  // 按发布时间升序
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Comment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment item = getItem(position);
		// The content is parsed on every bind, before the view is set up. Content that is not
		// valid JSON makes fastjson throw.
		JSONObject jsonObject = JSON.parseObject(item.content);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_circle_message, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.replyName = (TextView) convertView.findViewById(R.id.replyName);
			holder.icon = (WebImageView) convertView.findViewById(R.id.icon);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.load(
				Constant.BuildIconUrl.getUserIconUrlByUserId(item.userId),
				R.drawable.icon_normal);
		holder.name.setText(jsonObject.getString("name"));
		holder.content.setText(jsonObject.getString("content"));
		holder.time.setText(AppTools.howTimeAgo(context,
				Long.valueOf(item.timestamp)));
		// Type "1" marks a reply: the reply label and replyName are shown. Any other type, null
		// included, hides both, so a recycled row never keeps a previous reply's name.
		if ("1".equals(item.type)) {
			holder.reply.setVisibility(View.VISIBLE);
			holder.replyName.setVisibility(View.VISIBLE);
			holder.replyName.setText(jsonObject.getString("replyName"));
		} else {
			holder.reply.setVisibility(View.GONE);
			holder.replyName.setVisibility(View.GONE);
		}
		return convertView;

	}
	
	private static class ViewHolder {
		TextView name;
		TextView reply;
		TextView replyName;
		WebImageView icon;
		TextView content;
		TextView time;
	}
}
