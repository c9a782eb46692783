/*
 * Runs the Weibo bind-and-reward task. On start it queries BIND_WB and sets the label and
 * clickability of one action button from isCanGiveReward. A tap on the bind label calls login,
 * which on a non-empty uid calls getUserInfo; that then posts the screen name and access token to
 * USERINFO_SAVESINAWEIBO. A tap on the claim label posts to GET_BINDWB_REWARD. Every request
 * refills the shared apiParams, and save and reward replies trigger a fresh state query.
 */
package com.galdeza.ichat.ui.contact.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RewardGiftBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.util.List;
import java.util.Map;

public class BindWbTaskActivity extends CommonBaseActivity implements
		HttpAPIResponser, View.OnClickListener {

	private Button mBtnAction;
	/**
	 * Current user captured at construction. Its key id is sent with every request, and its sina
	 * field is updated after a successful save.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private List<RewardGiftBean> giftList;
	private CustomDialog customDialog;

	private HttpAPIRequester mRequester;
	/** 微博授权接口类，提供登陆等功能 **/
	private SsoHandler mSsoHandler;
	/**
	 * Screen name kept between the profile callback and the save reply, so that the reply writes
	 * the same value into the user.
	 */
	private String mSina;
	/**
	 * Reassigned with a fresh Intent in the save reply and returned through setResult.
	 */
	public Intent intent = new Intent();

	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_wb_task);
		
		mRequester = HttpAPIRequester.getInstance();
		initViews();

	}

	private void initViews() {

		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		mBtnAction = (Button) findViewById(R.id.btn_bindtask);
		mBtnAction.setOnClickListener(this);
		ImageView ivBind = (ImageView) findViewById(R.id.img_bindtask);
		ivBind.setImageResource(R.drawable.icon_wbshare);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("绑定微博");

		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setMessage("任务完成,奖励已经发放");
		customDialog.setButtonText("确定");

		initData();

	}

	private void initData() {
		apiParams.clear();
	   apiParams.put("userId", user.getKeyId());
	   // Sends the state query with null in the first two arguments, the same way getReward does.
	   mRequester.execute(null, null, URLConstant.BIND_WB, this);

	}

	private void getReward() {
		showProgressDialog("领取奖励...", true);
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		mRequester.execute(null, null, URLConstant.GET_BINDWB_REWARD, this);
	}
	
	 @Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    /**使用SSO授权必须添加如下代码 **/   
	    super.onActivityResult(requestCode, resultCode, data); 
	    // Only the super call runs while mSsoHandler is null.
	    if (mSsoHandler != null) {     
	        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }  
	} 
	 
	  /**
	   * onClick always passes SINA here, and the same value flows on to getUserInfo.
	   */
	  private void login(SHARE_MEDIA platform) {
	    	
		    /**执行OAuth授权 */ 	
		    mController.doOauthVerify(BindWbTaskActivity.this, platform, new SocializeListeners.UMAuthListener() {
		        @Override
		        public void onStart(SHARE_MEDIA platform) {
		        	showToask( "授权开始...");
		        }
		        
		        @Override
		        public void onError(SocializeException e, SHARE_MEDIA platform) {
		        }
		        
		        @Override
		        public void onComplete(Bundle value, SHARE_MEDIA platform) {
		            String uid = value.getString("uid");
		            // An empty or missing uid stops the flow with a toast, and no profile request
		            // is made.
		            if (!TextUtils.isEmpty(uid)) {		                
		                // 授权成功后获取用户信息
		            	getUserInfo(platform);            	
		            }else {
		            	showToask( "授权失败");
		            }
		        }
		        
		        @Override
		        public void onCancel(SHARE_MEDIA platform) {
		        	showToask( "退出授权");
		        }
		        
		    });
	    }
	private void getUserInfo(SHARE_MEDIA platform) {
	  
	    /**获取相关授权信息 */
	    mController.getPlatformInfo(BindWbTaskActivity.this, platform, new SocializeListeners.UMDataListener() {
	        @Override
	        public void onStart() {
	        	
	        }
	        
	        @Override
	        public void onComplete(int status, Map<String, Object> info) {
	            // Proceeds for any non-null map, whatever the status. A null screen_name or
	            // access_token is still put into the request.
	            if(info != null ){
	            	String screen_name = (String) info.get("screen_name");
	            	String access_token = (String) info.get("access_token");
	            	mSina = screen_name;
	            	showProgressDialog("绑定中，请稍等...");
	   				apiParams.clear();
	   				apiParams.put("userId", user.getKeyId());
	   				apiParams.put("sina", screen_name);
	   				// The access token is sent under the sinaOpenId key.
	   				apiParams.put("sinaOpenId", access_token);
	   				mRequester.execute(apiParams,
	   						URLConstant.USERINFO_SAVESINAWEIBO, BindWbTaskActivity.this);
	                
	            }
	        }
	    });
	    
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {

		// Runs on every reply, including the initial query, which showed no dialog.
		hideProgressDialog();
		if ("200".equals(code)) {
			if (url.equals(URLConstant.BIND_WB)) {
				JSONObject obj = JSONObject.parseObject(data.toString());
				String remind = obj.getString("remind");
				String isCanGiveReward = obj.getString("isCanGiveReward");
				((TextView) findViewById(R.id.tv_bindtask)).setText(remind);
				// onClick compares against these labels, so they must stay identical to the ones
				// there. For example, code 2 shows the claim label and a tap then calls getReward.
				// Unknown codes leave the button unchanged.
				if (isCanGiveReward.equals("0")) { // 不可领取奖励且未绑定
					mBtnAction.setText("任务已关闭 ");
					mBtnAction.setSelected(false);
					mBtnAction.setClickable(false);

				} else if (isCanGiveReward.equals("1")) { // 可领取奖励且未绑定
					mBtnAction.setText("绑定微博");
					mBtnAction.setSelected(false);
					mBtnAction.setClickable(true);

				} else if (isCanGiveReward.equals("2")) { // 已绑定
					mBtnAction.setText("领取奖励");
					mBtnAction.setSelected(false);
					mBtnAction.setClickable(true);

				} else if (isCanGiveReward.equals("3")) { // 已领取奖励
					mBtnAction.setText("奖励已领取");
					mBtnAction.setSelected(true);
					mBtnAction.setClickable(false);
				}
			}else if(url.equals(URLConstant.USERINFO_SAVESINAWEIBO)){
				// Stores the held screen name on the user and persists it. The application's
				// current user is not reassigned here.
				user.setSina(mSina);
				UserDBManager.getManager().modifyProfile(user);
				intent = new Intent();
		   		setResult(RESULT_OK, intent);
				showToask("绑定成功");
				// Refreshes the task state so the button moves on from the bind label.
				initData();
			}else if(url.equals(URLConstant.GET_BINDWB_REWARD)){
				GlobalMediaPlayer.getPlayer().start(R.raw.diaoluo_da);
				customDialog.show();
				// Refreshes the state after the reward so the button can reach the claimed label.
				initData();
			}
		} else {
			// Non-"200" codes are shown through ReturnCodeUtil regardless of which URL replied.
			ReturnCodeUtil.showToast(code);
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("网络异常，请稍后重试");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_bindtask:
			// Dispatch uses the button's visible text, so the closed and claimed labels fall
			// through both checks.
			if (mBtnAction.getText().equals("绑定微博")) {
				login(SHARE_MEDIA.SINA);
			} else if (mBtnAction.getText().equals("领取奖励")) {
				getReward();
			}
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		default:
			break;
		}
	}
}
