/*
 * Contacts tab inside HomeActivity: it lists friends from FriendDBManager sorted by
 * ContactFriendsComparator. Header rows lead to new friends, groups and friend groups, and a
 * footer shows the count. An A–Z side bar jumps to a letter, and the search box refilters the list
 * on each keystroke. A marker for pending TYPE_100 messages is kept in sync in both the header and
 * the home tab. The order is onAttach (stores the host), then onViewCreated (initViews builds the
 * adapter, then loadFriends fills it); contact-change and incoming-message events later refresh
 * the list and the marker.
 */
package com.galdeza.ichat.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.ContactFriendAdapter;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnContactChangedListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.comparator.ContactFriendsComparator;
import com.galdeza.ichat.component.ClearEditText;
import com.galdeza.ichat.component.MyLetterView;
import com.galdeza.ichat.component.PopupWindowCreatTalk;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.dialog.GuideDialog;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.base.ChatBaseFragment;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupContactListActivity;
import com.galdeza.ichat.util.CharacterParser;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.wiget.ScrollableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人界面
 * 
 */
public class ContactFragment extends ChatBaseFragment implements
		View.OnClickListener ,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,OnContactChangedListener {
	/**
	 * Set in onAttach; the cast means the host must be a HomeActivity, and changeUnreadStatus
	 * reads its contactsTab.
	 */
	private HomeActivity activity;
	private ScrollableListView list_friends;

	private LinearLayout headLayout;
	private View mSearch;
	private InputMethodManager inputMethodManager;
	private ImageView ivSearch;
	/**
	 * The same list instance is given to the adapter, so loadFriends refills it in place rather
	 * than assigning a new list.
	 */
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	/**
	 * Reused for every header or search navigation; only its target class is changed before each
	 * start.
	 */
	private Intent intent = new Intent();

	private View headView,footView;

	private ContactFriendsComparator pinyinComparator;

	private MyLetterView right_letter;

	private TextView dialog;

	private CharacterParser characterParser;

	private ClearEditText mClearEditText;

	private ContactFriendAdapter friendsAdapter;

	private RelativeLayout layoutNewFriends;
	private RelativeLayout layoutGroup;
	private RelativeLayout layoutFriendGroup;

	private TextView tvContactCount;
	/**
	 * Limits checkAndShowTips to one run per fragment instance.
	 */
	private boolean isFirst =true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, before any view exists, and removed in onDestroy.
		CIMConnectorManager.registerContactChangedListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CIMConnectorManager.removeContactChangedListener(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_contacts, container,
				false);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Relies on onAttach having set activity before this point.
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// initViews must come first, since loadFriends writes to tvContactCount and
		// friendsAdapter, which initListView creates.
		initViews();
		loadFriends();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (HomeActivity) activity;
	}

	/**
	 * 初始化界面
	 */
	public void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new ContactFriendsComparator();
		initListView();
		initRightLetterView();
		initEditText();
		((TextView) getView().findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.home_tab_contacts));
		mSearch = findViewById(R.id.et_msg_search);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		ivSearch=(ImageView) findViewById(R.id.TOP_SEARCH);
		ivSearch.setVisibility(View.VISIBLE);
		ivSearch.setOnClickListener(this);
		
		// The cast assumes the search icon sits in a LinearLayout; it gives the icon a 10dp right
		// margin.
		LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) ivSearch.getLayoutParams();
		   
			params.rightMargin=PixelUtil.dp2px(activity, 10);
		
		ivSearch.setLayoutParams(params);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		headLayout = (LinearLayout) findViewById(R.id.contact_header);
		
		((ImageView) getView().findViewById(R.id.TOP_RIGHT_IMAGEVIEW)).setImageResource(R.drawable.header_btn_add_nor);
		 ((ImageView) getView().findViewById(R.id.TOP_RIGHT_IMAGEVIEW)).setVisibility(View.VISIBLE);
		((ImageView) getView().findViewById(R.id.TOP_RIGHT_IMAGEVIEW)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupWindowCreatTalk.showWindow(getActivity(), headLayout);
				
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		changeUnreadStatus();
	}
	private void initListView(){
		list_friends = (ScrollableListView) findViewById(R.id.list_friends);
		headView=LayoutInflater.from(activity).inflate(R.layout.fragment_contacts_lv_header, null);
		footView=LayoutInflater.from(activity).inflate(R.layout.fragment_contacts_lv_foot, null);
		tvContactCount=(TextView) footView.findViewById(R.id.contact_count);
		footView.setOnClickListener(null);
		layoutNewFriends = (RelativeLayout) headView.findViewById(R.id.layout_new);
		layoutGroup = (RelativeLayout) headView.findViewById(R.id.layout_group);
		layoutFriendGroup = (RelativeLayout) headView.findViewById(R.id.layout_friend_group);
		layoutNewFriends.setOnClickListener(this);
		layoutGroup.setOnClickListener(this);
		layoutFriendGroup.setOnClickListener(this);
		
		// Header and footer are added before setAdapter, which older platform versions require;
		// list positions then count the header ahead of adapter items.
		list_friends.addHeaderView(headView);
		list_friends.addFooterView(footView);
		list_friends.setOnItemClickListener(this);
		list_friends.setOnItemLongClickListener(this);
		
		// Hides the soft keyboard when the list is touched; returning false lets the list still
		// scroll and deliver clicks.
		list_friends.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& activity.getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(activity
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				return false;
			}
		});
		
		friendsAdapter = new ContactFriendAdapter(activity, friends);
		list_friends.setAdapter(friendsAdapter);
		// Image loading pauses only while the list is flinging, not during ordinary scrolling.
		list_friends.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false,true));
	}

	private void initEditText() {
		mClearEditText = (ClearEditText) findViewById(R.id.et_msg_search);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString().trim());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * 初始化右侧A-Z侧边栏
	 */
	private void initRightLetterView() {
		right_letter = (MyLetterView) findViewById(R.id.right_letter);
		dialog = (TextView) findViewById(R.id.dialog);
		right_letter.setTextView(dialog);
		right_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}
	private class LetterListViewListener implements
			MyLetterView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// The "↑" entry jumps to the very top, header included; any other entry is looked up
			// by its first character.
			if (s.equals("↑")) {
				list_friends.setSelection(0);
			} else {
				int position = friendsAdapter.getPositionForSection(s.charAt(0));
			
				// -1 means no friend falls under that letter. Otherwise the header count is added;
				// for example, adapter index 5 with one header selects list position 6.
				if (position != -1) {
					list_friends.setSelection(position + list_friends.getHeaderViewsCount());
				}
			}
		}
	}
	/**
	 * 根据ClearEditText的内容，过滤source datass
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Only the query is lowercased. A friend matches when the query appears anywhere in the
		// name, or when characterParser.getSelling(name) starts with it; friends with a null name
		// are skipped.
		String s = filterStr.toLowerCase();
		List<Friend> filterDateList = new ArrayList<Friend>();
		if (TextUtils.isEmpty(s)) {
			// An empty query reuses the friends list itself rather than a copy, so the sort below
			// acts on the master list.
			filterDateList = friends;
		} else {
			filterDateList.clear();
			for (Friend sortModel : friends) {
				String name = sortModel.getName();
				if (name != null && (name.indexOf(s.toString()) != -1 || characterParser.getSelling(name)
						.startsWith(s.toString()) )) {
					filterDateList.add(sortModel);
				}
			}
		}
		// Filtered results are re-sorted so the letter bar positions stay in order.
		Collections.sort(filterDateList, pinyinComparator);
		friendsAdapter.updateListView(filterDateList);
	}
	public void loadFriends() {
		// Reload in place. For example, 12 rows from the database give a footer of "12位联系人".
		friends.clear();
		friends.addAll(FriendDBManager.getManager().queryFriendList());
		Collections.sort(friends, pinyinComparator);
		tvContactCount.setText(new StringBuilder(String.valueOf(friends.size())).append("位联系人").toString());
		friendsAdapter.notifyDataSetChanged();
	}
	public void changeUnreadStatus() {
		try {
			// Any stored TYPE_100 message shows both markers; zero hides them. An exception is
			// printed and leaves the markers as they were.
			if (MessageDBManager.getManager().countMessage(CIMConstant.MsgOperType.TYPE_100) > 0) {
				headView.findViewById(R.id.iv_msg_tips).setVisibility(
						View.VISIBLE);
				activity.contactsTab.findViewById(R.id.contact_unchecked_msg_icon)
				.setVisibility(View.VISIBLE);
			} else {
				headView.findViewById(R.id.iv_msg_tips).setVisibility(
						View.GONE);
				activity.contactsTab.findViewById(R.id.contact_unchecked_msg_icon)
				.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(activity, FriendChatActivity.class); 
		intent.putExtra("backStr", getResources().getString(R.string.home_tab_contacts));
		// Subtracts the header count to turn a list position into an adapter index.
		intent.putExtra("othersId", friendsAdapter.getItem(
				position - list_friends.getHeaderViewsCount()).keyId);
		intent.putExtra("othersName",
				friendsAdapter.getItem(position- list_friends.getHeaderViewsCount()).getName());
		activity.startActivity(intent);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	@Override
	public void onMessageReceived(MsgBody msg) {
		// Only messages of type TYPE_100 refresh the marker; a null type is ignored.
		if(msg.getType()!=null&&msg.getType().equals(CIMConstant.MsgOperType.TYPE_100)){
			changeUnreadStatus();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_new:
			intent.setClass(activity, NewFriendActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.layout_group:
			intent.setClass(activity, GroupContactListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.layout_friend_group:
			intent.setClass(activity, FriendGroupActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.TOP_SEARCH:
		    intent.setClass(activity, ContactSearchActivity.class);
		    activity.startActivity(intent);
			break;
			default:
				break;
		}
	}
	/**
	 * Runs the first-use guide check each time the tab is shown.
	 */
	public void onShow(){
		checkAndShowTips();
	}
	private void checkAndShowTips() {
		if(!isFirst){
			return;
		}
		isFirst=false;
		// The stored preference limits the guide to one showing for the app's saved state, while
		// isFirst avoids repeat checks within this instance.
		if(PreferenceUtils.getPrefBoolean(activity, "isFirstContact", true)){
			PreferenceUtils.setPrefBoolean(activity, "isFirstContact", false);
			new GuideDialog(activity).showMagrinTopAndRight(PixelUtil.dp2px(activity, 30),
					PixelUtil.dp2px(activity, 30), R.drawable.tip_contact);
		}
	}
	@Override
	public void onContactChanged() {
		// A contact change refreshes the marker and reloads the sorted list, but it does not
		// reapply any active search filter.
		changeUnreadStatus();
		loadFriends();
	}
}
