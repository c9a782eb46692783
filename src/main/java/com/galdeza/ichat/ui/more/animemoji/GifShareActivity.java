/*
 * Lets the user pick whom to share a GIF with and returns that choice to the caller. At first the
 * list shows recent contacts from FriendDBManager, newest first. Typing a search loads the friend
 * list once and shows matching friends through a second adapter. Clearing the text switches back
 * to recent contacts. A row tap returns a friend id, or an other id with an isGroup flag, using
 * result code 0. The back button returns RESULT_CANCELED with no data.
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
import com.galdeza.ichat.util.CharacterParser;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.GroupHead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * 选择分享的联系人(单聊/群聊)
 * 
 */
public class GifShareActivity extends CommonBaseActivity implements View.OnClickListener {
	private ListView lvContact;
	private ClearEditText etSearch;
	private TextView tvNotice;
	private ForwardContactAdapter adapter;
	private ForwardContactFriendAdapter friendAdapter;
	private CharacterParser characterParser = CharacterParser.getInstance();
	private RencentContactComparator comparator = new RencentContactComparator();
	/**
	 * The recent-contact adapter holds this same list object, so sorting it here changes what the
	 * adapter shows.
	 */
	private List<RencentContact> data = new ArrayList<RencentContact>();
	/**
	 * The friend adapter holds this list, and filterData refills it in place on each search.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	/**
	 * Every friend, loaded on the first non-empty search and kept for the rest of the activity.
	 */
	private List<Friend> allFriends = new ArrayList<Friend>();
	/** 标志是否是搜索好友 */
	private boolean isFriend = false;
	/** 标志本次操作中是否还需进行第一次好友查询 */
	private boolean isSearch = true;
	public static final String FORWARD_TYPE = "forward_type";
	public static final String FORWARD_CONTENT = "forward_content";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_share);
		initData();
	}

	private void initData() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("选择");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		lvContact = (ListView) findViewById(R.id.lv_gifcontact);
		etSearch = (ClearEditText) findViewById(R.id.et_gifsearch);
		tvNotice = (TextView) findViewById(R.id.tv_gifnotice);
		tvNotice.setText("最近联系人");
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed before filtering, so input of only spaces acts as empty and
				// restores the recent list.
				filterData(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		data.addAll(FriendDBManager.getManager().queryRencentContact2(true));
		Collections.sort(data, comparator);
		adapter = new ForwardContactAdapter(this, data);
		friendAdapter = new ForwardContactFriendAdapter(this, friends);
		lvContact.setAdapter(adapter);
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isFriend must match the adapter now on the list, because position indexes into
				// that adapter's data.
				if (isFriend) {
					Friend friend = friendAdapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("friendId", friend.keyId);
					setResult(0, intent);
					GifShareActivity.this.finish();
				} else {
					RencentContact item = adapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("otherId", item.getKeyId());
					// Type 2 marks a group conversation, and the caller gets it as isGroup.
					intent.putExtra("isGroup", item.getType() == 2);
					setResult(0, intent);
					GifShareActivity.this.finish();
				}
			}
		});
	}

	/**
	 * Filtering is case-insensitive: the filter is lowercased and compared with lowercased names.
	 * A friend matches if the name contains it or the name's getSelling result starts with it. For
	 * example, "li" matches a name containing "li". The remark is tried only when the name fails,
	 * so no friend is added twice.
	 */
	private void filterData(String filterStr) {
		String filterString = filterStr.toLowerCase();
		if (!TextUtils.isEmpty(filterString)) {
			friends.clear();
			// isSearch makes the database read happen only once per activity, so later searches
			// filter the cached allFriends.
			if (isSearch) {
				isSearch = false;
				allFriends.clear();
				allFriends.addAll(FriendDBManager.getManager().queryFriendList());
			}
			tvNotice.setText("联系人");
			isFriend = true;
			for (Friend con : allFriends) {
				String remark = con.getRemark();
				String name = con.getName();
				if (name.toLowerCase().indexOf(filterString) != -1
						|| characterParser.getSelling(name).startsWith(filterString.toString())) {
					friends.add(con);
				} else if (StringUtils.isNotEmpty(remark)
						&& (remark.toLowerCase().indexOf(filterString) != -1 || characterParser.getSelling(remark)
								.startsWith(filterString.toString()))) {
					friends.add(con);
				}
			}
			friendAdapter.notifyDataSetChanged();
			// The friend adapter is set on each keystroke so the list shows the filtered friends
			// in place of recent contacts.
			lvContact.setAdapter(friendAdapter);
		} else {
			// An empty filter leaves friends as it was, but the list shows only recent contacts.
			isFriend = false;
			tvNotice.setText("最近联系人");
			lvContact.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private class ForwardContactAdapter extends BaseAdapter {
		private Context context;
		private List<RencentContact> data;

		public ForwardContactAdapter(Context context, List<RencentContact> data) {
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_forward, parent, false);
				viewholder = new ViewHolder();
				viewholder.head = (HeadPictureView) convertView.findViewById(R.id.child_item_head);
				viewholder.groupHead = (GroupHead) convertView.findViewById(R.id.child_item_head_group);
				viewholder.tvName = (TextView) convertView.findViewById(R.id.username);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			RencentContact item = getItem(position);
			// Both head views are set each time because rows are recycled. Groups get a GroupHead
			// built from keyId and icon; others get a single avatar with a default image.
			if (item.getType() == 2) {
				viewholder.head.setVisibility(View.GONE);
				viewholder.groupHead.setVisibility(View.VISIBLE);
				viewholder.groupHead.load(item.getKeyId(), item.getIcon());
			} else {
				viewholder.head.setVisibility(View.VISIBLE);
				viewholder.groupHead.setVisibility(View.GONE);
				viewholder.head.load(Constant.BuildIconUrl.getIconUrl(item.getIcon()), R.drawable.default_avatar);
			}

			viewholder.tvName.setText(item.getName());
			return convertView;

		}

		class ViewHolder {
			HeadPictureView head;
			GroupHead groupHead;
			TextView tvName;
		}
	}

	private class ForwardContactFriendAdapter extends BaseAdapter {
		private Context context;
		private List<Friend> data;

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
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_forward, parent, false);
				viewholder = new ViewHolder();
				viewholder.head = (HeadPictureView) convertView.findViewById(R.id.child_item_head);
				viewholder.groupHead = (GroupHead) convertView.findViewById(R.id.child_item_head_group);
				viewholder.tvName = (TextView) convertView.findViewById(R.id.username);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			Friend item = getItem(position);
			// The shared layout holds a group head too, and friends always hide it.
			viewholder.head.setVisibility(View.VISIBLE);
			viewholder.groupHead.setVisibility(View.GONE);
			viewholder.head.load(Constant.BuildIconUrl.getIconUrl(item.getIcon()), R.drawable.default_avatar);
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
	 * 
	 * 联系人按照时间排序的比较器
	 * 
	 */
	class RencentContactComparator implements Comparator<RencentContact> {

		@Override
		public int compare(RencentContact o1, RencentContact o2) {
			// Orders by createTime descending, so 200 sorts before 100. Long.compare avoids the
			// overflow a subtraction of two longs could give.
			return Long.compare(o2.getCreateTime(), o1.getCreateTime());
		}

	}
}
