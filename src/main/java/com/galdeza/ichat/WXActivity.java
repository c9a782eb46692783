/*
 * Lets the current user bind or unbind a WeChat account through Umeng OAuth and a chain of HTTP
 * calls. onCreate clears cached WeChat nickname and openid entries and decides the bound state
 * from the user's wx field. When the user is unbound, WxSso authorizes and stores the openid, and
 * the access token then fetches the WeChat user info. onSuccess reads the nickname from that reply
 * and sends the bind request. onSuccess also handles the bind and unbind replies, updating the
 * user in the database and the application before it finishes with RESULT_OK.
 */
package com.galdeza.ichat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser{
	/**
	 * Read at construction; a bind edits this object, and an unbind replaces it with the database
	 * copy.
	 */
	private User user = GaldezaApplication.getInstance().getCurrentUser();
	
	private Button mBtnAction;
	
	private HttpAPIRequester mRequester;
	
	private String Wx_name = null;//微信昵称
	/**
	 * Set once in onCreate and never changed while the activity is open.
	 */
	private boolean mIsBindWx = false;//是否绑定微信
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_task_wb);
		mRequester = HttpAPIRequester.getInstance();
		mIsBindWx = false;
		// Both cached WeChat entries are removed on every open, before any authorization starts.
		if(GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.WX_NICKNAME)){
			GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.WX_NICKNAME);
		}
		if(GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.WX_OPPENID)){
			GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.WX_OPPENID);
		}
		// A null or empty wx field both count as unbound.
		if(user.getWx()!=null&&!user.getWx().equals("")){
			mIsBindWx = true;
		}
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		mBtnAction = (Button) findViewById(R.id.btn_bindtask);
		mBtnAction.setOnClickListener(this);
		((ImageView)findViewById(R.id.img_bindtask)).setImageResource(R.drawable.icon_wx_bind);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("微信绑定");
		mBtnAction.setBackgroundResource(R.drawable.icon_2bind_2);
		if (mIsBindWx) {
			mBtnAction.setText("解除微信绑定");
			((TextView)findViewById(R.id.tv_bindtask)).setText("已经绑定微信，是否解除绑定");
		}else{
			((TextView)findViewById(R.id.tv_bindtask)).setText("尚未绑定微信,是否绑定");
			mBtnAction.setText("绑定微信");
		}
	}
	/**
	 * Written by the OAuth callback and read by onSuccess, so it carries the openid between the
	 * two steps.
	 */
	String openid = null;
	@Override
	public void onSuccess(Object Bean, List<?> list,Page page, String code, String url) {
		
		// Three replies are handled here by URL: the WeChat user info, the bind and the unbind.
		if(url.equals(Constant.wxApiUrl() + "/sns/userinfo")){
			String jsonStr = (String) Bean;
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws JSONException when "nickname" is absent. That path closes the
				// dialog and shows a toast, and no bind request follows.
				Wx_name = jsonObject.getString("nickname");
				if(openid!=null&&Wx_name!=null){
					apiParams.clear();
					apiParams.put("userId", user.keyId);
					apiParams.put("wx", Wx_name);
					apiParams.put("wxOpenId", openid);
					// The parameter argument is null; the filled apiParams map is what
					// getRequestParams returns.
					mRequester.execute(null, null, URLConstant.BINDING_WXCHAT, this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				hideProgressDialog();
				showToask("无法获取到数据");
			}
		}else if(url.equals(URLConstant.BINDING_WXCHAT)){
			hideProgressDialog();
			// Non-200 codes are turned into a message by ReturnCodeUtil.
			if(code.equals("200")){
				showToask("绑定成功");
				// Wx_name holds the nickname parsed from the user-info reply just before the bind
				// request.
				user.setWx(Wx_name);
				UserDBManager.getManager().modifyProfile(user);
				GaldezaApplication.getInstance().setCurrentUser(user);
				intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}else{
				ReturnCodeUtil.showToast(code);
			}
		}else if(url.equals(URLConstant.USERINFO_DELETEWX)){
			hideProgressDialog();
			if(code.equals("200")){
				showToask("解绑成功");
				// The stored row is reloaded and wx is cleared, then the whole row is written back
				// with insert.
				user = UserDBManager.getManager().getCurrentUser();
				user.setWx(null);
				GaldezaApplication.getInstance().setCurrentUser(user);
				UserDBManager.getManager().insert(user);
				// The ischanged flag is raised only on unbind, not on bind.
				GaldezaApplication.cacheBooleanMap.put("ischanged", true);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				ReturnCodeUtil.showToast(code);
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Failures only close the dialog; no toast is shown.
		hideProgressDialog();
	}

	@Override
	public void onRequest(String url) {
	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_bindtask: 
			// The mIsBindWx flag from onCreate picks between the unbind request and a new
			// authorization.
			if(mIsBindWx){
				apiParams.clear();
				apiParams.put("userId", user.keyId);
				showProgressDialog("解绑中，请稍等...");
				mRequester.execute(null, null, URLConstant.USERINFO_DELETEWX, this);
			}else{
				WxSso();
			}
			break;
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		
		// Every request in this class fills apiParams, so this map supplies their parameters.
		return apiParams;
	}

	private void WxSso(){
		// A new service reference is fetched on each call, under the same "com.umeng.login" key.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		
		UMWXHandler wx = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// The WeChat handler is added to the SDK before doOauthVerify asks for the WEIXIN
		// platform.
		wx.addToSocialSDK();
		
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
				F.out("arg0 ="+ platform);
				// The bind reply, onFailed, and every failed or cancelled authorization close this dialog.
				showProgressDialog("绑定中，请稍等...");
			}
			
			@Override
			public void onError(SocializeException error, SHARE_MEDIA platform) {
				hideProgressDialog();
				showToask("授权失败");
				F.out("arg0 = "+ error +" arg1 = "+platform);
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				F.out("1111");
				if(value != null){	
					
					showToask("授权成功.");
					String token = value.getString("access_token");
					// The openid is stored even when the token is missing, but the chain only
					// continues when both are present.
					openid = value.getString("openid");
					if(token != null && openid != null){
						apiParams.clear();
						apiParams.put("access_token", token);
						apiParams.put("openid", openid);
						// This reply comes back to onSuccess under this same URL, where the
						// nickname is parsed.
						mRequester.execute(null, null, Constant.wxApiUrl() + "/sns/userinfo", WXActivity.this);
					}else {
						hideProgressDialog();
						showToask("无法获取到数据");
					}
				}else{
					hideProgressDialog();
					showToask("授权失败");
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				hideProgressDialog();
				showToask("退出授权");
				
			}
		});
	}
}
