/*
 * Refreshes the logged-in user's locally stored data after login. execute() starts an account
 * request inside an AsyncTask. When that succeeds, onSuccess stores the returned User under the
 * current user's keyId and chains a detail request. That result is stored the same way and
 * announced with a profile-changed broadcast. Every request uses the same userId and account
 * parameters, built from the user read from the database at construction.
 */
package com.galdeza.ichat.network;

import android.os.AsyncTask;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.BankCardDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.util.BroadcastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新用户相关信息
 * 
 */
public class AfterLoginRequest extends HttpAPIRequester implements HttpAPIResponser{

	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	private User user ;
	
	public AfterLoginRequest() {
		// Read once here; if it is null, execute() sends nothing.
		user = UserDBManager.getManager().getCurrentUser();
	}
	
	@Override
	public void onRequest(String url) {

	}

	@Override
	public void onFailed(Exception e, String url) {

	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code,
			String url) {
		
		if ("200".equals(code)) {
			if (url.equals(URLConstant.GET_USER_ACCOUNT)) {
				//保存用户账号数据
				User tmpuser = (User)data;
				// The server object gets the local keyId so modifyLocation stores it keyed like
				// the current user.
				tmpuser.keyId = user.keyId;
				UserDBManager.getManager().modifyLocation(tmpuser);
				
				getUserDetail();//更新用户详细数据
			}else if (url.equals(URLConstant.BANK_CARD_LIST)) {
				//保存用户银行卡数据
				BankCardDBManager.getManager().clear();
				// Clearing before inserting leaves the table holding only the server's latest
				// list.
				BankCardDBManager.getManager().insert(list);
				
			}else if (url.equals(URLConstant.USER_DETAILED_URL)) {
				//保存用户详细数据
				User tmpuser = (User)data;
				tmpuser.keyId = user.keyId;
				UserDBManager.getManager().modifyLocation(tmpuser);
				
				BroadcastUtil.sendUserProfileChanged(GaldezaApplication.getInstance()
						.getApplicationContext());
			}
			
		}

	}

	public void execute() {
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... arg0) {
				if (user != null) {
					executeBackground(new TypeReference<User>(){}.getType(),
							null, URLConstant.GET_USER_ACCOUNT,AfterLoginRequest.this);
					
				}
				return null;
			}
			
		}.execute();
		
	}
	
	public void getUserDetail (){
		executeBackground(new TypeReference<User>(){}.getType(), null, 
				URLConstant.USER_DETAILED_URL,AfterLoginRequest.this);
	}
	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("userId", user.getKeyId());
		apiParams.put("account", user.getAccount());
		return apiParams;
	}
}
