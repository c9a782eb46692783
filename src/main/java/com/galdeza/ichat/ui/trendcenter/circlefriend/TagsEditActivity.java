/*
 * Contact chooser for a tag: lists every friend sorted for the letter index, with a horizontal
 * strip of chosen friends as the list header, then sends the chosen ids to the save or edit tag
 * screen. Its static fields are shared with other screens: ids carries a preselection from
 * callers, mActivity lets SaveTagsActivity close this screen, and friendIds names the friend that
 * mHandler adds to or removes from choosedList. onResume resets all choices and reapplies them
 * from ids each time it runs. The confirm button joins choosedList ids and routes by the
 * isFromEdit extra.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.comparator.ContactFriendsComparator;
import com.galdeza.ichat.component.MyLetterView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.horizontalview.AdapterView;
import com.galdeza.ichat.horizontalview.HListView;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.ScrollableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择分组Activity
 *
 */
public class TagsEditActivity extends CommonBaseActivity implements View.OnClickListener{
	
	private Button rightBtn;
	private CircleTagContactAdapter friendsAdapter;
	private CircleFriendChoosedAdapter choosedAdapter;
	/**
	 * Full contact list behind the main adapter; each friend's select flag marks whether it is
	 * chosen.
	 */
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	
	private MyLetterView right_letter;
	private ContactFriendsComparator pinyinComparator;
	private ScrollableListView list_friends;
	private TextView dialog;
	
	/**
	 * Backs the chosen strip; it must stay in step with the select flags in friends.
	 */
	private List<Friend> choosedList = new ArrayList<Friend>();
	/**
	 * Preselected ids, set by the caller before starting this screen and read in onResume.
	 */
	public static String ids;
	public static Activity mActivity;
	
	/**
	 * Id handed to mHandler; it must be set before sending message 0 or 1.
	 */
	public static String friendIds = "";
	//标记从保存标签界面来 或者是特殊标签的编辑页面来
	private boolean isFromEdit;
	
	//头部水平滚动的listview
	private HListView hListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tags_edit);
		// Set before initViews so SaveTagsActivity can finish this screen later.
		mActivity = this;
		initViews();
	}
	
	
	/**
	 * 初始化界面
	 */
	public void initViews(){
		pinyinComparator = new ContactFriendsComparator();
		TextView titleView = ((TextView) findViewById(R.id.TITLE_TEXT));
		titleView.setText("选择联系人");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setText("确定");
		rightBtn.setTextSize(12);
		rightBtn.setLayoutParams(new LinearLayout.LayoutParams(100, 60));
		rightBtn.setBackgroundResource(R.drawable.btngreen_shape_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		right_letter = (MyLetterView) findViewById(R.id.right_letter);
    	dialog = (TextView) findViewById(R.id.dialog);
    	right_letter.setTextView(dialog);
    	right_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
    	// initListView must run first because loadFriends notifies friendsAdapter, which is
    	// created there.
    	initListView();
    	loadFriends();
	}
	
	public void loadFriends(){
    	friends.clear();
		friends.addAll(FriendDBManager.getManager().queryFriendList());
    	// Sorting keeps list positions in line with the letter index used by
    	// LetterListViewListener.
    	Collections.sort(friends, pinyinComparator);
    	friendsAdapter.notifyDataSetChanged();
    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume clears every choice, so picks not yet confirmed are lost and the state is
		// rebuilt from ids.
		choosedList.clear();
		choosedAdapter.notifyDataSetChanged();
		for (Friend f : friends) {
			f.setSelect(false);
		}
		friendsAdapter.notifyDataSetChanged();
		isFromEdit = getIntent().getBooleanExtra("isFromEdit", false);
		// With ids "a,b", friends a and b are added to choosedList and marked chosen, all other
		// friends are appended, and the whole list is sorted again.
		if(StringUtils.isNotEmpty(ids)){ //上个页面传递过来的已选好友
			choosedList.addAll(FriendDBManager.getManager().queryFriendListByFriendIds(ids));
			choosedAdapter.notifyDataSetChanged();
			friends.clear();
			for (Friend f : choosedList) {
				f.setSelect(true);
				friends.add(f);
			}
			friends.addAll(FriendDBManager.getManager().queryFriendExceptIds(ids));
	    	Collections.sort(friends, pinyinComparator);
	    	friendsAdapter.notifyDataSetChanged();
		}
	}

	private void initListView(){
		View headView = getLayoutInflater().inflate(R.layout.tags_listview_headview, null);
		hListView = (HListView) headView.findViewById(R.id.friendchoosed_listview);
		list_friends = (ScrollableListView) findViewById(R.id.tag_friends);
		// The header is added before setAdapter, since older Android versions reject addHeaderView
		// after an adapter is set.
		list_friends.addHeaderView(headView);
		friendsAdapter = new CircleTagContactAdapter(this,friends,mHandler);
		list_friends.setAdapter(friendsAdapter);
		
		choosedAdapter = new CircleFriendChoosedAdapter(this, choosedList);
		hListView.setAdapter(choosedAdapter);
		
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a chip removes that friend: message 1 drops it from choosedList and the
				// loop clears its select flag in the main list.
				friendIds = choosedList.get(position).getKeyId();
				mHandler.sendEmptyMessage(1);
				for (Friend f : friends) {
					if(f.keyId.equals(friendIds)){
						f.setSelect(false);
						break;
					}
				}
				friendsAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			String ids = "";
			for (Friend f : choosedList) {
				// Each id gets a trailing comma that is stripped below, so [a, b] gives "a,b" and
				// an empty choice gives "".
				ids = ids + f.keyId + ",";
			}
			if(ids.length()>0){
				ids = ids.substring(0, ids.length()-1);
			}
			Intent intent = new Intent();
			// The edit screen receives the ids through its static field, while the save screen
			// gets them as an intent extra.
			if(isFromEdit){
				EditTagsActivity.ids="";
				EditTagsActivity.ids = ids;
				intent.setClass(TagsEditActivity.this, EditTagsActivity.class);
			}else{
				intent.setClass(TagsEditActivity.this, SaveTagsActivity.class);
				intent.putExtra("ids", ids);
			}
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Built on the main thread as a field, so its messages run there; mHandler is passed to the
	 * contact adapter.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 looks up the friend by friendIds and appends it without a duplicate
				// check.
				Friend friend = FriendDBManager.getManager().queryFriendByUserId(friendIds);
				choosedList.add(friend);
				choosedAdapter.notifyDataSetChanged();
				break;
			case 1:
				for (Friend f : choosedList) {
					if(f.keyId.equals(friendIds)){
						// Breaks right after removing so the loop does not go on over the changed
						// list.
						choosedList.remove(f);
						break;
					}
				}
				choosedAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	private class LetterListViewListener implements MyLetterView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// The arrow jumps to the top, where the chosen strip header is.
			if(s.equals("↑")){
				list_friends.setSelection(0);
			}else{
				// -1 means no friend under that letter; otherwise the header count is added
				// because adapter positions leave the header out.
				int position = friendsAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					list_friends.setSelection(position + list_friends.getHeaderViewsCount());
				}
			}
		}
	}
}
