/*
 * Runs the WeChat OAuth login for the app. Each incoming intent first clears the cached nickname
 * and openid, then is passed to the WeChat API handler, which calls back into onResp. A returned
 * code starts a two-step chain: an access_token request, then a userinfo request that uses the
 * token and openid from the first reply. Both requests go through one requester and share the
 * apiParams map, which this activity returns from getRequestParams. The chain ends by caching the
 * nickname and openid and finishing the activity. A failure or an unknown reply finishes the
 * activity without caching anything.
 */
package com.galdeza.ichat.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.app.GaldezaApplication.CacheMapKeys;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 提供给第三方开发者集成微信登录使用。
* 
*/
public class WXEntryActivity_2 extends CommonBaseActivity implements IWXAPIEventHandler, HttpAPIResponser{
      HttpAPIRequester mRequester = null;
      /**
       * Openid from the access_token reply, kept here until the userinfo reply is cached.
       */
      String openid = null;
      
      @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Clearing both keys first means readers find values only after this login completes.
          if (GaldezaApplication.cacheMap
  				.containsKey(CacheMapKeys.WX_NICKNAME)) {
  			GaldezaApplication.cacheMap
  					.remove(CacheMapKeys.WX_NICKNAME);
  		}
  		if (GaldezaApplication.cacheMap
  				.containsKey(CacheMapKeys.WX_OPPENID)) {
  			GaldezaApplication.cacheMap
  					.remove(CacheMapKeys.WX_OPPENID);
  		}
          mRequester = HttpAPIRequester.getInstance(); 
          GaldezaApplication.getInstance();
		  // Dispatches the WeChat intent to onReq or onResp on this activity.
		  GaldezaApplication.api.handleIntent(getIntent(), this);
      }
   
      @Override
      public void onReq(BaseReq req) {
          switch (req.getType()) {
          }
      }

      @Override
      public void onResp(BaseResp resp) {
          SendAuth.Resp sp = (SendAuth.Resp) resp;
          String openId = sp.openId;  //the login user's openid
          String code = sp.code;  //the returned code

          // Without a code, no request is sent and the activity is finished here.
          if (code != null) {
        	  showProgressDialog("数据请求中，请稍等...");
        	  // apiParams is shared by both requests, so it is emptied before the token parameters
        	  // are added.
        	  apiParams.clear();
        	  apiParams.put("appid", "YOUR_WX_APP_ID");
        	  apiParams.put("secret", "YOUR_WX_APP_SECRET");
        	  apiParams.put("code", code);
        	  apiParams.put("grant_type", "authorization_code");
        	  mRequester.execute(null, null, "https://api.weixin.qq.com/sns/oauth2/access_token",
						this);
          } else {
              finish();
          }
      };
       
      /**
       * Handles a new WeChat intent delivered to an activity that is already running. setIntent
       * makes getIntent return the new intent, and the cache is cleared as it is in onCreate.
       */
      @Override  
       protected void onNewIntent(Intent intent){  
            super.onNewIntent(intent);  
            setIntent(intent);
            if (GaldezaApplication.cacheMap
    				.containsKey(CacheMapKeys.WX_NICKNAME)) {
    			GaldezaApplication.cacheMap
    					.remove(CacheMapKeys.WX_NICKNAME);
    		}
    		if (GaldezaApplication.cacheMap
    				.containsKey(CacheMapKeys.WX_OPPENID)) {
    			GaldezaApplication.cacheMap
    					.remove(CacheMapKeys.WX_OPPENID);
    		}
            GaldezaApplication.getInstance();
    		GaldezaApplication.api.handleIntent(intent, this);
        }

	/**
	 * The requester receives this activity, so the parameters it gets here are whatever onResp or
	 * onSuccess last placed in apiParams.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		String responseStr = (String) data; // 获取响应数据
		if(responseStr!=null){
			// The URL tells which step of the chain this reply belongs to.
			if(url.equals("https://api.weixin.qq.com/sns/oauth2/access_token")){
				try {
					JSONObject respJson = new JSONObject(responseStr);
					String access_token = respJson.getString("access_token");
					// Saved in a field because the userinfo reply is handled in a later call and
					// is not parsed for it here.
					openid=respJson.getString("openid");
					apiParams.clear();
					apiParams.put("access_token", access_token);
					apiParams.put("openid", openid);
					
					mRequester.execute(null, null, "https://api.weixin.qq.com/sns/userinfo",
							this);
				} catch (JSONException e) {
					e.printStackTrace();
					hideProgressDialog();
					finish();
				}
				
			}else if(url.equals("https://api.weixin.qq.com/sns/userinfo")){
				 // The progress dialog shown in onResp is hidden once the second reply arrives.
				 hideProgressDialog();
				try {
					JSONObject respJson = new JSONObject(responseStr);
					// getString throws if nickname is absent. Then nothing is cached and the
					// activity is finished.
					String nickname = respJson.getString("nickname");
					// The nickname and openid are cached together, and the activity is finished
					// only when both are set.
					if(openid!=null&&nickname!=null){
						GaldezaApplication.cacheMap.put(CacheMapKeys.WX_NICKNAME, nickname);
						GaldezaApplication.cacheMap.put(CacheMapKeys.WX_OPPENID, openid);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
				
			}else{
				 // A reply from any other URL ends the flow with nothing cached.
				 hideProgressDialog();
				 finish();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Any request failure hides the dialog, shows a retry message and finishes, leaving the
		// cache cleared.
		hideProgressDialog();
		showToask("授权失败，请重试");
		finish();
	}
}
