/*
 * Runs the QQ bind-and-reward task. On start it queries BIND_QQ for the task state and relabels a
 * single action button from the returned isCanGiveReward code. A tap dispatches on the button's
 * current label: either to the social SDK's OAuth flow, whose profile callback posts the screen
 * name and openid to USERINFO_SAVETENCENT, or to GET_BINDQQ_REWARD. All three requests share the
 * inherited apiParams map, which is cleared before each fill. After a save or reward reply the
 * code re-queries BIND_QQ so the button shows the new state.
 */
package com.galdeza.ichat.ui.contact.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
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

public class BindQQTaskActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {
	private Button mBtnAction;
	/**
	 * Current user, read when the activity is constructed. Its key id goes into every request, and
	 * after a successful save it is modified and persisted.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private List<RewardGiftBean> giftList;
	private CustomDialog customDialog;
	private HttpAPIRequester mRequester;
	/**
	 * Created again in each onCreate and used only to log out once the bind is saved. Being
	 * static, it is shared by all instances of this activity.
	 */
	public static Tencent mTencent;
	/**
	 * Screen name taken from the profile callback. It is kept until the save reply so that the
	 * same value is written into the local user.
	 */
	private String name_qq = null;
	/**
	 * Set in the OAuth completion before the profile request, so it is ready when the profile
	 * callback builds the save request.
	 */
	private String openId;
	private UMSocialService mController;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_wb_task);

		mRequester = HttpAPIRequester.getInstance();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this);
		initViews();
		
	}

	private void initViews() {

		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		mBtnAction = (Button) findViewById(R.id.btn_bindtask);
		ImageView ivBind = (ImageView) findViewById(R.id.img_bindtask);
		ivBind.setImageResource(R.drawable.icon_qq_bind);
		mBtnAction.setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("腾讯QQ绑定");

		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setMessage("任务完成,奖励已经发放");
		customDialog.setButtonText("确定");
		
		 // The QQ SSO handler is added to the social SDK here, before onClickLogin can call
		 // doOauthVerify through this controller.
		 mController =
		UMServiceFactory.getUMSocialService("com.umeng.login");
		// 添加QQ支持
		  UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
		                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		  qqSsoHandler.addToSocialSDK();
		initData();

	}

	private void initData() {
		// apiParams is shared, so it is cleared first. Otherwise keys such as tencent or qqOpenId
		// left over from a save request would be sent again.
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		mRequester.execute(URLConstant.BIND_QQ, this);

	}
	
	private void getReward(){
		// The progress dialog is closed by hideProgressDialog at the start of both onSuccess and
		// onFailed.
		showProgressDialog("领取奖励中...", true);
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		mRequester.execute(URLConstant.GET_BINDQQ_REWARD, this);
	}

	 private void onClickLogin() {
	     
	        // Authorization runs in two asynchronous steps: OAuth returns the openid, then
	        // getPlatformInfo returns the profile, and only then is the save request sent.
	        mController.doOauthVerify(BindQQTaskActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
	            @Override
	            public void onStart(SHARE_MEDIA platform) {
	                showToask( "授权开始...");
	            }
	            
	            @Override
	            public void onError(SocializeException e, SHARE_MEDIA platform) {

	            	showToask( "授权错误");
	            }
	            
	            @Override
	            public void onComplete(Bundle value, SHARE_MEDIA platform) {
	                openId = value.getString("openid");	               
	                   
	                    //获取相关授权信息
	                    mController.getPlatformInfo(BindQQTaskActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
	                        @Override
	                        public void onStart() {
	                            
	                        }
	                        
	                        @Override
	                        public void onComplete(int status, Map<String, Object> info) {
	                           
	                            // Proceeds only on status 200 with a non-null map. If screen_name
	                            // is null, the callback ends with no toast and no request.
	                            if(status == 200 && info != null){
	                            	name_qq =(String) info.get("screen_name");
	                            	if(name_qq!=null){
	                            		showProgressDialog("绑定中，请稍等...");
		                            	apiParams.clear();
						   				apiParams.put("userId", user.getKeyId());
						   				apiParams.put("tencent", name_qq);
						   				apiParams.put("qqOpenId", openId);
						   				mRequester.execute(apiParams,
						   						URLConstant.USERINFO_SAVETENCENT, BindQQTaskActivity.this);
	                            	}
	                            }else{
	                            	showToask( "获取数据出现异常");
	                            }
	                        }
	                    });
	                
	            }
	            
	            @Override
	            public void onCancel(SHARE_MEDIA platform) {
	            	showToask( "授权取消");
	            }
	        });
	    }

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Runs on every reply, including the initial state query, which opened no dialog.
		hideProgressDialog();
		if ("200".equals(code)) {
			if (url.equals(URLConstant.BIND_QQ)) {
				JSONObject obj = JSONObject.parseObject(data.toString());
				String remind = obj.getString("remind");
				((TextView)findViewById(R.id.tv_bindtask)).setText(remind);
				// The label set in each branch is what onClick later compares. For example, code 1
				// sets the bind label and a tap then calls onClickLogin, while code 2 sets the
				// claim label and a tap calls getReward. These strings must therefore stay
				// identical to the ones in onClick. Any other code leaves the button as it was.
				String isCanGiveReward = obj.getString("isCanGiveReward");
				if (isCanGiveReward.equals("0")) { // 不可领取奖励且未绑定
					mBtnAction.setText("任务已关闭 ");
					mBtnAction.setSelected(false);
					mBtnAction.setClickable(false);

				} else if (isCanGiveReward.equals("1")) { // 可领取奖励且未绑定
					mBtnAction.setText("绑定腾讯QQ");
					mBtnAction.setSelected(false);
					mBtnAction.setClickable(true);

				} else if (isCanGiveReward.equals("2")) { // 已绑定
					mBtnAction.setText("领取奖励");
					mBtnAction.setSelected(false);
					mBtnAction.setClickable(true);

				} else if (isCanGiveReward.equals("3")) { // 已领取奖励

					mBtnAction.setText("奖励已领取");
					// Selected is true only in the claimed state, so the button can be drawn
					// differently there.
					mBtnAction.setSelected(true);
					mBtnAction.setClickable(false);
				}
			}else if(url.equals(URLConstant.USERINFO_SAVETENCENT)){
				// name_qq is written to the local user, saved through UserDBManager and set as the
				// application's current user, so other screens read the new binding.
				user.setTencent(name_qq);
				UserDBManager.getManager().modifyProfile(user);
				GaldezaApplication.getInstance().setCurrentUser(user);
				intent = new Intent();
		   		// Returns RESULT_OK to whichever activity started this one for a result.
		   		setResult(RESULT_OK, intent);
				mTencent.logout(this);
				showToask("绑定成功");
				// Re-queries the state so the button moves on from the bind label.
				initData();
			}else if(url.equals(URLConstant.GET_BINDQQ_REWARD)){
				GlobalMediaPlayer.getPlayer().start(R.raw.diaoluo_da);
				customDialog.show();	
				// Re-queries the state after the reward so the button can switch to the claimed
				// label.
				initData();
			}
		} else {
			// Any code other than "200" is passed to ReturnCodeUtil, and the URL is not consulted.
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
			// Dispatch depends on the visible text, not on a stored state. Labels such as the
			// closed one, which carries a trailing space, match neither branch.
			if (mBtnAction.getText().equals("绑定腾讯QQ")) {
				onClickLogin();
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
