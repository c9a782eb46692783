/*
 * Binds conversation rows from maps with keys "SOURCE", "message" and "COUNT". Groups and other
 * sources differ in how head and name load. A group can add an "@me" prefix and suppress the
 * unread badge when muted. Rows are recycled through a ViewHolder, so each field is reset on every
 * bind.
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
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.component.EmoticonsTextView;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.GroupHead;

import java.util.HashMap;
import java.util.List;

/**
 * 会话列表：每行一个会话（SOURCE 为来源，message 为最新一条，COUNT 为未读数）。
 * 免打扰的群不显示未读数，群里有人 @ 我时内容前加提示。
 */
public class ConversationListViewAdapter extends BaseAdapter {

	protected Context context;
	protected List<HashMap<String, Object>> list;

	public ConversationListViewAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_conversation, null);
			holder = new ViewHolder();
			holder.head = (GroupHead) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.content = (EmoticonsTextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.count = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> data = getItem(position);
		MessageItemSource source = (MessageItemSource) data.get("SOURCE");
		BaseMessage message = (BaseMessage) data.get("message");
		// COUNT is unboxed, so each map must hold an Integer under that exact key.
		int count = (Integer) data.get("COUNT");
		boolean mute = false;
		String content = message.getContent();
		if (source instanceof Group) {
			Group group = (Group) source;
			// Group heads are loaded from the group id and icon. Other sources use an icon URL
			// with their own default resource.
			holder.head.load(group.getKeyId(), group.getIcon());
			// Falls back to getDefaultName when the group has no name.
			holder.name.setText(StringUtils.isNotEmpty(group.getName()) ? group.getName() : group.getDefaultName());
			// Only a mute value of exactly "1" counts as muted.
			mute = "1".equals(group.getMute());
			// Checks the group message database on every bind. When it reports an @ message,
			// "[有人@我]" is prefixed to the latest content.
			if (GroupMessageDBManager.getManager().isHasAtMessage(group.getKeyId())) {
				content = "[有人@我]" + content;
			}
		} else {
			holder.head.load(Constant.BuildIconUrl.getIconUrl(source.getWebIcon()), source.getDefaultIconRID());
			// Friends show their nickname. Any other non-group source shows getName.
			holder.name.setText(source instanceof Friend ? ((Friend) source).getNickName() : source.getName());
		}
		holder.content.setText(content);
		try {
			// A createTime that is missing or not numeric leaves the time blank instead of failing
			// the row.
			holder.time.setText(DateUtil.getConversationDate(Long.parseLong(message.getCreateTime())));
		} catch (Exception e) {
			holder.time.setText("");
		}
		if (count > 0 && !mute) {
			holder.count.setVisibility(View.VISIBLE);
			// The count is capped for display: 150 shows "99+" and 99 shows "99". A muted group
			// hides the badge even when the count is above zero.
			holder.count.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			holder.count.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		GroupHead head;
		TextView name;
		EmoticonsTextView content;
		TextView time;
		TextView count;
	}
}
