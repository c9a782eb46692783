/*
 * Lets the user pick a recent contact, or a friend found by search, and opens that chat with the
 * face panel shown. One ListView switches between two adapters: the recent-contact adapter while
 * the search box is empty, and the friend adapter while it holds text. The isFriend flag follows
 * that switch, so the click handler knows which adapter's list a row position points into. Before
 * opening the chat, a selection saves the incoming face group id as an int preference and then
 * closes the picker.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Context;
import android.content.Intent;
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

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.RencentContact;
import com.galdeza.ichat.component.ClearEditText;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;
import com.galdeza.ichat.util.CharacterParser;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.GroupHead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmojiFowardActivity extends CommonBaseActivity implements
		View.OnClickListener {
	/**
	 * Recent contacts, sorted newest first; the recent-contact adapter keeps this same list
	 * instance, so rows reflect changes to it.
	 */
	private List<RencentContact> data = new ArrayList<RencentContact>();
	private ForwardContactAdapter adapter;
	private ForwardContactFriendAdapter friendAdapter;
	private ListView lvContact; // 联系人列表
	private ClearEditText etSearch; // 输入框
	private TextView tvNotice;// 列表最上方的notice
	/**
	 * Taken from the launching intent and parsed with Integer.parseInt on every selection, so it
	 * must hold a decimal int or the click throws NumberFormatException.
	 */
	private String faceGroupId;

	/**
	 * True only while the trimmed search text is non-empty; must change together with the adapter
	 * swap in filterData, or a click would index the wrong list.
	 */
	private boolean isFriend = false;// 默认是最近联系人
	/**
	 * 好友对象集合
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	/**
	 * 所有好友对象集合
	 */
	private List<Friend> allFriends = new ArrayList<Friend>();

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * 按创建时间倒序排序
	 */
	private RencentContactComparator comparator = new RencentContactComparator();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emoji_foward);
		initData();
	}

	private void initData() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("选择");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);

		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		lvContact = (ListView) findViewById(R.id.lv_facecontact);
		etSearch = (ClearEditText) findViewById(R.id.et_facesearch);
		tvNotice = (TextView) findViewById(R.id.tv_facenotice);
		tvNotice.setText("最近联系人");
		faceGroupId = getIntent().getStringExtra("faceGroupId");
		// 搜索框
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimming makes whitespace-only input count as empty, which brings back the
				// recent-contact list.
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

		// Sorts in place before the adapter is built, so the first layout already shows the newest
		// contacts at the top.
		Collections.sort(data, comparator);
		friends.addAll(FriendDBManager.getManager().queryFriendList());
		// Copies the full set so filtering can clear friends without losing any entries.
		allFriends.addAll(friends);

		adapter = new ForwardContactAdapter(this, data);
		friendAdapter = new ForwardContactFriendAdapter(this, friends);
		lvContact.setAdapter(adapter);
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is relative to whichever adapter is currently set, and isFriend
				// mirrors that choice.
				if (isFriend) {
					Friend friend = friendAdapter.getItem(position);
					Intent intent = new Intent(EmojiFowardActivity.this,
							FriendChatActivity.class);
					intent.putExtra("action_show_face_panel", true);
					intent.putExtra("othersId",
							friend.getKeyId());
					intent.putExtra(
							"othersName",
							friend.getRemark() == null ? friend.getName()
									: friend.getRemark());
					// Stores the face group that launched this picker under a fixed preference key
					// before the chat opens.
					PreferenceUtils.setPrefInt(
							EmojiFowardActivity.this,
							"face_last_selected_group_id",
							Integer.parseInt(faceGroupId));
					startActivity(intent);
					// Finishing removes the picker, so pressing back in the chat does not return
					// here.
					finish();
				} else {
					RencentContact item = adapter.getItem(position);
					// Type 2 is handled as a group and opens the group chat with group_id; every
					// other type opens a one-to-one chat.
					if (item.getType() == 2) {
						Intent intent = new Intent(EmojiFowardActivity.this,
								GroupChatActivity.class);
						intent.putExtra("action_show_face_panel",
								true);
						intent.putExtra("group_id",
								item.getKeyId());
						PreferenceUtils
								.setPrefInt(
										EmojiFowardActivity.this,
										"face_last_selected_group_id",
										Integer.parseInt(faceGroupId));
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(EmojiFowardActivity.this,
								FriendChatActivity.class);
						intent.putExtra("action_show_face_panel",
								true);
						intent.putExtra("othersId",
								item.getKeyId());
						intent.putExtra(
								"othersName",
								item.getRemark() == null ? item.getName()
										: item.getRemark());
						PreferenceUtils
								.setPrefInt(
										EmojiFowardActivity.this,
										"face_last_selected_group_id",
										Integer.parseInt(faceGroupId));
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Lowercasing makes the substring tests case-insensitive; getSelling output is compared as
		// returned, with startsWith.
		filterStr=filterStr.toLowerCase();
		if (!TextUtils.isEmpty(filterStr)) {
			tvNotice.setText("联系人");
			isFriend = true;
			friends.clear();
			for (Friend con : allFriends) {
				String remark = con.getRemark();
				String name = con.getName();
				// The name is tried first and the remark only when the name fails, so each friend
				// is added at most once. For example, "li" keeps a friend named "Lily", and keeps
				// a friend named "Tom" only if his remark contains "li" or its getSelling value
				// starts with "li".
				if (name.toLowerCase().indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					friends.add(con);
				} else if (StringUtils.isNotEmpty(remark)) {
					if (remark.toLowerCase().indexOf(filterStr) != -1|| characterParser
							.getSelling(remark).startsWith(filterStr.toString())) {
						friends.add(con);
					}
				}
			}
			friendAdapter.notifyDataSetChanged();
			// Setting the adapter again switches the visible list from recent contacts to the
			// filter result.
			lvContact.setAdapter(friendAdapter);
		} else {
			isFriend = false;
			tvNotice.setText("最近联系人");
			// The friends list keeps its last filter result, but it is not shown until the next
			// non-empty search refills it.
			lvContact.setAdapter(adapter);
		}
	}

	/**
	 * Lists recent contacts, which can be people or groups, using the same row layout as the
	 * friend adapter.
	 */
	private class ForwardContactAdapter extends BaseAdapter {
		private List<RencentContact> data;
		private Context context;

		public ForwardContactAdapter(Context context,
				List<RencentContact> data) {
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
			// Every row reports id 0; the click handler relies on the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Inflates a row only when no recycled view exists, and caches its child views in the
			// tag for reuse.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_chat_forward, parent, false);
				viewholder.head = (HeadPictureView) convertView
						.findViewById(R.id.child_item_head);
				viewholder.groupHead = (GroupHead) convertView
						.findViewById(R.id.child_item_head_group);
				viewholder.tvName = (TextView) convertView
						.findViewById(R.id.username);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			RencentContact item = getItem(position);
			// 头像
			if (item.getType() == 2) {
				viewholder.head.setVisibility(View.GONE);
				viewholder.groupHead.setVisibility(View.VISIBLE);
				viewholder.groupHead.load(item.getKeyId(), item.getIcon());
			} else {
				viewholder.head.setVisibility(View.VISIBLE);
				viewholder.groupHead.setVisibility(View.GONE);
				viewholder.head.load(
						Constant.BuildIconUrl.getIconUrl(item.getIcon()),
						R.drawable.default_avatar);
			}
			// 姓名
			viewholder.tvName.setText(item.getName());
			return convertView;
		}

		class ViewHolder {
			HeadPictureView head;
			GroupHead groupHead;
			TextView tvName;
		}
	}

	/**
	 * Lists friends; each row shows a single-person head.
	 */
	private class ForwardContactFriendAdapter extends BaseAdapter {
		private List<Friend> data;
		private Context context;

		public ForwardContactFriendAdapter(Context context, List<Friend> data) {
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_chat_forward, parent, false);
				viewholder.head = (HeadPictureView) convertView
						.findViewById(R.id.child_item_head);
				viewholder.groupHead = (GroupHead) convertView
						.findViewById(R.id.child_item_head_group);
				viewholder.tvName = (TextView) convertView
						.findViewById(R.id.username);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			Friend item = getItem(position);
			// 头像
			viewholder.head.setVisibility(View.VISIBLE);
			// The row layout also contains a group head, which is hidden here explicitly in case
			// the view was recycled.
			viewholder.groupHead.setVisibility(View.GONE);
			viewholder.head.load(
					Constant.BuildIconUrl.getIconUrl(item.getIcon()),
					R.drawable.default_avatar);
			// 姓名
			viewholder.tvName.setText(item.getName());
			return convertView;
		}

		class ViewHolder {
			HeadPictureView head;
			GroupHead groupHead;
			TextView tvName;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Sorts in descending createTime order. With o1 at 100 and o2 at 200, Long.compare(200, 100)
	 * returns 1, so o1 is placed after the newer o2. Long.compare avoids the overflow that
	 * subtracting two longs could cause.
	 */
	class RencentContactComparator implements Comparator<RencentContact> {
		@Override
		public int compare(RencentContact o1, RencentContact o2) {
			return Long.compare(o2.getCreateTime(), o1.getCreateTime());
		}
	}

}
