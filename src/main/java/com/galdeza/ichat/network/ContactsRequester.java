/*
 * Syncs the contact list with the server step by step. execute() posts the stored friend version,
 * or "0" when none is saved, to the new-contacts endpoint with this object as responder. A success
 * starts the after-login profile refresh, tells a HomeActivity the load finished, and hands the
 * JSON to ContactsAsyncTask. That task applies deletions, additions, the new version, groups and
 * friend groups to the database off the UI thread. It then broadcasts a contact change and
 * notifies a LoginActivity.
 */
package com.galdeza.ichat.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.FriendGroup;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.FriendGroupDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.UserConfigDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.LoginActivity;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsRequester extends HttpAPIRequester implements HttpAPIResponser {

	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	Activity activity;
	
	public ContactsRequester (Activity context) {
		activity = context;
	}
	
	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public void onFailed(Exception e, String url) {
		// A failure still ends the home screen's loading state; a LoginActivity gets no call here.
		if(activity instanceof HomeActivity){
			((HomeActivity)activity).loadContactComplete();
		}
		
	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code,
			String url) {
		if ("200".equals(code)) {
			if(URLConstant.CONTACT_NEW_LIST.equals(url)) {
			
				//获取用户资料
				new AfterLoginRequest().execute();
				
				
				// The request asks for a String type, so data is the raw JSON text.
				JSONObject json = JSON.parseObject((String)data);
				if(activity instanceof HomeActivity){
					((HomeActivity)activity).loadContactComplete();
					F.e("=============================================+++++++++++onSuccess((HomeActivity)" +
							" activity).loadContactComplete()");
				}
				ContactsAsyncTask cst = new ContactsAsyncTask(json);
				cst.execute();
			}
		}

	}

	public void execute() {
		execute(new TypeReference<String>() {
		}.getType(), null, URLConstant.CONTACT_NEW_LIST, this);
		
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Reads the current user's keyId when the request is built, so a user must be logged in.
		apiParams.put("userId",
				UserDBManager.getManager().getCurrentUser().keyId);
		String friendVersion = UserConfigDBManager.getManager().queryValue("ContactFriendVer");
		if (StringUtils.isNotEmpty(friendVersion)) {
			//数据库中有值就用数据库的
			apiParams.put("friendVer", friendVersion);
		}else {
			apiParams.put("friendVer", "0");
		}
		
		return apiParams;
	}
	
	
	class ContactsAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		/**
		 * The parsed response, read only in doInBackground.
		 */
		JSONObject json ;
		public ContactsAsyncTask (JSONObject json) {
			this.json = json;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Each key is optional, and a missing key leaves that part of the local data
			// unchanged. A partial response therefore applies only the parts it includes.
			if (json.containsKey("delFriendList")) {
				List<Friend> delFriend = JSONArray.parseArray(
						json.getString("delFriendList"), Friend.class);
				if (!delFriend.isEmpty()) {
					for (Friend friend : delFriend)
						FriendDBManager.getManager().deleteFriend(friend.getKeyId());
				}
			}
			
			if (json.containsKey("newFriendList")) {
				List<Friend> newFriend = JSONArray.parseArray(
						json.getString("newFriendList"), Friend.class);
				if (!newFriend.isEmpty()) {
					//保存
					FriendDBManager.getManager().saveFriends(newFriend);
				}
			}
			
			// Saved as a string so getRequestParams can read it back with queryValue on the next
			// sync; for example, 12 is saved as "12".
			if (json.containsKey("friendVer")) {
				//保存通讯录版本信息
				UserConfigDBManager.getManager().saveConfig("ContactFriendVer",
						String.valueOf(json.getIntValue("friendVer")));
			}
			
			if (json.containsKey("groupList")) {
				// Re-serialized and parsed as a typed list so each element becomes a Group.
				JSONArray jsG = json.getJSONArray("groupList");
				List<Group> groupList = JSON.parseObject(jsG.toJSONString(),
						new TypeReference<List<Group>>() {
						}.getType());
				// A missing or empty group list leaves the stored groups untouched. Otherwise the
				// table is cleared first so it holds exactly the server list.
				if (groupList == null || groupList.size() == 0) {
					
				} else {
					GroupDBManager.getManager().clear();
					GroupDBManager.getManager().saveGroups(groupList);
				}
			}
			
			if (json.containsKey("friendGroupList")) {
				JSONArray jsFG = json.getJSONArray("friendGroupList");
				List<FriendGroup> friendGroupList = JSON.parseObject(jsFG.toJSONString(),
						new TypeReference<List<FriendGroup>>() {
						}.getType());
				// Same rule as groups: an empty list keeps the stored friend groups.
				if (friendGroupList == null || friendGroupList.size() == 0) {

				} else {
					FriendGroupDBManager.getManager().clear();//先清空
					FriendGroupDBManager.getManager().saveFriendGroups(friendGroupList);
				}
			}
			
			return null;
		}

	
		@Override
		protected void onPostExecute(Integer integer) {
			// Runs on the UI thread after all database writes, so listeners see the updated
			// contacts.
			BroadcastUtil.sendContactChanged(activity);//发送好友更改广播
			if(activity instanceof LoginActivity){
				((LoginActivity)activity).loadFirendsComplete();
			}
		}

	
	}
}
