/*
 * Lets the user pick a recent contact or a friend and forward one message to them. The caller
 * passes the message content and type through the FORWARD_CONTENT and FORWARD_TYPE extras, and the
 * activity closes at once if either is empty. One ListView shows either the recent-contact list,
 * newest first, or a friend list filtered by the search box; the isFriend flag records which
 * adapter is attached so that a tapped position is resolved against the right list. A tap opens
 * ConfirmDialog, and confirming calls forwardForGroup or forwardForFriend, which save the message
 * locally, send it, post a chat-changed event and finish.
 */
package com.galdeza.ichat.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.RencentContact;
import com.galdeza.ichat.bean.event.FriendChatEvent;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.ClearEditText;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.CharacterParser;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.GroupHead;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ForwardActivity extends CommonBaseActivity implements View.OnClickListener{
	/**
	 * Intent extra keys a caller sets; both values must be non-empty or onCreate finishes without
	 * showing anything.
	 */
	public final static String FORWARD_CONTENT="forward_content";
	public final static String FORWARD_TYPE="forward_type";
	private TextView tvTitle;
	private ListView lvContact;
	private TextView tvNotice;
	
	private ForwardContactAdapter adapter;
	
	private CharacterParser characterParser = CharacterParser.getInstance();
	private RencentContactComparator comparator = new RencentContactComparator();
	private String content;
	private String msgType;
	
	/**
	 * Recent contacts, sorted once in initViews and backing adapter.
	 */
	private List<RencentContact> data = new ArrayList<RencentContact>();
	/**
	 * Filtered friends backing friendAdapter; filterData rebuilds this same list object in place
	 * from allFriends, so the adapter sees the new contents.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	/**
	 * Unfiltered friend list, the source every search filters from.
	 */
	private List<Friend> allFriends = new ArrayList<Friend>();
	private ForwardContactFriendAdapter friendAdapter;
	private ClearEditText etSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_forward);
		content = getIntent().getStringExtra(FORWARD_CONTENT);
		msgType = getIntent().getStringExtra(FORWARD_TYPE);
		
		if(StringUtils.isEmpty(content) || StringUtils.isEmpty(msgType)){
			finish();
			return;
		}
		initViews();
	}
	
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("选择");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		lvContact = (ListView) findViewById(R.id.lv_contact);
		tvNotice = (TextView) findViewById(R.id.tv_notice);
		tvNotice.setText("最近联系人");
		
		etSearch = (ClearEditText) findViewById(R.id.et_search);
		// Each edit re-filters with the trimmed text, so whitespace-only input counts as empty and
		// brings back the recent contacts.
		etSearch.addTextChangedListener(new TextWatcher() {
        
             @Override
             public void onTextChanged(CharSequence s, int start, int before,
                           int count) {
                    filterData(s.toString().trim());
               }
               
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count,
                           int after) {
                     
               }
               
             @Override
             public void afterTextChanged(Editable s) {
                     
               }
           });
		data.addAll(FriendDBManager.getManager().queryRencentContact2(true));
		// Sorted newest first by RencentContactComparator.
		Collections.sort(data, comparator);
		friends.addAll(FriendDBManager.getManager().queryFriendList());
		// Copied into allFriends before any filtering, so the full list survives friends being
		// cleared.
		allFriends.addAll(friends);
		adapter = new ForwardContactAdapter(this, data);
		friendAdapter = new ForwardContactFriendAdapter(this, friends);
		// The dialog is created before the item listener is attached, since every tap calls
		// dialog.show.
		dialog = new ConfirmDialog(this);
		lvContact.setAdapter(adapter);
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// isFriend tells which adapter the list currently shows; reading the other adapter
				// would map the position to the wrong contact or past its end. Recent contacts of
				// type 2 open the dialog in group mode, and friends never do.
				if (isFriend) {
					Friend friend = friendAdapter.getItem(position);
					dialog.show(friend.getKeyId(),friend.getName(),friend.getIcon(),false);
				}else {
					RencentContact item = adapter.getItem(position);
					dialog.show(item.getKeyId(),item.getName(),item.getIcon(),item.getType()==2?true:false);
				}
			}
		});
	}
	
	/**
	 * True while a non-empty search is showing friendAdapter; only filterData sets it.
	 */
	private boolean isFriend = false;
	
	/**
	 * Builds a group message with a fresh upper-cased UUID and the current time, stores it
	 * locally, then sends it with the gId field added; the local copy is saved before the send is
	 * attempted.
	 */
	private void forwardForGroup(String groupId){
		GroupMessage msg = new GroupMessage(StringUtils.getUUID().toUpperCase(), groupId, true, msgType, "-1", String.valueOf(System.currentTimeMillis()),content);
		msg.setType("3");
		// For type 6 the JSON is rewritten: isPlayed is dropped and, when type and value are both
		// present, value is redrawn, type 1 getting 1 to 6 (nextInt(6)+1) and type 2 getting 1 to
		// 3; other types keep their value. Only the message copy changes, and the content field
		// stays as received.
		if(msgType.equals("6")){
			JSONObject json = JSONObject.parseObject(content);
			if(json.containsKey("isPlayed")){
				json.remove("isPlayed");
			}
			if(json.containsKey("type") && json.containsKey("value")){
				int type = json.getIntValue("type");
				if(type == 1){
					json.put("value", new Random().nextInt(6) + 1);
				}else if(type == 2){
					json.put("value", new Random().nextInt(3) + 1);
				}
			}
			msg.setContent(json.toJSONString());
		}
		GroupMessageDBManager.getManager().saveMessage(msg);
		// 发送
		MsgBody msgBody = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, msg);
		// Voice, image, file and video content are marked with forward=true; other content types
		// are sent without it.
		if (msgBody.getConTy().equals(CIMConstant.MsgContentType.VOICE) || msgBody.getConTy().equals(CIMConstant.MsgContentType.IMAGE) || msgBody.getConTy().equals(CIMConstant.MsgContentType.FILE) || msgBody.getConTy().equals(CIMConstant.MsgContentType.VIDEO) || msgBody.getConTy().equals(CIMConstant.MsgContentType.VIDEO_BIG)){
			msgBody.put("forward", true);
		}
		msgBody.put("gId",groupId);
		CIMMessageSendHandler.getInstance(ForwardActivity.this).sendMessage(msgBody);
		// Tells listeners that this group's messages changed, then closes the activity.
		GroupChatEvent event = new GroupChatEvent(groupId);
		event.setGroupMessageChanged(true);
		EventBus.getDefault().post(event );
		finish();
	}
	
	/**
	 * Same steps as forwardForGroup for a single friend: new upper-cased UUID, current time and
	 * the same type-6 rewriting, with type 0 and status -1 set on the Message before it is saved
	 * and sent.
	 */
	private void forwardForFriend(String friendId) {
		Message msg = new Message();
		msg.keyId = StringUtils.getUUID().toUpperCase();
		msg.content = content;
		msg.userId = friendId;
		msg.msgType = msgType;
		if(msgType.equals("6")){
			JSONObject json = JSONObject.parseObject(content);
			if(json.containsKey("isPlayed")){
				json.remove("isPlayed");
			}
			if(json.containsKey("type") && json.containsKey("value")){
				int type = json.getIntValue("type");
				if(type == 1){
					json.put("value", new Random().nextInt(6) + 1);
				}else if(type == 2){
					json.put("value", new Random().nextInt(3) + 1);
				}
			}
			msg.content = json.toJSONString();
		}
		msg.type = "0";
		msg.setIsSend(true);
		msg.createTime = String.valueOf(System.currentTimeMillis());
		msg.status = "-1";// 消息发送中
		MessageDBManager.getManager().saveMessage(msg);
		// 发送
		MsgBody msgBody = MessageUtil
				.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, msg);
		// Here the forward flag goes in through setData with a new map holding only that entry,
		// whereas the group path adds the key with put.
		if (msgBody.getConTy().equals(CIMConstant.MsgContentType.VOICE) || msgBody.getConTy().equals(CIMConstant.MsgContentType.IMAGE) || msgBody.getConTy().equals(CIMConstant.MsgContentType.FILE) || msgBody.getConTy().equals(CIMConstant.MsgContentType.VIDEO) || msgBody.getConTy().equals(CIMConstant.MsgContentType.VIDEO_BIG)) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("forward", true);
			msgBody.setData(map);
		}
		CIMMessageSendHandler.getInstance(ForwardActivity.this).sendMessage(msgBody);
		FriendChatEvent event = new FriendChatEvent(friendId);
		event.setFriendMessageChanged(true);
		EventBus.getDefault().post(event);
		finish();
	}
	
	/**
	 * Orders by createTime descending: times 200 and 100 sort as 200, 100. Equal times compare as
	 * 0, and Collections.sort is stable, so such contacts keep their query order.
	 */
	class RencentContactComparator implements Comparator<RencentContact> {
		public int compare(RencentContact o1, RencentContact o2) {
			return o2.getCreateTime() < o1.getCreateTime() ? -1 : (o2.getCreateTime() > o1.getCreateTime() ? 1 : 0);
		}
	}
	
	/**
	 * A friend matches when the lowercased name contains the query or getSelling(name) starts with
	 * it; the remark is tested the same way only when the name failed and the remark is not empty,
	 * so each friend is added at most once.
	 */
	private void filterData(String filterStr){
		String str = filterStr.toLowerCase();
		if(!TextUtils.isEmpty(str)){
			tvNotice.setText("联系人");
			isFriend = true;
			friends.clear();
			for (Friend con : allFriends) {
				String remark = con.getRemark();
				String name = con.getName();
				if (name.toLowerCase().indexOf(str) != -1 || characterParser.getSelling(name).startsWith(str.toString())) {
					friends.add(con);
				} else if (StringUtils.isNotEmpty(remark)  && (remark.toLowerCase().indexOf(str) != -1 || characterParser.getSelling(remark).startsWith(str.toString()))) {
					friends.add(con);
				}
			}
			// The friend adapter is attached again on every search, not only notified, because the
			// recent-contact adapter may be the one on the list.
			friendAdapter.notifyDataSetChanged();
			lvContact.setAdapter(friendAdapter);
		}else{
			// An empty query switches back to recent contacts; friends keeps the last filtered
			// result until the next search rebuilds it.
			isFriend = false;
			tvNotice.setText("最近联系人");
			lvContact.setAdapter(adapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			// Reports RESULT_CANCELED to a caller that started this activity for a result.
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}
	}
	
	private class ForwardContactAdapter extends BaseAdapter{
		private Context context;
		private List<RencentContact> data;
		
		public ForwardContactAdapter(Context context, List<RencentContact> data){
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public RencentContact getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return data.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Rows are inflated once and then reused through the ViewHolder kept in the tag, so
			// view lookups by id happen only for new rows.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_forward, parent, false);
				viewholder = new ViewHolder();
				viewholder.head = (HeadPictureView) convertView.findViewById(R.id.child_item_head);
				viewholder.groupHead = (GroupHead) convertView.findViewById(R.id.child_item_head_group);
				viewholder.tvName = (TextView) convertView.findViewById(R.id.username);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			RencentContact item = getItem(position);
			// Both avatar views are set on every bind because a recycled row may have shown the
			// other kind; type 2 rows load the group head from keyId and icon, other rows the
			// personal avatar URL with a default image.
			if(item.getType() == 2){
				viewholder.head.setVisibility(View.GONE);
				viewholder.groupHead.setVisibility(View.VISIBLE);
				viewholder.groupHead.load(item.getKeyId(), item.getIcon());
			}else{
				viewholder.head.setVisibility(View.VISIBLE);
				viewholder.groupHead.setVisibility(View.GONE);
				viewholder.head.load(Constant.BuildIconUrl.getIconUrl(item.getIcon()), R.drawable.default_avatar);
			}
			viewholder.tvName.setText(item.getName());
			return convertView;
		}
		
		class ViewHolder{
			HeadPictureView head;
			GroupHead groupHead;
			TextView tvName;
		}
		
	}
	
	
	private ConfirmDialog dialog;
	/**
	 * Confirmation popup: show stores the chosen keyId and isGroup, and the right button reads
	 * them to pick forwardForGroup or forwardForFriend. The left button only dismisses.
	 */
	private class ConfirmDialog extends Dialog{
		
		private HeadPictureView head;
		private GroupHead groupHead;
		private TextView tvName;
		private boolean isGroup;
		private String keyId;		

		public ConfirmDialog(Context context) {
			super(context, R.style.custom_dialog);
			setContentView(R.layout.dialog_chat_forward_confirm);
			
			head = (HeadPictureView) findViewById(R.id.child_item_head);
			groupHead = (GroupHead) findViewById(R.id.child_item_head_group);
			tvName = (TextView) findViewById(R.id.username);
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialogLeftBtn:
						dismiss();
						break;
					case R.id.dialogRightBtn:
						// The dialog is dismissed before forwarding, and forwarding then finishes
						// the activity.
						dismiss();
						if(isGroup){
							forwardForGroup(keyId);
						}else {
							forwardForFriend(keyId);
						}
						break;
					default:
						break;
					}
				}
			};
			
			findViewById(R.id.dialogLeftBtn).setOnClickListener(listener );
			findViewById(R.id.dialogRightBtn).setOnClickListener(listener );
		}
		
		/**
		 * Must be used instead of the plain show so that keyId and isGroup are set before the
		 * confirm button can be pressed; group mode loads GroupHead, otherwise the icon URL goes
		 * into the personal avatar.
		 */
		public void show(String keyId,String name,String icon,boolean isGroup){
			this.keyId = keyId;
			this.isGroup = isGroup;
			
			if(isGroup){
				head.setVisibility(View.GONE);
				groupHead.setVisibility(View.VISIBLE);
				groupHead.load(keyId, icon);
			}else{
				head.setVisibility(View.VISIBLE);
				groupHead.setVisibility(View.GONE);
				head.load(Constant.BuildIconUrl.getIconUrl(icon), R.drawable.default_avatar);
			}
			tvName.setText(name);
			
			super.show();
		}
		
		
	}
	
	/**
	 * Friend-list adapter; it reuses the recent-contact row layout, so each bind hides the group
	 * head and shows only the personal avatar.
	 */
	private class ForwardContactFriendAdapter extends BaseAdapter{
		private Context context;
		private List<Friend> data;
		
		public ForwardContactFriendAdapter(Context context, List<Friend> data){
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Friend getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return data.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_forward, parent, false);
				viewholder = new ViewHolder();
				viewholder.head = (HeadPictureView) convertView.findViewById(R.id.child_item_head);
				viewholder.groupHead = (GroupHead) convertView.findViewById(R.id.child_item_head_group);
				viewholder.tvName = (TextView) convertView.findViewById(R.id.username);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			Friend item = getItem(position);
			viewholder.head.setVisibility(View.VISIBLE);
			viewholder.groupHead.setVisibility(View.GONE);
			viewholder.head.load(Constant.BuildIconUrl.getIconUrl(item.getIcon()), R.drawable.default_avatar);
			viewholder.tvName.setText(item.getName());
			return convertView;
		}
		
		class ViewHolder{
			HeadPictureView head;
			GroupHead groupHead;
			TextView tvName;
		}
		
	}

}
