/*
 * Lets the user pick friends from the local friend database and returns their ids to the caller.
 * loadFriends wraps each stored Friend, sorts the entries by sort letter and refreshes the
 * adapter. Item taps toggle a friend's selection and keep selectedFriends in step with it. When at
 * least one friend is selected, the done button returns the chosen ids with result code 10086, and
 * it closes the screen in either case. The side letter bar jumps the list to the first friend
 * under the touched letter.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CreateGroupAdapter;
import com.galdeza.ichat.adapter.CreateGroupAdapter.CreateGroupFriend;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.MyLetterView;
import com.galdeza.ichat.component.MyLetterView.OnTouchingLetterChangedListener;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader.OnUploadCallBack;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.CharacterParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackFriendChooseActivity extends CommonBaseActivity implements
		HttpAPIResponser, View.OnClickListener, OnItemClickListener,
		OnUploadCallBack {

	private CreateGroupAdapter friendsAdapter;

	private MyLetterView right_letter;
	private TextView dialog;

	private ListView list_friends;

	private CharacterParser characterParser;
	private CreateGroupComparator pinyinComparator;

	private Button btnBack;
	private Button btnSubmit;

	private HttpAPIRequester requester;

	/**
	 * friends backs the list adapter; selectedFriends holds references to the same entry objects,
	 * so removing an entry by object works.
	 */
	private ArrayList<CreateGroupFriend> friends = new ArrayList<CreateGroupFriend>();
	private ArrayList<CreateGroupFriend> selectedFriends = new ArrayList<CreateGroupFriend>();

	HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Filled from the launching intent before initViews hands it to the adapter.
	 */
	ArrayList<String> mIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_friend_choose);
		ArrayList<String> newids = getIntent().getStringArrayListExtra("newids");
		// If the "newids" extra is missing, mIds stays empty.
		if (newids != null) {
			mIds.clear();
			mIds.addAll(newids);
		}
		requester = HttpAPIRequester.getInstance();
		// initViews must run before loadFriends, because loadFriends sorts with pinyinComparator
		// and notifies friendsAdapter, and both are created in initViews.
		initViews();
		initRightLetterView();
		loadFriends();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText("完成");
		btnSubmit.setOnClickListener(this);
		btnSubmit.setBackgroundResource(R.drawable.top_button_right_selector);
		CharSequence title = getString(R.string.create_group);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(title);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new CreateGroupComparator();

		list_friends = (ListView) findViewById(R.id.list_friends);
		// The adapter receives the friends list that loadFriends later refills in place.
		friendsAdapter = new CreateGroupAdapter(this, friends, mIds);
		list_friends.setAdapter(friendsAdapter);
		list_friends.setOnItemClickListener(this);
	}

	private void initRightLetterView() {
		right_letter = (MyLetterView) findViewById(R.id.right_letter);
		dialog = (TextView) findViewById(R.id.dialog);
		right_letter.setTextView(dialog);
		right_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	public void loadFriends() {
		// Cleared first so a repeat call does not duplicate rows; selectedFriends is not cleared
		// here.
		friends.clear();
		List<Friend> friends_all_local = FriendDBManager.getManager()
				.queryFriendList();
		for (Friend f : friends_all_local) {
			CreateGroupFriend gf = new CreateGroupFriend();
			gf.friend = f;
			friends.add(gf);
		}
		// Sorting before notifying keeps the rows grouped by letter, which the side bar's section
		// lookup depends on.
		Collections.sort(friends, pinyinComparator);
		friendsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// With nothing selected, no result is set, so the caller gets the default
			// RESULT_CANCELED.
			if (!selectedFriends.isEmpty()) {
				Intent intents = new Intent();
				Bundle bundle = new Bundle();
				ArrayList<String> ids = new ArrayList<String>();
				for (int i = 0; i < selectedFriends.size(); i++) {
					ids.add(selectedFriends.get(i).friend.getId());
				}
				bundle.putStringArrayList("ids", ids);
				intents.putExtras(bundle);
				// The caller must check for result code 10086 and read the "ids" string list from
				// the extras.
				setResult(10086, intents);
				
			}
			
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) {
		// Whether to add or remove is decided from the selection state before setSelected is
		// called on the entry, so selectedFriends and the flag must change together.
		if (friends.get(i).isSelected()) {
			selectedFriends.remove(friends.get(i));
		} else {
			selectedFriends.add(friends.get(i));
		}
		friends.get(i).setSelected();
		friendsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(Object obj, List<?> data, Page page, String method,
			String time) {
	}

	/**
	 * Orders entries by sort letter, with "@" first and "#" last, and other letters compared as
	 * strings, so "A" sorts before "B". Equal letters return 0, and because Collections.sort is
	 * stable, friends under the same letter keep their database order.
	 */
	public class CreateGroupComparator implements Comparator<CreateGroupFriend> {

		@Override
		public int compare(CreateGroupFriend lhs, CreateGroupFriend rhs) {
			if (lhs.friend.getSortLetters().equals(
					rhs.friend.getSortLetters())) {
				return 0;
			} else if (lhs.friend.getSortLetters().equals("@")
					|| rhs.friend.getSortLetters().equals("#")) {
				return -1;
			} else if (lhs.friend.getSortLetters().equals("#")
					|| rhs.friend.getSortLetters().equals("@")) {
				return 1;
			} else {
				return lhs.friend.getSortLetters().compareTo(
						rhs.friend.getSortLetters());
			}
		}

	}

	@Override
	public void onFailed(Exception e, String method) {
		// Only a toast is shown and a log line printed; the screen stays open.
		showToask("添加失败！");
		F.out("==================>onFailed");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return params;
	}

	@Override
	public void onRequest(String method) {
		showToask("添加中，请稍等...");
	}

	class GridAdp extends BaseAdapter {

		ArrayList<CreateGroupFriend> mSelectedFriends;

		public GridAdp(ArrayList<CreateGroupFriend> selectedFriends) {
			this.mSelectedFriends = selectedFriends;

		}

		/**
		 * One slot for the current user plus up to eight friends: 0 selected gives 1, 5 gives 6,
		 * and 8 or more gives 9.
		 */
		@Override
		public int getCount() {
			if (mSelectedFriends != null) {
				if (mSelectedFriends.size() < 8) {
					return mSelectedFriends.size() + 1;
				} else {
					return 9;
				}
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on every call; convertView is not reused.
			convertView = getLayoutInflater().inflate(R.layout.grid_img, null);
			HeadPictureView head = (HeadPictureView) convertView
					.findViewById(R.id.imageView1);
			if (mSelectedFriends != null) {
				// Position 0 shows the current user's own head, and position n shows the selected
				// friend at index n-1.
				if (position != 0) {
					String iconUrl = mSelectedFriends.get(position - 1).friend
							.getWebIcon();
					head.load(Constant.BuildIconUrl.getIconUrl(iconUrl),
							mSelectedFriends.get(position - 1).friend
									.getDefaultIconRID());
				} else {
					head.load(UserDBManager.getManager().getCurrentUser().icon,
							UserDBManager.getManager().getCurrentUser()
									.getDefaultIconRID());
				}
			} else {
				head.load(UserDBManager.getManager().getCurrentUser().icon,
						UserDBManager.getManager().getCurrentUser()
								.getDefaultIconRID());
			}
			return convertView;
		}

	}

	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// The arrow entry scrolls to the top. Any other entry uses its first character to find
			// where its section starts, and a result of -1 (no friend under that letter) leaves
			// the list where it is.
			if (s.equals("↑")) {
				list_friends.setSelection(0);
			} else {
				int position = friendsAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					list_friends.setSelection(position);
				}
			}
		}

	}

	@Override
	public void failed(Exception e, String key) {
	}

	@Override
	public void complete(String key, File file) {
	}
}
