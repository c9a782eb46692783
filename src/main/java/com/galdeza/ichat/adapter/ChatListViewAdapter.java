/*
 * Binds a conversation's messages to two row layouts chosen by Message.isSend. Each row's item
 * view receives the message and its position and reports long-press deletes back through onDelete,
 * which removes the message from the database and the list. The time header of a row depends on
 * the previous list entry, so the list is expected in time order. Every refresh also passes the
 * whole list to VoiceAutoPlayListener.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.component.ChatListView;
import com.galdeza.ichat.component.MyChatItemView;
import com.galdeza.ichat.component.OthersChatItemView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.VoiceAutoPlayListener;

import java.util.List;

/**
 * 好友聊天记录：自己发的和对方发的两种行。相隔不超过 TIME_INTERVAL 的消息不重复显示时间；
 * 长按删除的消息从本地库和列表中去掉。
 */
public class ChatListViewAdapter extends BaseAdapter implements ChatListView.OnMessageDeleteListenter {
	/** 两条消息相隔超过这个毫秒数才再显示时间 */
	public static long TIME_INTERVAL = 5 * 60 * 1000;
	/**
	 * View type values must stay below getViewTypeCount (2), so the ListView only recycles a row
	 * into the same layout. The casts in getView rely on this.
	 */
	private final static int TYPE_SELF = 0;
	private final static int TYPE_OTHER = 1;
	protected Context context;
	protected List<Message> list;
	private String othersId;
	private LayoutInflater inflater;

	public ChatListViewAdapter(Context context, List<Message> list, String othersId) {
		this.context = context;
		this.list = list;
		this.othersId = othersId;
		inflater = LayoutInflater.from(context);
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
	public int getItemViewType(int position) {
		return getItem(position).isSend() ? TYPE_SELF : TYPE_OTHER;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = getItem(position);
		ViewHolder holder;
		boolean self = getItemViewType(position) == TYPE_SELF;
		if (convertView == null) {
			convertView = inflater.inflate(self ? R.layout.item_chat_self : R.layout.item_chat_other, null);
			holder = new ViewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.datetime);
			// The item view id differs per layout. The cast below matches the layout chosen by the
			// same self flag.
			holder.itemView = convertView.findViewById(self ? R.id.chat_self_view : R.id.chat_other_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (self) {
			MyChatItemView selfView = (MyChatItemView) holder.itemView;
			// The sent-message view also receives the date TextView. The received-message view
			// gets the current user and the friend instead.
			selfView.initMessage(message, holder.tvDate, position);
			selfView.setOnMessageDeleteListenter(this);
		} else {
			// The friend is queried from the database on every bind of a received message.
			Friend others = FriendDBManager.getManager().queryFriendByUserId(othersId);
			OthersChatItemView otherView = (OthersChatItemView) holder.itemView;
			otherView.initMessage(message, UserDBManager.getManager().getCurrentUser(), others, position);
			otherView.setOnMessageDeleteListenter(this);
		}
		// Runs after initMessage and sets visibility in both branches, so it has the last word on
		// the date view.
		setDateView(position, holder.tvDate, message.getCreateTime());
		return convertView;
	}

	/**
	 * 第一条，或与上一条相隔超过 TIME_INTERVAL 时显示时间
	 */
	private void setDateView(int position, TextView tvDate, String createTime) {
		// createTime is parsed as epoch milliseconds. For example, a gap of 240000 ms (4 min) is
		// within 300000 ms and hides the header, while 360000 ms shows it. A gap of exactly 5
		// minutes hides it.
		long timeMills = Long.parseLong(createTime);
		if (position >= 1 && timeMills - Long.parseLong(list.get(position - 1).getCreateTime()) <= TIME_INTERVAL) {
			tvDate.setVisibility(View.GONE);
		} else {
			tvDate.setVisibility(View.VISIBLE);
			tvDate.setText(DateUtil.getChatDate(timeMills));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Every refresh, including the one after a delete, hands the current list to the auto-play
		// listener before the views are redrawn.
		VoiceAutoPlayListener.getInstance().addMessage(list);
		super.notifyDataSetChanged();
	}

	@Override
	public void onDelete(int position) {
		// The message is looked up by position before removal, because the database delete needs
		// its keyId. list.remove(Object) then drops the first equal element.
		Message msg = getItem(position);
		MessageDBManager.getManager().deleteMessage(msg.getKeyId());
		list.remove(msg);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView tvDate;
		View itemView;
	}
}
