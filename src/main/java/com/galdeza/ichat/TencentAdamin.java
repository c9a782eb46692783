/*
 * Binds or unbinds the current user's QQ account. What the button does depends on whether the user
 * already has a tencent value. An empty value starts QQ authorization through the Umeng social
 * SDK, then fetches the QQ profile and posts the user id, screen name and openid to
 * USERINFO_SAVETENCENT. A non-empty value posts the user id to USERINFO_DELETETENCENT. On success,
 * onSuccess updates the stored and in-memory user, sets the ischanged flag in the application
 * cache, returns RESULT_OK and closes the screen.
 */
package com.galdeza.ichat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

public class TencentAdamin extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {
	
	private Button mBtnAction;
	private UMSocialService mController;
	/**
	 * Because it is static, the instance created by the latest onCreate is shared by all instances
	 * and is later used for logout.
	 */
	public static Tencent mTencent;
	private HttpAPIRequester mRequester;
	private String openId;
	private String user_qq = "";
	private String name_qq = null;
	/**
	 * This is read when the activity object is constructed, before onCreate, so a current user
	 * must already be set in the application.
	 */
	private User user = GaldezaApplication.getInstance().getCurrentUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_task_wb);
		mRequester = HttpAPIRequester.getInstance();
		name_qq = null;
		// This snapshot picks both the initial labels and the click action; it is not updated
		// after a bind, because the screen closes instead.
		user_qq = user.getTencent();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		
		mBtnAction = (Button)findViewById(R.id.btn_bindtask);
		ImageView imgState = (ImageView)findViewById(R.id.img_bindtask);
		imgState.setImageResource(R.drawable.icon_qq_bind);
		mBtnAction.setBackgroundResource(R.drawable.icon_2bind_2);
		mBtnAction.setOnClickListener(this);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("腾讯QQ绑定");
		if(StringUtils.isNotEmpty(user_qq)) {
			mBtnAction.setText("解除腾讯QQ绑定");
			((TextView)findViewById(R.id.tv_bindtask)).setText("已经绑定腾讯QQ，是否解除绑定");
		} else {
			mBtnAction.setText("绑定腾讯QQ");
			((TextView)findViewById(R.id.tv_bindtask)).setText("尚未绑定腾讯QQ绑定,是否绑定");
		}
		
		// Prepares the Umeng controller and adds a QQ SSO handler to the SDK before any
		// authorization starts from onClickLogin.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
	    qqSsoHandler.addToSocialSDK();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_bindtask:
			// No stored QQ name leads to binding, and any stored name leads to unbinding.
			if(user_qq == null || !StringUtils.isNotEmpty(user_qq)){
				onClickLogin();
			} else {
				showProgressDialog("解绑中，请稍等...");
				apiParams.clear();
				apiParams.put("userId", user.keyId);
				mRequester.execute(apiParams, URLConstant.USERINFO_DELETETENCENT, this);
			}
			break;
		default:
			break;
		}
	}
	
	private void onClickLogin() {
		 // Authorization runs in two asynchronous steps: the OAuth callback gives the openid, then
		 // a profile request gives the screen name. The bind request starts only after both.
		 mController.doOauthVerify(this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
	            @Override
	            public void onStart(SHARE_MEDIA platform) {
	                showToask("授权开始...");
	            }

	            @Override
	            public void onError(SocializeException e, SHARE_MEDIA platform) {
	            	showToask("授权错误");
	            }

	            @Override
	            public void onComplete(Bundle value, SHARE_MEDIA platform) {
	            	// It is kept in a field because the nested profile callback later sends it
	            	// with the bind request.
	            	openId = value.getString("openid");

	                mController.getPlatformInfo(TencentAdamin.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
	                    @Override
	                    public void onStart() {

	                    }

	                    @Override
	                    public void onComplete(int status, Map<String, Object> info) {

	                        // Status 200 with no screen_name skips binding without a message,
	                        // while other statuses or a null map show an error toast.
	                        if(status == 200 && info != null){
	                        	name_qq = (String)info.get("screen_name");
	                        	if(name_qq != null) {
		                        	showProgressDialog("绑定中，请稍等...");
		                        	apiParams.clear();
		            				apiParams.put("userId", user.keyId);
		            				apiParams.put("tencent", name_qq);
		            				apiParams.put("qqOpenId", openId);
		            				// Passing this activity as the responder sends the reply to
		            				// onSuccess with url USERINFO_SAVETENCENT.
		            				mRequester.execute(apiParams, URLConstant.USERINFO_SAVETENCENT, TencentAdamin.this);
		            				
	                        	} 
	                        }else{
	                            showToask("获取数据出现异常");

	                        }
	                    }
	                });
	            	
	            }

	            @Override
	            public void onCancel(SHARE_MEDIA platform) {
	            	showToask("授权取消");
	            }
	        });
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		if (URLConstant.USERINFO_SAVETENCENT.equals(url)) {
			if ("200".equals(code)) {
				// The screen name sent to the server becomes the user's tencent value, so a
				// reopened screen shows the unbind state.
				user.setTencent(name_qq);
				UserDBManager.getManager().modifyProfile(user);
				GaldezaApplication.getInstance().setCurrentUser(user);
				// ischanged records in the shared application cache that the profile data changed.
				GaldezaApplication.cacheBooleanMap.put("ischanged",true);
				intent =  new Intent();
				setResult(Activity.RESULT_OK, intent);
				// Ends the QQ SDK session once the binding is saved on the server.
				mTencent.logout(this);
				finish();
				// The toast comes after finish was requested, because finish does not stop the
				// rest of this method.
				showToask("绑定成功");
			} else {
				ReturnCodeUtil.showToast(code);
			}
		} else if (URLConstant.USERINFO_DELETETENCENT.equals(url)) {
			if ("200".equals(code)) {
				// A fresh database copy has tencent cleared, becomes the in-memory user and is
				// written back with insert.
	            user = UserDBManager.getManager().getCurrentUser();
	            user.setTencent(null);
				GaldezaApplication.getInstance().setCurrentUser(user);
	            UserDBManager.getManager().insert(user);
	            GaldezaApplication.cacheBooleanMap.put("ischanged",true);
	            setResult(Activity.RESULT_OK, intent);
	            finish();
	            showToask("解绑成功");
			} else {
				ReturnCodeUtil.showToast(code);
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		// Bind and unbind failures show the same message, since url is not checked.
		showToask("网络连接失败，请检查网络");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

}
