/*
 * Lets the current user bind or unbind a Sina Weibo account. onCreate reads the user's stored sina
 * value, and initViews labels the single button from it. A click either sends an unbind request or
 * starts Umeng OAuth. A successful OAuth fetches the platform profile and then sends a save
 * request carrying the screen name and access token. onSuccess matches each server reply by URL,
 * updates the user in the database and in the application, returns RESULT_OK and closes the
 * activity.
 */
package com.galdeza.ichat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

public class WBActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser{
	
	/**
	 * The only action button; its label and its click branch both depend on user_Sina.
	 */
	private Button mBtnAction;
	/** 新浪微博 */
	private String user_Sina = "";
	/**
	 * Screen name from the platform profile, kept here until the save reply arrives so the user
	 * object changes only after the server accepts it.
	 */
	private String mSina ;

	/**
	 * Read once when the activity is built. Binding changes this same object and then sets it back
	 * as the application's current user; unbinding reloads it from the database first.
	 */
	private User user = GaldezaApplication.getInstance().getCurrentUser();
	private HttpAPIRequester mRequester;
	/**
	 * Umeng service used first for the OAuth step and then for the profile lookup.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_task_wb);
		// Captured once; a bind or unbind in this activity finishes it, so the value is never
		// refreshed.
		user_Sina = user.getSina();
		mSina = null;
		mRequester = HttpAPIRequester.getInstance();
		initViews();
	}

	private void initViews(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		mBtnAction = (Button) findViewById(R.id.btn_bindtask);
		mBtnAction.setBackgroundResource(R.drawable.icon_2bind_2);
		mBtnAction.setOnClickListener(this);
		((ImageView)findViewById(R.id.img_bindtask)).setImageResource(R.drawable.icon_wbshare);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("新浪微博绑定");
		// A null or empty value both count as unbound and get the bind labels.
		if (user_Sina != null && StringUtils.isNotEmpty(user_Sina)) {
			mBtnAction.setText("解除新浪微博绑定");
			((TextView)findViewById(R.id.tv_bindtask)).setText("已经绑定新浪微博，是否解除绑定");
		}else{
			mBtnAction.setText("绑定新浪微博");
			((TextView)findViewById(R.id.tv_bindtask)).setText("尚未绑定新浪微博,是否绑定");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_bindtask:
			// Same test as initViews, so the action always matches the label shown.
			if (user_Sina != null && StringUtils.isNotEmpty(user_Sina)) {
				showProgressDialog("解绑中，请稍等...");
				// apiParams is shared by every request here, so it is cleared to keep keys from an
				// earlier request out of this one.
				apiParams.clear();
				apiParams.put("userId", user.keyId);
				mRequester.execute(apiParams, URLConstant.USERINFO_DELETESINAWEIBO,this);
			}else{
				login(SHARE_MEDIA.SINA);
			}
			break;
		}
	}
	/**
	 * 授权登录
	 * */
	private void login(final SHARE_MEDIA platform){
		// Authorization must return a non-empty uid before getUserInfo runs, so a bind request
		// needs both SDK steps to succeed.
		mController.doOauthVerify(WBActivity.this, platform,  new SocializeListeners.UMAuthListener(){

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A missing or empty uid ends the flow with a toast; no request is sent.
				String uid = value.getString("uid");
				if(!TextUtils.isEmpty(uid)){
					getUserInfo(platform);
				}else{
					showToask("授权失败");
				}
			}
			@Override
			public void onError(SocializeException error, SHARE_MEDIA platform) {
			}

			@Override
			public void onStart(SHARE_MEDIA platform) {
				showToask("授权开始...");
				
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				showToask("退出授权");
				
			}
		});
	}
	/**
	 * 获取用户昵称
	 * */
	private void getUserInfo(final SHARE_MEDIA platform){
		// Runs only after authorization, and the bind request is sent from inside this callback.
		mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
			
			@Override
			public void onStart() {
				
			}
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// When info is null nothing happens: no dialog is shown and no request is made.
				if(info != null){
					String screen_name = (String) info.get("screen_name");
					String access_token = (String) info.get("access_token");
					mSina = screen_name;
					showProgressDialog("绑定中，请稍等...");
					apiParams.clear();
					apiParams.put("userId", user.keyId);
					apiParams.put("sina", screen_name);
					// The server receives the access token under the sinaOpenId key.
					apiParams.put("sinaOpenId", access_token);
					mRequester.execute(apiParams, URLConstant.USERINFO_SAVESINAWEIBO,WBActivity.this);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 将授权回调交给 SsoHandler 处理 */
		if(mSsoHandler != null){
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private SsoHandler mSsoHandler;
	
	@Override
	public void onSuccess(Object Bean, List<?> list,Page page,String code, String url) {
		hideProgressDialog();
		if(URLConstant.USERINFO_SAVESINAWEIBO.equals(url)){
			// "200" commits the bind, "42" means another account already holds this Weibo, and any
			// other code only closes the dialog.
			if("200".equals(code)){
				user.setSina(mSina);
				// Saved to the database before it becomes the application's current user.
				UserDBManager.getManager().modifyProfile(user);
				GaldezaApplication.getInstance().setCurrentUser(user);
				intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				showToask("绑定成功");
			}else if(code.equals("42")){
				showToask("该新浪微博已被其他用户绑定");
			}
		}else if(URLConstant.USERINFO_DELETESINAWEIBO.equals(url)){
			if("200".equals(code)){
				// Unbinding reloads the stored user, clears sina and writes the whole row back
				// (modifyProfile skips null columns).
				user = UserDBManager.getManager().getCurrentUser();
				user.setSina(null);
				GaldezaApplication.getInstance().setCurrentUser(user);
				UserDBManager.getManager().insert(user);
				setResult(RESULT_OK, intent);
				finish();
				showToask("解绑成功");
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// The same toast covers both requests, and the activity stays open.
		hideProgressDialog();
		showToask("网络连接失败，请检查网络");
	}

	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

}
