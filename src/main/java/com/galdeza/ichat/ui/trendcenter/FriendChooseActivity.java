/*
 * Lets the current user pick one partner from a server-supplied friend list, with a letter strip
 * on the right for jumping through it. On create it fires one request; onSuccess fills the shared
 * mFriends list, which the inner FriendAdapter reads directly, and a notice dialog appears when
 * nothing comes back. A tap either hands the chosen Friend back to the caller or, when opened with
 * the "frominvite" flag, opens that friend's detail screen. A failed request shows a toast and
 * closes the screen two seconds later.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CreateGroupAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.MyLetterView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FriendChooseActivity extends CommonBaseActivity
		implements AdapterView.OnItemClickListener, HttpAPIResponser, View.OnClickListener,
		CustomDialog.OnOperationListener {

	HttpAPIRequester mRequester;

	private ListView list_friends;
	private FriendAdapter friendsAdapter;
	private ArrayList<Friend> mFriends = new ArrayList<Friend>();
	private MyLetterView right_letter;
	private TextView dialog;
	private CreateGroupComparator pinyinComparator;
	
	private CustomDialog customDialog;
	
	/**
	 * Read from the "frominvite" intent extra; it decides whether a row tap returns a result or
	 * opens a detail screen.
	 */
	private boolean mFrominvite = false;
	
	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_choose);
		mFrominvite = getIntent().getBooleanExtra("frominvite", false);
		mRequester = HttpAPIRequester.getInstance();
		pinyinComparator = new CreateGroupComparator();
		mFriends.clear();
		// The adapter holds the same list object as mFriends, so later clear/addAll calls on
		// mFriends show up after notifyDataSetChanged.
		friendsAdapter = new FriendAdapter(this, mFriends);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.TITLE_TEXT);

		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setButtonsText("确定","");
		customDialog.setOperationListener(this);
		// Only one dialog button is shown; onLeftClick finishes the activity and onRightClick does
		// nothing.
		customDialog.hideLeftButton();
		
		title.setText("伙伴选择");
		
		list_friends = (ListView) findViewById(R.id.list_friends);
		list_friends.setAdapter(friendsAdapter);
		list_friends.setOnItemClickListener(this);
	}

	private void initData() {
		showProgressDialog("加载中...");
		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
		// This activity is passed as the responder, so the parameters come back through
		// getRequestParams (the apiParams map filled just above), and the reply is parsed as an
		// ArrayList of Friend.
		mRequester.execute(null, new TypeReference<ArrayList<Friend>>() {}.getType(), URLConstant.PARTNERS_QUERYFITUSER, this);

		initRightLetterView();
	}

	private void initRightLetterView() {
		right_letter = (MyLetterView) this.findViewById(R.id.right_letter);
		dialog = (TextView) this.findViewById(R.id.dialog);
		right_letter.setTextView(dialog);
		right_letter
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int index, long arg3) {
		// The row index is used directly as a list index, which holds because the list view has no
		// header rows.
		Friend friend = mFriends.get(index);
		if (!mFrominvite) {
			Intent data = new Intent();
			data.putExtra("friend", friend);
			// Result code 3 with the Friend under "friend" is what the calling screen receives;
			// the activity closes right after.
			setResult(3, data);
			finish();
		}else{
			this.intent = new Intent(this, UserDetailActivity.class);
			this.intent.putExtra("friendId", friend.keyId);
			// The invite path keeps this screen open, so the user comes back to the list after
			// viewing the detail.
			startActivity(this.intent);
		}
	}

	@Override
	public void onSuccess(Object result, List<?> resultList, Page page,
			String code, String method) {
		// The progress dialog is hidden for every reply, even ones for other methods or other
		// codes.
		hideProgressDialog();
		if (method.equals(URLConstant.PARTNERS_QUERYFITUSER)) {
			// Replies with any code other than "200" leave the list as it was and show nothing.
			if (code.equals("200")){
				ArrayList<Friend> f = (ArrayList<Friend>) resultList;
				if (null != f) {
					mFriends.clear();
					mFriends.addAll(f);
					friendsAdapter.notifyDataSetChanged();
					
					// A non-null but empty list and a null list both end in the same notice
					// dialog.
					if (mFriends.isEmpty()) {
						customDialog.setMessage("暂无符合要求的好友...");
						customDialog.show();
					}
				}else {
					customDialog.setMessage("暂无符合要求的好友...");
					customDialog.show();
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String method) {
		showToask("网络连接失败,请检查网络");
		hideProgressDialog();
		// Finishing is delayed rather than immediate so the toast stays visible before the screen
		// closes.
		doFinish();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String method) {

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
	
	private void doFinish(){
		// The runnable waits 2000 ms on the main-thread handler before finish().
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}

	private class LetterListViewListener implements
			MyLetterView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// The arrow entry has no matching section, so it is handled on its own as a jump to
			// the first row.
			if (s.equals("↑")) {
				list_friends.setSelection(0);
				return;
			}
			int position = friendsAdapter.getPositionForSection(s.charAt(0));
			// -1 means no friend's sort letters start with the touched letter; the list then stays
			// where it is.
			if (position != -1) {
				list_friends.setSelection(position);
			}

		}
	}

	/*
	 * 排序
	 */
	public class CreateGroupComparator implements Comparator<CreateGroupAdapter.CreateGroupFriend> {

	    /**
	     * "@" sorts before everything and "#" after everything; other values compare as strings.
	     * For example, "@" against "B" gives -1, "#" against "B" gives 1, and "A" against "C"
	     * gives a negative value from compareTo.
	     */
	    @Override
	    public int compare(CreateGroupAdapter.CreateGroupFriend o1, CreateGroupAdapter.CreateGroupFriend o2) {
	        if (o1.friend.getSortLetters().equals("@")
	                || o2.friend.getSortLetters().equals("#")) {
	            return -1;
	        } else if (o1.friend.getSortLetters().equals("#")
	                || o2.friend.getSortLetters().equals("@")) {
	            return 1;
	        } else {
	            return o1.friend.getSortLetters().compareTo(o2.friend.getSortLetters());
	        }
	    }

	}
	
	
	class FriendAdapter extends BaseAdapter implements SectionIndexer {
		private Context context;
		private LayoutInflater inflater;
		private List<Friend> data;

		public FriendAdapter(Context context, List<Friend> data) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);

		}

		public void remove(CreateGroupAdapter.CreateGroupFriend friend) {
			data.remove(friend);
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.data.size();
		}

		public Friend getItem(int paramInt) {
			return this.data.get(paramInt);
		}

		public long getItemId(int paramInt) {
			return paramInt;
		}

		/**
		 * A fresh row view is inflated on every call; the passed-in view is not reused.
		 */
		public View getView(int index, View contentView, ViewGroup paramViewGroup) {

			Friend target = getItem(index);
			ViewHolder viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_contact_friend, null);
			viewHolder.alpha = (TextView) contentView.findViewById(R.id.alpha);
			viewHolder.username = (TextView) contentView
					.findViewById(R.id.username);
			viewHolder.icon = (HeadPictureView) contentView
					.findViewById(R.id.child_item_head);
			viewHolder.checkbox = (CheckBox) contentView
					.findViewById(R.id.checkbox);
			contentView.setTag(viewHolder);

			viewHolder.icon.load(
					Constant.BuildIconUrl.getIconUrl(target.getWebIcon()),
					target.getDefaultIconRID());

			viewHolder.username.setText(target.getName());
			viewHolder.checkbox.setVisibility(View.GONE);
			viewHolder.username.setTextColor(Color.BLACK);

			// The letter header shows only on the first row of each letter. With sort letters "a",
			// "ab", "b": row 0 has section 'A' and getPositionForSection('A') is 0, so "A" shows;
			// row 1 also maps to 0, so its header is hidden; row 2 shows "B". Rows with the same
			// letter share one header only when they are next to each other.
			int section = getSectionForPosition(index);
			if (index == getPositionForSection(section)) {
				viewHolder.alpha.setVisibility(View.VISIBLE);
				viewHolder.alpha.setText(target.getSortLetters().toUpperCase()
						.substring(0, 1));
			} else {
				viewHolder.alpha.setVisibility(View.GONE);
			}
			return contentView;
		}

		@Override
		public int getSectionForPosition(int position) {
			// The section is the upper-case first char of the sort letters, taken as an int; the
			// sort letters must not be empty.
			return (data.get(position)).getSortLetters().toUpperCase().charAt(0);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public int getPositionForSection(int section) {
			// A linear scan that returns the first index whose upper-cased first char equals the
			// section, or -1 if none matches.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = (data.get(i)).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		public void updateListView(List<Friend> list) {
			// After this the adapter stops sharing mFriends, which onSuccess and onItemClick keep
			// using.
			this.data = list;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView username;
			HeadPictureView icon;
			TextView alpha;
			CheckBox checkbox;
		}

	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		
	}

}
