/*
 * Shows the user's groups from GroupDBManager and opens GroupChatActivity for a tapped group,
 * passing its id and name. The loaded list is also stored in the application's cacheMap under
 * GROUPS. onResume reloads and rebinds the list only when the ISADDGROUP flag is set, then clears
 * the flag.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.ContactGroupAdapter;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;

import java.util.ArrayList;

public class ContactGroupActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener{
	private ListView list_groups;
	private ArrayList<Group> groups=new ArrayList<Group>();
	private ContactGroupAdapter groupsAdapter;
	/**
	 * One intent is reused for every tap; its extras are overwritten each time.
	 */
	private Intent intent;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_contact_group);
		 initViews();
	}
	
	private void initViews(){
		((TextView)findViewById(R.id.TITLE_TEXT)).setText(getResources().getString(R.string.group_chat));
		
		intent=new Intent(this, GroupChatActivity.class); 
		// Loading runs before initListView, so the adapter starts with the filled list.
		loadFriends();
		initListView();
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		
		((ImageView)findViewById(R.id.TOP_RIGHT_IMAGEVIEW)).setImageResource(R.drawable.header_btn_add_nor);
		((ImageView)findViewById(R.id.TOP_RIGHT_IMAGEVIEW)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.TOP_RIGHT_IMAGEVIEW)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		ImageView imgRight=(ImageView)findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setImageResource(R.drawable.header_btn_add_nor);
		imgRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	public void loadFriends() {
		groups.clear();
		groups.addAll(GroupDBManager.getManager().queryGroupList());
		// The same list instance goes into the cache, so later clear/addAll calls change what
		// cache readers see.
		GaldezaApplication.getInstance().cacheMap.put(GaldezaApplication.CacheMapKeys.GROUPS, groups);

	}
	private void initListView(){
		list_groups = (ListView) findViewById(R.id.list_groups);
		groupsAdapter = new ContactGroupAdapter(ContactGroupActivity.this, groups);
		list_groups.setAdapter(groupsAdapter);
		list_groups.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent.putExtra("backStr", getResources().getString(R.string.group_chat));
		// The position maps straight to groups, because this list has no header views.
		intent.putExtra("othersId", groups.get(position).getKeyId());
		intent.putExtra("othersName", groups.get(position).getName());
		startActivity(intent);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
			// containsKey is checked first because get would return null for a missing key, and
			// unboxing null to a boolean throws.
			if(GaldezaApplication.cacheBooleanMap.containsKey(GaldezaApplication.CacheMapKeys.ISADDGROUP) &&
					GaldezaApplication.cacheBooleanMap.get(GaldezaApplication.CacheMapKeys.ISADDGROUP)){
				loadFriends();
				// Rebuilds the adapter over the reloaded list.
				initListView();
				// The flag is removed so the reload happens only once each time it is set.
				GaldezaApplication.cacheBooleanMap.remove(GaldezaApplication.CacheMapKeys.ISADDGROUP);
			}
	}
	
}
