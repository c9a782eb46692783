/*
 * Lists the group chats saved locally and syncs them with the server in two requests. onResume
 * reloads saved groups from the database, which rebuilds groupIds as "keyId|updateTime," entries,
 * then asks for group contacts since the stored contactTime. That response saves the new
 * contactTime, appends saved groups that are unknown locally as "keyId|0,", and updates the saved
 * flag of known ones. getGroupInfo then asks for details of every id in groupIds, each returned
 * group is written by setGroupData, and the list is reloaded. apiParams is cleared and refilled
 * before each request and reaches the requester through getRequestParams.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.PopupWindowCreatTalk;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupContactListActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser{
	private ImageView ivTopRight;
	private LinearLayout headLayout;
	private TextView noDataTv;
	private ListView mListView;
	private GroupContactListAdapter mAdapter;
	private HttpAPIRequester requester;
	private TextView tvContactCount;
	private View footView;
	private String groupIds;
	private String contactTime;
	/**
	 * Per-user sync marker. When none is stored, a fresh one with contactTime "0" is used, so the
	 * first sync asks from time 0.
	 */
	private GroupContactVersion contactVersion;
	/**
	 * The same list instance the adapter shows, so loadGroupContact refills it in place and only
	 * needs notifyDataSetChanged.
	 */
	private List<Group> groups = new ArrayList<Group>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_contact_list);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		ivTopRight = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
		ivTopRight.setVisibility(View.VISIBLE);
		ivTopRight.setImageResource(R.drawable.header_btn_add_nor);
		ivTopRight.setOnClickListener(this);
		headLayout = (LinearLayout) findViewById(R.id.conversation_header_2);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("群聊");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		noDataTv = (TextView) findViewById(R.id.tv_nogroupcontact);
		mListView = (ListView) findViewById(R.id.listview_groupcontact);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		footView = LayoutInflater.from(this).inflate(R.layout.fragment_contacts_lv_foot, null);
		tvContactCount = (TextView) footView.findViewById(R.id.contact_count);
		footView.setOnClickListener(null);
		mListView.addFooterView(footView);
		mAdapter = new GroupContactListAdapter(this, groups);
		mListView.setAdapter(mAdapter);
		requester = HttpAPIRequester.getInstance();
		contactVersion = GroupContactDBManager.getManager().queryByUserId(GaldezaApplication.getInstance().getCurrentUser().keyId);
		if(contactVersion != null){
			contactTime = contactVersion.getContactTime();
			
		}else {
			contactVersion = new GroupContactVersion();
			contactTime = "0";
		}
		// The dialog stays up through both requests and is hidden by the second response or by a
		// failure.
		showProgressDialog("数据获取中...");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent = new Intent(GroupContactListActivity.this, GroupChatActivity.class);
            	intent.putExtra("group_id", groups.get(position).getKeyId());
            	startActivity(intent);
            }
        });
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs before the contacts request because it resets groupIds, which the contacts response
		// then extends.
		loadGroupContact();
		apiParams.clear();
		apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
		apiParams.put("contactTime", contactTime);
		requester.execute(URLConstant.QUERYGROUPCONTACTS, this);
	}
	
	private void loadGroupContact() {
		groups.clear();
		groups.addAll(GroupDBManager.getManager().queryGroupListIsSave());
		groupIds = "";
		for(Group g : groups){
			// Groups 12 and 34 with update times 5 and 9 give "12|5,34|9,"; getGroupInfo drops the
			// trailing comma.
			groupIds = groupIds +g.getKeyId()+"|"+g.getUpdateTime()+"," ;
		}
		mAdapter.notifyDataSetChanged();
		tvContactCount.setText(groups.size() + "个群聊");
		if (groups.size() == 0) {
			noDataTv.setVisibility(View.VISIBLE);
		}else {
			noDataTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_IMAGEVIEW:
			PopupWindowCreatTalk.showWindow(this, headLayout);
			break;
		}
	}
	
	private void setGroupData(JSONObject groupJson){
		Group g = new Group();
		// The Group built from JSON is written first, then the stored row is re-read into gs, so
		// the leader and default name are set on that row.
		g.setMax(groupJson.getIntValue("max"));
		g.setUpdateTime(groupJson.getLongValue("updateTime"));
		g.setName(groupJson.getString("name"));
		g.setIssave(groupJson.getString("issave"));
		g.setKeyId(groupJson.getString("keyId"));
		g.setMute(groupJson.getString("mute"));
		int status = groupJson.getIntValue("status");
		g.setStatus(status+"");
		GroupDBManager.getManager().updateGroup(g);
		Group gs = GroupDBManager.getManager().queryGroup(g.getKeyId());
		JSONArray jsonArray = groupJson.getJSONArray("memberList");
		List<GroupMember> newsGroups = new ArrayList<GroupMember>();
		
		if(jsonArray != null && jsonArray.size()>0){
			for(int j = 0;j<jsonArray.size();j++){
				GroupMember groupMember = new GroupMember();
				JSONObject object = JSONObject.parseObject(jsonArray.get(j).toString());
				groupMember.setAlias(object.getString("alias"));
				groupMember.setIcon(object.getString("icon"));
				int memberStatus = object.getIntValue("status");
				// Member status 0 marks the member as in the group; any other value marks them as
				// not in the group.
				if(memberStatus == 0){
					groupMember.setIsInGroup();
				}else {
					groupMember.setIsNotInGroup();
				}
				groupMember.setUpdateTime(object.getLongValue("joinTime"));
				groupMember.setUserId(object.getIntValue("userId")+"");
				groupMember.setRole(object.getIntValue("role")+"");
				groupMember.setGroupId(g.getKeyId());
				newsGroups.add(groupMember);
			}
			GroupMemberDBManager.getManager().saveNewMembers(newsGroups);
		}
		List<GroupMember> gss = GroupMemberDBManager.getManager().queryMemberForHead(g.getKeyId());
		String defaultname = "";
		String leaderid = null;
		// The leader is the member with role "0", or the last of several. If there is none, the
		// first member is used once the loop reaches the last entry. With no members, leaderid
		// stays null.
		for(int j = 0;j<gss.size();j++){
			if(gss.get(j).getRole().equals("0")){
				leaderid = gss.get(j).getId();
			}
			if(j==gss.size()-1&&leaderid==null){
				leaderid = gss.get(0).getId();
			}
			// For unnamed groups a default name is built from member labels, remark first. Names
			// are added while the text is at most 30 characters, so it can pass 30: 28 characters
			// plus "、" plus a 5-character name gives 34.
			if(StringUtils.isEmpty(g.getName())){
				if(defaultname.length()<=30){
					Friend friend = FriendDBManager.getManager().queryFriendByUserId(gss.get(j).getUserId());
					String sName ;
					if(friend == null){
						sName = gss.get(j).getName();
					}else {
						if(StringUtils.isEmpty(friend.getRemark())){
							sName = gss.get(j).getName();
						}else {
							sName = friend.getRemark();
						}
					}
					if("".equals(defaultname)){
						defaultname = sName;
					}else {
						defaultname = defaultname + "、" + sName;
					}
				}
			}
		}
		gs.setGroupleaderId(leaderid);
		// An empty result leaves the stored default name unchanged.
		if(StringUtils.isNotEmpty(defaultname)){
			gs.setDefaultName(defaultname);
		}
		GroupDBManager.getManager().updateGroup(gs);
	}
	
	private void getGroupInfo(){
		apiParams.clear();
		apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
		// Drops the trailing comma, so "12|5,34|0," becomes "12|5,34|0"; an empty groupIds is sent
		// as is.
		if(groupIds.length()>1){
			groupIds = groupIds.substring(0, groupIds.length()-1);
		}
		apiParams.put("groupIds", groupIds);
		requester.execute(URLConstant.GROUP_QUERYGROUPINFOBYID, this);
	}
	
	@Override
	public void onRequest(String url) {
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		if(url.equals(URLConstant.QUERYGROUPCONTACTS)){
			if(code.equals("200")){
				JSONObject obj = JSONObject.parseObject(data.toString());
				contactTime = obj.getLongValue("contactTime") + "";
				contactVersion.setContactTime(contactTime+"");
				contactVersion.setUserId(GaldezaApplication.getInstance().getCurrentUser().keyId);
				GroupContactDBManager.getManager().saveGroupVersion(contactVersion, GaldezaApplication.getInstance().getCurrentUser().keyId);
				// Groups with issave 0 that are missing locally are queued for the info request
				// with update time 0. For any other issave value, only groups already stored get
				// their flag updated.
				if(obj.getJSONArray("groupInfoList") != null){
					JSONArray groupInfoList = obj.getJSONArray("groupInfoList");
					if(!groupInfoList.isEmpty()){
						for(int i=0 ;i< groupInfoList.size() ;i++){
							JSONObject ob = groupInfoList.getJSONObject(i);
							int issave = ob.getIntValue("issave");
							String keyId = ob.getString("keyId");
							if(issave == 0){
								Group group = GroupDBManager.getManager().queryGroup(keyId);
								if(group == null){
									groupIds = groupIds + keyId +"|0"+",";
								}
							}else {
								Group group = GroupDBManager.getManager().queryGroup(keyId);
								if(group != null){
									group.setIssave(issave+"");
									GroupDBManager.getManager().updateGroup(group);
								}
							}
						}
					}
				}
				// Called even when no group changed, so a 200 here is always followed by the
				// second request.
				getGroupInfo();
			}else if(code.equals("500")){
				hideProgressDialog();
				if (groups.size() == 0) {
					noDataTv.setVisibility(View.VISIBLE);
				}else {
					noDataTv.setVisibility(View.GONE);
				}
			}else {
				hideProgressDialog();
				showToask("获取失败,请重试!");
				if (groups.size() == 0) {
					noDataTv.setVisibility(View.VISIBLE);
				}else {
					noDataTv.setVisibility(View.GONE);
				}
			}
		}else if(url.equals(URLConstant.GROUP_QUERYGROUPINFOBYID)){
			hideProgressDialog();
			if(code.equals("200")){
				JSONObject obj = JSONObject.parseObject(data.toString());
				String dataList = obj.getString("dataList");
				if(obj.getJSONArray("dataList") != null){
					JSONArray dataList1 = obj.getJSONArray("dataList");
					// Raw text longer than two characters rules out the empty array "[]".
					if(dataList.length() > 2){
						for(int i=0 ;i< dataList1.size() ;i++){
							JSONObject ob = dataList1.getJSONObject(i);
							setGroupData(ob);
						}
					}
				}
				// Reloads from the database so groups written above appear with the updated count.
				loadGroupContact();
			}else {
				hideProgressDialog();
				if (groups.size() == 0) {
					noDataTv.setVisibility(View.VISIBLE);
				}else {
					noDataTv.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// A network failure of either request ends the loading dialog.
		hideProgressDialog();
		showToask("数据请求失败,请检查网络连接!");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
}
