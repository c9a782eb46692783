/*
 * Runs a bind-Weixin task screen: it loads the task's status from the server, turns the single
 * action button into a bind, claim or already-claimed state, and drives the matching flow when it
 * is tapped. Binding goes through Umeng OAuth, then the Weixin userinfo endpoint for the nickname,
 * then a server save. Claiming posts the task order id and adds the returned gifts to the local
 * gift store. Every request shares the inherited apiParams map, which is cleared and refilled
 * right before each execute and read back through getRequestParams. onSuccess tells the replies
 * apart by the action flag given to execute.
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
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.PerfectDataTaskOrder;
import com.galdeza.ichat.bean.RewardGiftBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.MyGiftDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWxTaskActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser {
	private HttpAPIRequester mRequester;
	private Button mBtnAction;
	private PerfectDataTaskOrder dataTaskOrder;
	/**
	 * Read once when the activity is constructed; a successful bind updates this same object and
	 * writes it back to the database and the application.
	 */
	private User user=UserDBManager.getManager().getCurrentUser();
	/**
	 * Nickname from the Weixin userinfo reply, kept so the save-success branch can store it on the
	 * user.
	 */
	private String Wx_name=null;
	/**
	 * Set in the OAuth callback and sent with the nickname in the save request; both must be
	 * non-null before that request goes out.
	 */
	private String openid=null;
	private CustomDialog customDialog;
	private List<RewardGiftBean> giftList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_wb_task);
		mRequester = new HttpAPIRequester(this);
		// Drops any Weixin nickname or open id left in the shared application cache, so this
		// screen starts without them.
		if(GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.WX_NICKNAME)){
			GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.WX_NICKNAME);
	    }
		if(GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.WX_OPPENID)){
			GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.WX_OPPENID);
	    }
		initViews();	
	}
	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.btn_bindtask)).setOnClickListener(this);
		((ImageView)findViewById(R.id.img_bindtask)).setImageResource(R.drawable.icon_wx_bind);
		((TextView)this.findViewById(R.id.TITLE_TEXT)).setText("微信绑定");
		mBtnAction=(Button)findViewById(R.id.btn_bindtask);
		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setMessage("任务完成,奖励已经发放");
		customDialog.setButtonText("确定");
		initData();
	}
	private void initData(){
		// The reply to this status load sets dataTaskOrder, which getReward needs, so the claim
		// action is only offered after it returns. It runs again after a successful bind or claim
		// to refresh the button.
		showProgressDialog("加载中...", true);
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		mRequester.execute(null,null, URLConstant.BIND_WX);
		
	}
	private void getReward(){
		showProgressDialog("领取奖励中...", true);
		apiParams.clear();
		// Uses the keyId of the task order that initData loaded; reachable only when the button
		// shows the claim label, which is set after that order is parsed.
		apiParams.put("keyId", dataTaskOrder.keyId);
		mRequester.execute(null,null, URLConstant.GET_BINDWX_REWARD);
	}
	/**微信授权*/
	private void WxSso(){
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	    UMWXHandler WxHandler = new UMWXHandler(this,"YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
	    WxHandler.addToSocialSDK(); 
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
	            @Override
	            public void onStart(SHARE_MEDIA arg0) {
	            	F.out("arg0 ="+arg0);
	            	showToask("授权开始");
	            }
	            @Override
	            public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
	            	showToask("授权失败");
	            	F.out("arg0 = "+arg0+" arg1 = "+arg1);
	            }
	            @Override
	            public void onComplete(Bundle value, SHARE_MEDIA arg1) {
	              	F.out("1111");
	              if(null != value){
	            	 showToask("授权成功.");
	            	 String access_token=value.getString("access_token");
	            	 openid =value.getString("openid");
	            	 // The userinfo call needs both token and open id; its reply reaches onSuccess
	            	 // with the endpoint URL as the action flag.
	            	 if(access_token!=null&&openid!=null){
	            		
	            		 apiParams.clear();
							apiParams.put("access_token", access_token);
							apiParams.put("openid", openid);
							mRequester.execute(null,null, "https://api.weixin.qq.com/sns/userinfo"); 
	            	 }else{
		            		showToask("无法获取到数据");
		            	}
	                   
	               
	              }else{
	            	  showToask("授权失败");
	              }
	                
	             
	            }
	            @Override
	            public void onCancel(SHARE_MEDIA arg0) {
	            	showToask("退出授权");
	            }
	        });
	}
	@Override
	public void onSuccess(Object jsonbj, List<?> list, Page page, String errorcode, String actionflag) {
		// A flag that matches none of the branches is ignored.
		if(actionflag.equals("https://api.weixin.qq.com/sns/userinfo")){
			String data=(String) jsonbj;
			JSONObject jobj;
			try {
				jobj = new JSONObject(data);
				Wx_name=jobj.getString("nickname");
				// With the open id from OAuth and the nickname from this reply, the binding is
				// saved on the server. A reply without "nickname" throws JSONException and shows
				// the no-data toast instead.
				if(openid!=null&&Wx_name!=null){
					showProgressDialog("微信绑定中...", true);
					apiParams.clear();
					apiParams.put("userId", user.getKeyId());
					apiParams.put("wx", Wx_name);
					apiParams.put("wxOpenId", openid);
					mRequester.execute(null,null, URLConstant.USERINFO_SAVEWX);
	            }
			} catch (JSONException e) {
				e.printStackTrace();
				showToask("无法获取到数据");
			}
		}else if(actionflag.equals(URLConstant.USERINFO_SAVEWX)){
				hideProgressDialog();
				// Code "200" means saved: the nickname goes onto the local user, RESULT_OK tells
				// the caller the profile changed, and initData reloads the task so the button
				// moves on. Code "43" means another account already holds this Weixin.
				if(errorcode.equals("200")){
					showToask("绑定成功");
					user.setWx(Wx_name);
					UserDBManager.getManager().modifyProfile(user);
					GaldezaApplication.getInstance().setCurrentUser(user);
					intent=new Intent();
					setResult(RESULT_OK,intent);
					initData();
				}else if(errorcode.equals("43")){
					showToask("该微信已被其他用户绑定");
				}else{
					showToask("绑定失败");
				}
			
		}else if(actionflag.equals(URLConstant.BIND_WX)){
			hideProgressDialog();
			if(errorcode.equals("200")){
				try {
					JSONObject obj=new JSONObject(jsonbj.toString());
					String taskOrder=obj.getString("taskOrder");
					dataTaskOrder=JsonUtil.toObject(taskOrder, PerfectDataTaskOrder.class);
					String remind=obj.getString("remind");
					((TextView)findViewById(R.id.tv_bindtask)).setText(remind);
					String isCanGiveReward=obj.getString("isCanGiveReward");
					// Status 0 offers binding. Status 1 with isCanGiveReward "1" offers the claim.
					// Status 1 with "0" shows the claimed label, selected and not clickable. Any
					// other combination leaves the button unchanged. onClick matches these exact
					// labels, so changing a text here must be mirrored there.
					if(dataTaskOrder.status==0){
						mBtnAction.setText("绑定微信");
						mBtnAction.setSelected(false);
						mBtnAction.setClickable(true);
					}else if(dataTaskOrder.status==1&&isCanGiveReward.equals("1")){
						mBtnAction.setText("领取奖励");
						mBtnAction.setSelected(false);
						mBtnAction.setClickable(true);
					}else if(dataTaskOrder.status==1&&isCanGiveReward.equals("0")){
						mBtnAction.setText("奖励已领取");
						mBtnAction.setSelected(true);
						mBtnAction.setClickable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(actionflag.equals(URLConstant.GET_BINDWX_REWARD)){
			hideProgressDialog();
			if(errorcode.equals("200")){
				try {
					GlobalMediaPlayer.getPlayer().start(R.raw.diaoluo_da);
					customDialog.show();
					// The status refresh is requested before the gift list is parsed, so it still
					// goes out if gift parsing throws.
					initData();
					JSONObject obj=new JSONObject(jsonbj.toString());
					String giftlist=obj.getString("rewardGiftList");
					giftList=JsonUtil.toObjectList(giftlist, RewardGiftBean.class);
					for (int i = 0; i <giftList.size(); i++) {
						String GiftId=giftList.get(i).giftId;
						int num=giftList.get(i).num;
						MyGiftDBManager.getManager().addGiftNum(GiftId, num);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
	}
	@Override
	public void onFailed(Exception arg0, String arg1) {
		// Serves all four requests: it hides the progress dialog and toasts, with no state rolled
		// back.
		hideProgressDialog();
		showToask("请求失败");
		
	}
	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
	@Override
	public void onRequest(String arg0) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_bindtask:
			// The label set by the last status reply chooses between binding and claiming; the
			// claimed label matches neither branch.
			if(mBtnAction.getText().equals("绑定微信")){
				WxSso();
			}else if(mBtnAction.getText().equals("领取奖励")){
				getReward();
			}
			break;
		}
	}
}
