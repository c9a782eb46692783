/*
 * Backs a group chat list with three row kinds: the user's own messages, other members' messages
 * and system notices. getItemViewType picks one per message from its type prefix and send flag,
 * and each kind is bound through its own view holder. Own and other rows hand rendering to custom
 * item views that report deletions back through onDelete, which removes the message from the
 * database and from the shared list. Notice rows build their text from the message content, offer
 * a cancel link that opens a member-removal screen, and delete the notice on a long press. Callers
 * refresh with notifyDataSetChanged(boolean) to switch nickname display and to pass the list to
 * voice auto-play.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.component.ChatListView;
import com.galdeza.ichat.component.GroupChatOtherItemView;
import com.galdeza.ichat.component.GroupChatSelfItemView;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.ui.contact.newgroup.GroupMembersDeleteListActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.util.VoiceAutoPlayListener;

import java.util.List;

public class GroupChatAdapter extends BaseAdapter implements ChatListView.OnMessageDeleteListenter, View.OnLongClickListener {
	/**
	 * These are the ListView view-type ids, so they must stay in the range 0 to getViewTypeCount()
	 * - 1.
	 */
	private final static int TYPE_SELF = 0;
	private final static int TYPE_OTHER = 1;
	private final static int TYPE_NOTICE = 2;
	/**
	 * Changed only by notifyDataSetChanged(boolean), and read in getOtherView to show or hide the
	 * sender nickname.
	 */
	private boolean isShowNickName = false;
	protected Context context;
	/**
	 * Holds the caller's list object without copying it, so the removal in onDelete also shrinks
	 * the caller's list.
	 */
	protected List<GroupChatBean> list;
	private GroupChatOtherItemView.OnUserHeadLongClickAtListener onUserHeadLongClickAtListener;
	private LayoutInflater inflater;

	public GroupChatAdapter(Context context, List<GroupChatBean> list, GroupChatOtherItemView.OnUserHeadLongClickAtListener listener) {
		this.context = context;
		this.list = list;
		this.onUserHeadLongClickAtListener = listener;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GroupChatBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	public int getItemViewType(int position){
		GroupChatBean message = getItem(position);
		// A message whose type starts with "300_" is a notice whatever its isSend value; otherwise
		// isSend chooses self or other.
		return isNoticeMsg(message) ? TYPE_NOTICE : ( message.isSend() ? TYPE_SELF : TYPE_OTHER );
	}
	
	
	private boolean isNoticeMsg(GroupChatBean message){
		// Requires a non-null message type.
		return message.getMsgType().startsWith("300_");
	}
	
	public int getViewTypeCount(){
		// Must equal the number of distinct values getItemViewType returns, so the ListView only
		// hands back a convertView inflated for the same type and the holder casts in the bind
		// methods hold.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case TYPE_SELF:
			convertView = getSelfView(position, convertView, parent);
			break;
		case TYPE_OTHER:
			convertView = getOtherView(position, convertView, parent);
			break;
		case TYPE_NOTICE:
			convertView = getNoticeView(position, convertView, parent);
			break;
		default:
			break;
		}
		
		return convertView;
		
	}

	private View getOtherView(int position, View convertView, ViewGroup parent) {
		OtherViewHolder otherViewHolder;
		// A null convertView means inflate a new row and keep its holder in the tag; a recycled
		// view already carries an OtherViewHolder because recycling is done per view type.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_group_record_other, null);
			otherViewHolder = new OtherViewHolder();

			otherViewHolder.tvDate = (TextView) convertView.findViewById(R.id.datetime);
			otherViewHolder.otherView = (GroupChatOtherItemView) convertView.findViewById(R.id.chat_other_view);
			otherViewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_member_nickname);

			convertView.setTag(otherViewHolder);
		} else {
			otherViewHolder = (OtherViewHolder) convertView.getTag();
		}

		GroupChatBean message = getItem(position);
		String friendId = message.getUserId();
		String icon = message.getIcon();

		// Remark wins over alias, and the text is cleared when both are empty so a recycled row
		// does not keep the previous sender's name.
		if (isShowNickName) {
			otherViewHolder.tvNickName.setVisibility(View.VISIBLE);
			if (StringUtils.isNotEmpty(message.getRemark())) {
				otherViewHolder.tvNickName.setText(message.getRemark());
			}else if(StringUtils.isNotEmpty(message.getAlias())){
				otherViewHolder.tvNickName.setText(message.getAlias());
			}else{
				otherViewHolder.tvNickName.setText("");
			}

		} else {
			otherViewHolder.tvNickName.setVisibility(View.GONE);
		}

		otherViewHolder.otherView.initMessage(message, friendId, icon, position, onUserHeadLongClickAtListener);
		// Registering this adapter lets the item view's delete action reach onDelete with the
		// row's position.
		otherViewHolder.otherView.setOnMessageDeleteListenter(this);
		setDateView(position, otherViewHolder.tvDate, message.getCreateTime());
		return convertView;
	}

	private View getSelfView(int position, View convertView, ViewGroup parent) {
		SelfViewHolder selfViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_group_record_self, null);
			selfViewHolder = new SelfViewHolder();

			selfViewHolder.tvDate = (TextView) convertView.findViewById(R.id.datetime);
			selfViewHolder.selfView = (GroupChatSelfItemView) convertView.findViewById(R.id.chat_self_view);
			convertView.setTag(selfViewHolder);
		} else {
			selfViewHolder = (SelfViewHolder) convertView.getTag();
		}

		GroupChatBean message = getItem(position);
		// The date view goes to the self item view as well, and setDateView then sets its
		// visibility and text.
		selfViewHolder.selfView.initMessage(message, selfViewHolder.tvDate, position);
		selfViewHolder.selfView.setOnMessageDeleteListenter(this);
		setDateView(position, selfViewHolder.tvDate, message.getCreateTime());
		return convertView;
	}
	
	private View getNoticeView(int position, View convertView, ViewGroup parent) {
		GroupChatBean groupMessage = getItem(position); 
		NoticeViewHolder noticeViewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_chat_group_record_notice, null);
			
			noticeViewHolder = new NoticeViewHolder();
			noticeViewHolder.tvNotice = (TextView) convertView.findViewById(R.id.tv_notice);
			noticeViewHolder.tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
			noticeViewHolder.tvgPageNotice = (TextView)convertView.findViewById(R.id.tv_notice_gpackage);
			noticeViewHolder.layoutNotice = convertView.findViewById(R.id.layout_notice);
			// This listener is attached once, at inflation, and shared by every notice row; it
			// finds its row through the position tag refreshed at the end of each bind.
			noticeViewHolder.layoutNotice.setOnLongClickListener(this);
			
			convertView.setTag(noticeViewHolder);
		}else{
			noticeViewHolder = (NoticeViewHolder) convertView.getTag();
		}
		
		// For 300_2 the content is a JSON array of objects with an alias field, and the aliases
		// are joined with 、 between an invitation prefix and a joined-the-group suffix, so aliases
		// A and B give 你邀请A、B加入群聊.
		if(groupMessage.getMsgType().equals("300_2")){
			// Each branch sets the visibility of all three text views because a recycled notice
			// row may still show the layout of another notice type.
			noticeViewHolder.tvNotice.setVisibility(View.VISIBLE);
			noticeViewHolder.tvgPageNotice.setVisibility(View.GONE);
			noticeViewHolder.tvCancel.setVisibility(View.VISIBLE);
			noticeViewHolder.tvCancel.setOnClickListener(getCancleClickListener());
			// The shared cancel listener reads this tag to find its message.
			noticeViewHolder.tvCancel.setTag(position);
			JSONArray jsonArray = JSONArray.parseArray(groupMessage.getContent());
			StringBuffer sb = new StringBuffer();
			sb.append("你邀请");
			for (int i = 0; i < jsonArray.size(); i++) {
				String name = jsonArray.getJSONObject(i).getString("alias");
				if (i != 0)
					sb.append("、");
				sb.append(name);
			}
			sb.append("加入群聊");
			noticeViewHolder.tvNotice.setText(sb.toString());
		}else if(groupMessage.getMsgType().equals("300_3")){
			noticeViewHolder.tvNotice.setVisibility(View.VISIBLE);
			noticeViewHolder.tvgPageNotice.setVisibility(View.GONE);
			noticeViewHolder.tvCancel.setVisibility(View.VISIBLE);
			noticeViewHolder.tvCancel.setOnClickListener(getCancleClickListener());
			noticeViewHolder.tvCancel.setTag(position);
			StringBuffer sb = new StringBuffer();
			JSONArray jsonArray = JSONArray.parseArray(groupMessage.getContent());
			for (int i = 0; i < jsonArray.size(); i++) {
				String name = jsonArray.getJSONObject(i).getString("alias");
				if (i != 0)
					sb.append("、");
				sb.append(name);
			}
			sb.append("通过扫描你分享的二维码加入群聊");
			noticeViewHolder.tvNotice.setText(sb.toString());
		}else if(groupMessage.getMsgType().equals("300_10")){
			noticeViewHolder.tvCancel.setVisibility(View.GONE);
			noticeViewHolder.tvNotice.setVisibility(View.GONE);
			noticeViewHolder.tvgPageNotice.setVisibility(View.VISIBLE);
			noticeViewHolder.tvgPageNotice.setText(groupMessage.getContent());
		}else{
			// Any other notice type shows its raw content in the main notice text.
			noticeViewHolder.tvCancel.setVisibility(View.GONE);
			noticeViewHolder.tvgPageNotice.setVisibility(View.GONE);
			noticeViewHolder.tvNotice.setVisibility(View.VISIBLE);
			noticeViewHolder.tvNotice.setText(groupMessage.getContent());
		}
		
		noticeViewHolder.layoutNotice.setTag(position);
		return convertView;
	}

	private void setDateView(int position, TextView tvDate, String createTime) {
		// Both this createTime and the previous message's must parse as a long, or
		// NumberFormatException is thrown.
		long timeMills = Long.parseLong(createTime);
		// The first row always shows its date. A later row hides it when the gap to the previous
		// message is at most ChatListViewAdapter.TIME_INTERVAL, so times t and t + TIME_INTERVAL
		// hide the header and t + TIME_INTERVAL + 1 shows it.
		if (position >= 1) {
			if (timeMills - Long.parseLong(list.get(position - 1).getCreateTime()) <= ChatListViewAdapter.TIME_INTERVAL) {
				tvDate.setVisibility(View.GONE);
			} else {
				tvDate.setVisibility(View.VISIBLE);
				tvDate.setText(DateUtil.getChatDate(timeMills));
			}
		} else {
			tvDate.setVisibility(View.VISIBLE);
			tvDate.setText(DateUtil.getChatDate(timeMills));
		}
	}

	@Override
	public void onDelete(int position) {
		// Deletes by key id in the database first, then removes the same object from the list. The
		// no-argument notifyDataSetChanged keeps isShowNickName unchanged and does not pass the
		// list to VoiceAutoPlayListener again.
		GroupChatBean msg = getItem(position);
		GroupMessageDBManager.getManager().deleteMessage(msg.getKeyId());
		list.remove(msg);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged(boolean isShowNickName) {
		// The flag is stored before the refresh so that the next getView pass sees it, and the
		// whole current list goes to VoiceAutoPlayListener on every call.
		this.isShowNickName = isShowNickName;
		VoiceAutoPlayListener.getInstance().addGroupMessage(list);
		super.notifyDataSetChanged();
	}
	
	private static class OtherViewHolder {
		TextView tvDate;

		GroupChatOtherItemView otherView;

		TextView tvNickName;
	}

	private static class SelfViewHolder {
		TextView tvDate;

		GroupChatSelfItemView selfView;
	}
	
	private static class NoticeViewHolder {
		View layoutNotice;
		TextView tvNotice;
		TextView tvgPageNotice;
		TextView tvCancel;
	}
	
	long lastTime;
	@Override
	public boolean onLongClick(View v) {
		try {
			int position = (Integer)v.getTag();
			onDelete(position);
		} catch (Exception e) {

		}
		return false;
	}
	
	/**
	 * Created lazily by getCancleClickListener and reused by every notice row.
	 */
	private View.OnClickListener cancleClickListener;

	/**
	 * 取消按钮的点击事件监听器
	 */
	private View.OnClickListener getCancleClickListener(){
		if(cancleClickListener == null){
			cancleClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The tag set during binding gives the position, and the member-removal
						// screen receives the notice's raw content and group id.
						int position = (Integer)v.getTag();
						GroupChatBean msg = getItem(position);
						Intent intent = new Intent(context , GroupMembersDeleteListActivity.class);
						intent.putExtra("deleteContent", msg.getContent());
						intent.putExtra("groupId", msg.getGroupId());
						context.startActivity(intent);
					} catch (Exception e) {
						
					}
				}
			};
		}
		
		return cancleClickListener;
	}

	
}
