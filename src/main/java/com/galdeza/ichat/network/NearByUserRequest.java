/*
 * Fetches the first page of nearby users for the current user, using sex and time-range filters
 * stored in preferences, and stores the result locally before broadcasting a change notice. It is
 * both the requester and its own responder: getInfo fills apiParams and calls execute(url, this),
 * which reads those params back through getRequestParams and later calls onSuccess on the thread
 * that built the object.
 */
package com.galdeza.ichat.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.NearbyInfo;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.NearbyUserDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearByUserRequest extends HttpAPIRequester implements HttpAPIResponser{
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	private User user;
	private String[] keyIdStr;
	private String sex;
	private SharedPreferences sp;
	private String appearTime;//出现时间范围
 	private String showIcon;//是否有头像
 	private final  int pageSize=20;//每页大小
	private int start = 0;//开始
	private int end = 0;//结束
 	private Context context;

	public NearByUserRequest(){
		// The user is read once here; if there is none or its keyId is empty, getInfo does
		// nothing.
		user = UserDBManager.getManager().getCurrentUser();
		showIcon = "1";
	}
	
	public void getInfo(Context context){
		this.context = context;
		if (user != null && !StringUtils.isEmpty(user.getKeyId())) {
			sp = context.getSharedPreferences("nearbychooseInfo", Context.MODE_PRIVATE);
			sex = sp.getString("sex", "");
			// Defaults apply when the preference was never saved: empty sex and time range "4".
			appearTime = sp.getString("appearTime", "4");
			getNearByInfoList();
		}
	}

	
	private void getNearByInfoList() {
		// Cleared first so no field from an earlier call is posted again.
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		apiParams.put("sex", sex);
		apiParams.put("timeRange", appearTime);
		apiParams.put("hasIcon", showIcon);
		apiParams.put("thepage", "1");
		execute(URLConstant.NEW_USER_NEARBY_URL, this);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
	
	@Override
	public void onSuccess(Object data, List datalist, Page page, String code, String url) {
		String userList = "";
		if (url.equals(URLConstant.NEW_USER_NEARBY_URL) && code.equals("200")){
			//保存数据
			userList = JSONObject.parseObject(data.toString()).getString("userList");
			List<NearbyInfo> moreList = new ArrayList<NearbyInfo>();
			if(StringUtils.isNotEmpty(userList)){
				moreList = JSONObject.parseArray(userList, NearbyInfo.class);
			}
			
			if(moreList != null && moreList.size() > 0){
				NearbyUserDBManager.getManager().save(moreList);
			}
			
			// Sent on every 200 answer for this URL, even when no users were saved.
			BroadcastUtil.sendNearByNotify(context);
		}
	}
	
	
	@Override
	public void onFailed(Exception e, String url) {
		
	}

	@Override
	public void onRequest(String url) {
		
	}

}
