/*
 * Shows the user's friends grouped under their friend groups in an expandable list. Tapping a
 * friend opens a chat with them, and a long press opens a friend group dialog for that friend.
 * initData rebuilds the list from the database as maps holding a group under "parent" and its
 * friends under "child"; the adapter reads these maps. The list is rebuilt on every resume and on
 * every contact-change callback. Those callbacks come from the connector, which is registered in
 * onCreate and removed in onDestroy, and from the dialog. The right button opens the group
 * management screen.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.FriendGroupAdapter;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.FriendGroup;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnContactChangedListener;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.FriendGroupDBManager;
import com.galdeza.ichat.dialog.FriendGroupDialog;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendGroupActivity extends CommonBaseActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener,
		OnContactChangedListener, AdapterView.OnItemLongClickListener {
	private Button btnBack;
	private Button btnRight;
	private TextView tvTitle;
	private ExpandableListView listView;
	private List<FriendGroup> list;
	private FriendGroupAdapter adapter;
	/**
	 * Scratch slot reused by initData; each group gets a fresh map that is then stored in data.
	 */
	private HashMap<String, Object> map;
	/**
	 * The adapter holds this same list, so initData clears and refills it rather than replacing
	 * it.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * One Intent object serves every navigation; its target class is set again before each start.
	 */
	private Intent intent = new Intent();
	private Friend selectedFriend;
	private FriendGroupDialog friendGroupDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_group);
		CIMConnectorManager.registerContactChangedListener(this);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CIMConnectorManager.removeContactChangedListener(this);
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.friend_group));
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnRight.setText("管理");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		listView = (ExpandableListView) findViewById(R.id.expandableListView1);
		listView.setGroupIndicator(null);
		adapter = new FriendGroupAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	private void showFriendGroupDialog(String friendId) {
		// The dialog is built once and reused, with only the friend id changing between long
		// presses.
		if (friendGroupDialog == null) {
			friendGroupDialog = new FriendGroupDialog(this);
			friendGroupDialog.setOnContactChangedListener(this);
		}
		friendGroupDialog.setFriendId(friendId);
		friendGroupDialog.show();
	}

	@Override
	protected void onResume() {
		// Reloading on each resume makes changes made on the management screen show up when the
		// user comes back.
		initData();
		super.onResume();
	}

	private void initData() {
		data.clear();
		list = FriendGroupDBManager.getManager().queryFriendGroupList();
		for (FriendGroup f : list) {
			map = new HashMap<String, Object>();
			map.put("parent", f);
			map.put("child", FriendDBManager.getManager()
					.queryFriendListByGroupId(f.keyId));
			data.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			intent.setClass(getApplicationContext(),
					FriendGroupManagerActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		selectedFriend = adapter.getChild(groupPosition, childPosition);
		intent.setClass(this, FriendChatActivity.class);
		intent.putExtra("othersId", selectedFriend.keyId);
		intent.putExtra("othersName",
				selectedFriend.getName());
		startActivity(intent);
		// Returning false leaves the click unconsumed, so the list's own handling still runs.
		return false;
	}

	@Override
	public void onContactChanged() {
		LogUtils.d("friendGroup:onCaontactChanged");
		initData();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean flag = false;
		// Row positions are stored as view tags; a child position of -1 marks a group row
		int groupPos = (Integer) view.getTag(R.id.icon);
		int childPos = (Integer) view.getTag(R.id.username);
		// Group header rows carry -1, so a long press on them opens nothing and returns false,
		// leaving the event unconsumed.
		if (childPos != -1) {
			Friend friend = adapter.getChild(groupPos, childPos);
			showFriendGroupDialog(friend.getKeyId());
			flag = true;
		}
		return flag;
	}

}
