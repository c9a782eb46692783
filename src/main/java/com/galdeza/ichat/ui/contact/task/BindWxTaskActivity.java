/*
 * Drives a WeChat-binding task screen. It asks the server for the task state and turns that state
 * into the label and clickability of one action button. The button's current label decides whether
 * a tap starts WeChat authorization or claims the reward. Authorization yields an access token and
 * openid, which are used to fetch the WeChat nickname; nickname and openid are then posted to the
 * server, saved on the local user, and the task state is reloaded. Every request shares the
 * inherited apiParams map, so each sender clears and refills it just before executing, and every
 * reply lands in onSuccess, which branches on the request URL.
 */
package com.galdeza.ichat.ui.contact.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RewardGiftBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.util.List;
import java.util.Map;

public class BindWxTaskActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {
	/**
	 * Read once when the activity is constructed; its key id goes into every request, and its wx
	 * field is updated after a successful binding.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private HttpAPIRequester mRequester;
	private Button mBtnAction;
	/**
	 * Wx_name and openid are fields because they arrive in separate callbacks: openid in the OAuth
	 * result, the nickname in the user-info reply. Both are needed when the bind request is sent,
	 * and Wx_name is written to the user once binding succeeds.
	 */
	private String Wx_name = null;
	private String openid = null;
	private List<RewardGiftBean> giftList;

	private CustomDialog customDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_wb_task);
		mRequester = HttpAPIRequester.getInstance();
		// Drops any WeChat nickname and openid left in the application-wide cache by an earlier
		// run; containsKey only guards each remove.
		if (GaldezaApplication.cacheMap
				.containsKey(GaldezaApplication.CacheMapKeys.WX_NICKNAME)) {
			GaldezaApplication.cacheMap
					.remove(GaldezaApplication.CacheMapKeys.WX_NICKNAME);
		}

		if (GaldezaApplication.cacheMap
				.containsKey(GaldezaApplication.CacheMapKeys.WX_OPPENID)) {
			GaldezaApplication.cacheMap
					.remove(GaldezaApplication.CacheMapKeys.WX_OPPENID);
		}
		initViews();
	}

	/**
	 * 初始化控件信息
	 * 
	 */
	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		mBtnAction = (Button) findViewById(R.id.btn_bindtask);
		mBtnAction.setOnClickListener(this);
		((ImageView) findViewById(R.id.img_bindtask))
				.setImageResource(R.drawable.icon_wx_bind);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("微信绑定");
		// Built once here and shown again after each successful reward claim.
		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setMessage("任务完成,奖励已经发放");
		customDialog.setButtonText("确定");
		initData();
	}

	/**
	 * 获得基本数据
	 */
	private void initData() {
		// Clearing first matters because apiParams is shared by every request on this screen;
		// leftover keys such as wx or wxOpenId would otherwise be sent along with the status
		// query.
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		mRequester.execute(null, null, URLConstant.BIND_WX, this);
	}

	/**
	 * 获得奖励
	 */
	private void getReward() {
		// The progress dialog stays up until onSuccess or onFailed hides it.
		showProgressDialog("领取奖励中...", true);
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		mRequester.execute(null, null, URLConstant.GET_BINDWX_REWARD, this);
	}

	private void WxSso() {
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.login");
		UMWXHandler wx = new UMWXHandler(this, "YOUR_WX_APP_ID",
				"YOUR_WX_APP_SECRET");
		wx.addToSocialSDK();
		// The listener only sends the user-info request; binding itself continues in onSuccess
		// once that reply arrives.
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA arg0) {
						F.out("arg0 =" + arg0);
						showToask("授权开始");
					}

					@Override
					public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
						hideProgressDialog();
						showToask("授权失败");
						F.out("arg0 = " + arg0 + " arg1 = " + arg1);
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA arg1) {
						F.out("1111");
						if (value != null) {
							showToask("授权成功.");
							String access_token = value
									.getString("access_token");
							// Stored in the field, not a local, so the later bind request in
							// onSuccess can send it.
							openid = value.getString("openid");
							if (access_token != null && openid != null) {
								apiParams.clear();
								apiParams.put("access_token", access_token);
								apiParams.put("openid", openid);
								mRequester
										.execute(null, null,
												Constant.wxApiUrl() + "/sns/userinfo",
												BindWxTaskActivity.this);
							} else {
								hideProgressDialog();
								showToask("无法获取到数据");
							}

						} else {
							hideProgressDialog();
							showToask("授权失败");
						}

					}

					@Override
					public void onCancel(SHARE_MEDIA arg0) {
						hideProgressDialog();
						showToask("退出授权");
					}
				});
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Only code "200" counts as success (WeChat's user-info reply carries no code); any other
		// code hides the progress dialog and is shown through ReturnCodeUtil.
		if ("200".equals(code) || url.equals(Constant.wxApiUrl() + "/sns/userinfo")) {
			if (url.equals(Constant.wxApiUrl() + "/sns/userinfo")) {
				String userInfo = (String) data;
				// The user-info reply is read as a raw JSON string, and only its nickname is used.
				JSONObject object = JSONObject.parseObject(userInfo);
				Wx_name = object.getString("nickname");
				// Without an openid or a nickname, no binding request is sent and a toast says so.
				if (openid != null && Wx_name != null) {
					showProgressDialog("微信绑定中...", true);
					apiParams.clear();
					apiParams.put("userId", user.getKeyId());
					apiParams.put("wx", Wx_name);
					apiParams.put("wxOpenId", openid);
					mRequester.execute(null, null,
							URLConstant.BINDING_WXCHAT, this);
				} else {
					showToask("无法获取到数据");
				}
			} else if (url.equals(URLConstant.BINDING_WXCHAT)) {
				hideProgressDialog();
				showToask("绑定成功");
				// The local user changes only after the server confirms the binding. It is then
				// stored in the database and set as the application's current user, and RESULT_OK
				// tells the caller a binding happened. initData reloads the task state so the
				// button follows whatever the server now reports.
				user.setWx(Wx_name);
				UserDBManager.getManager().modifyProfile(user);
				GaldezaApplication.getInstance().setCurrentUser(user);
				intent = new Intent();
				setResult(RESULT_OK, intent);
				initData();
			} else if (url.equals(URLConstant.BIND_WX)) {
				hideProgressDialog();
				JSONObject obj = JSONObject.parseObject(data.toString());
				String remind = obj.getString("remind");
				TextView tv_bindtask = (TextView) findViewById(R.id.tv_bindtask);
				tv_bindtask.setText(remind);
				String isCanGiveReward = obj.getString("isCanGiveReward");
				// Maps 0 to closed and unclickable, 1 to bind, 2 to claim, 3 to claimed and
				// unclickable; any other value leaves the button as it was. onClick compares
				// against these exact labels, so a label changed here must also be changed there.
				if (isCanGiveReward.equals("0")) {
					mBtnAction.setText("任务已关闭 ");
					mBtnAction.setSelected(false);
					mBtnAction.setClickable(false);
				} else if (isCanGiveReward.equals("1")) {
					mBtnAction.setText("绑定微信");
					mBtnAction.setSelected(false);
					mBtnAction.setClickable(true);
				} else if (isCanGiveReward.equals("2")) {
					mBtnAction.setText("领取奖励");
					mBtnAction.setSelected(false);
					mBtnAction.setClickable(true);
				} else if (isCanGiveReward.equals("3")) {
					mBtnAction.setText("奖励已领取");
					mBtnAction.setSelected(true);
					mBtnAction.setClickable(false);
				}

			} else if (url.equals(URLConstant.GET_BINDWX_REWARD)) {
				hideProgressDialog();
				// After a claim, the sound and dialog confirm it, and initData reloads the state
				// so the button shows what the server reports next.
				GlobalMediaPlayer.getPlayer().start(R.raw.diaoluo_da);
				customDialog.show();
				initData();
			}
		} else {
			hideProgressDialog();
			ReturnCodeUtil.showToast(code);
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Any transport failure only hides the dialog and shows a toast; fields and button state
		// are left untouched.
		hideProgressDialog();
		showToask("无法获取到数据");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the same map that initData, getReward, the OAuth callback and the bind step
		// fill.
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bindtask:
			// The button label, set from the last BIND_WX reply, is the only state consulted here.
			// 绑定微信 starts authorization and 领取奖励 claims the reward, while any other label (closed
			// or claimed) does nothing.
			if (mBtnAction.getText().equals("绑定微信")) {
				WxSso();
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
