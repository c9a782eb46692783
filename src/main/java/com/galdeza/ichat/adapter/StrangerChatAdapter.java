/*
 * Backs the chat history with one stranger, inflating one of two row layouts depending on whether
 * the user sent the message, and binding it through the matching item view. Each row decides
 * whether to show a timestamp by comparing its createTime with the previous message's. As the
 * delete listener of every item view, the adapter removes a message from the local database and
 * then from the list, and redraws.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.component.ChatListView;
import com.galdeza.ichat.component.StrangerChatOtherItemView;
import com.galdeza.ichat.component.StrangerChatSelfItemView;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.util.DateUtil;

import java.util.List;

/**
 * 陌生人聊天记录：自己发的和对方发的两种行，长按删除的消息从本地库和列表中去掉。
 */
public class StrangerChatAdapter extends BaseAdapter implements ChatListView.OnMessageDeleteListenter {
	/**
	 * Adapter view types must run from 0 to getViewTypeCount() minus one, so these two ids stay 0
	 * and 1 while the count stays 2.
	 */
	private final static int TYPE_SELF = 0;
	private final static int TYPE_OTHER = 1;
	private List<StrangerMessage> list;
	private String strangerId;
	private String icon;
	private LayoutInflater inflater;

	public StrangerChatAdapter(Context context, List<StrangerMessage> list, String strangerId, String icon) {
		this.list = list;
		this.strangerId = strangerId;
		this.icon = icon;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public StrangerMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isSend() ? TYPE_SELF : TYPE_OTHER;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StrangerMessage message = getItem(position);
		ViewHolder holder;
		// With two view types, a recycled convertView always comes from the same layout as this
		// row, so the itemView casts below match.
		boolean self = getItemViewType(position) == TYPE_SELF;
		if (convertView == null) {
			convertView = inflater.inflate(self ? R.layout.item_chat_stranger_self : R.layout.item_chat_stranger_other, null);
			holder = new ViewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.datetime);
			holder.itemView = convertView.findViewById(self ? R.id.chat_self_view : R.id.chat_other_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (self) {
			StrangerChatSelfItemView selfView = (StrangerChatSelfItemView) holder.itemView;
			selfView.initMessage(message, holder.tvDate, position);
			selfView.setOnMessageDeleteListenter(this);
		} else {
			StrangerChatOtherItemView otherView = (StrangerChatOtherItemView) holder.itemView;
			otherView.initMessage(message, strangerId, icon, position);
			otherView.setOnMessageDeleteListenter(this);
		}
		// Runs on every bind because a reused row's date view may be hidden or may still show
		// another message's time.
		setDateView(position, holder.tvDate, message.getCreateTime());
		return convertView;
	}

	/**
	 * 第一条，或与上一条相隔超过 ChatListViewAdapter.TIME_INTERVAL 时显示时间
	 */
	private void setDateView(int position, TextView tvDate, String createTime) {
		long timeMills = Long.parseLong(createTime);
		// For example, if the previous createTime is 1000 and this one is 1000 + TIME_INTERVAL,
		// the gap equals the interval and the date is hidden; one more unit shows it. Both values
		// must be numeric strings, or parseLong throws.
		if (position >= 1 && timeMills - Long.parseLong(list.get(position - 1).getCreateTime()) <= ChatListViewAdapter.TIME_INTERVAL) {
			tvDate.setVisibility(View.GONE);
		} else {
			tvDate.setVisibility(View.VISIBLE);
			tvDate.setText(DateUtil.getChatDate(timeMills));
		}
	}

	@Override
	public void onDelete(int position) {
		StrangerMessage msg = getItem(position);
		// The database row is deleted by keyId before the list entry is removed, and the entry is
		// removed as an object, not by index.
		StrangerMessageDBManager.getManager().deleteMessage(msg.getKeyId());
		list.remove(msg);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView tvDate;
		View itemView;
	}
}
