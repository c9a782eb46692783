/*
 * Screen for a first-recharge reward task. On every resume it posts the current user's id to
 * FIRST_RECHARGE, and the reply's remind text and isCanGiveReward state set the button's label and
 * whether it can be clicked. The label then chooses what a click does: it either opens the wallet
 * to recharge or asks GET_FIRSTRECHARGE_REWARD for the reward. Both requests share the inherited
 * apiParams map, which the requester reads back through getRequestParams. Both replies arrive in
 * onSuccess and are told apart by url.
 */
package com.galdeza.ichat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import com.galdeza.ichat.ui.more.newwallet.NewWalletActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.util.List;
import java.util.Map;

public class FirstRechargeActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {
	private TextView tvremind;
	private Button btnBack, getRewardBtn;
	private TextView tvTitle;
	private List<RewardGiftBean> giftList;
	private CustomDialog customDialog;
	private User self;
	private HttpAPIRequester requester ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_recharge);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		tvTitle = (TextView)findViewById(R.id.TITLE_TEXT);
		tvremind = (TextView) findViewById(R.id.tv_firstrecharge);
		getRewardBtn = (Button) findViewById(R.id.btn_firstrecharge);
		self = UserDBManager.getManager().getCurrentUser();
		requester = HttpAPIRequester.getInstance();
		customDialog=new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setButtonText("确定");
		customDialog.setMessage("任务完成,奖励已经发放!");
		tvTitle.setText(getString(R.string.first_recharge));
		btnBack.setOnClickListener(this);
		getRewardBtn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the task state each time the user comes back to this screen,
		// such as returning from the wallet.
		initData();
	}

	private void initData() {
		// The map is cleared first so that keys left by an earlier request do not carry over into
		// this one.
		apiParams.clear();
		apiParams.put("userId", self.getKeyId());
		requester.execute(URLConstant.FIRST_RECHARGE, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_firstrecharge:
			// The label set in onSuccess acts as the state: 马上充值 (state 1) opens the wallet, 领取奖励
			// (state 2) claims the reward, and any other label does nothing.
			if (getRewardBtn.getText().equals("马上充值")) {
				Intent intent = new Intent(FirstRechargeActivity.this,NewWalletActivity.class);
				startActivity(intent);
			} else if(getRewardBtn.getText().equals("领取奖励")) {
				getReward();
			}
			break;

		default:
			break;
		}
	}

	private void getReward() {
		showProgressDialog("领取奖励中,请稍候...");
		apiParams.clear();
		apiParams.put("userId", self.getKeyId());
		requester.execute(null, null, URLConstant.GET_FIRSTRECHARGE_REWARD,this);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// This is called for both requests, even though only the reward claim shows a progress
		// dialog.
		hideProgressDialog();
		if ("200".equals(code)) {
			if (url.equals(URLConstant.FIRST_RECHARGE)) {
				JSONObject obj = JSONObject.parseObject(data.toString());
				String remind = obj.getString("remind");
				String isCanGiveReward = obj.getString("isCanGiveReward");
				tvremind.setText(remind);
				// States 0 and 3 leave the button selected and unclickable, while 1 and 2 enable
				// it; any other value leaves the button as it was.
				if (isCanGiveReward.equals("0")) {
					getRewardBtn.setSelected(true);
					getRewardBtn.setClickable(false);
					getRewardBtn.setText("任务已关闭");
				} else if (isCanGiveReward.equals("1")) {
					getRewardBtn.setSelected(false);
					getRewardBtn.setClickable(true);
					getRewardBtn.setText("马上充值");
				} else if (isCanGiveReward.equals("2")) {
					getRewardBtn.setSelected(false);
					getRewardBtn.setClickable(true);
					getRewardBtn.setText("领取奖励");
				} else if (isCanGiveReward.equals("3")) {
					getRewardBtn.setSelected(true);
					getRewardBtn.setClickable(false);
					getRewardBtn.setText("奖励已领取");
				}
			} else if (url.equals(URLConstant.GET_FIRSTRECHARGE_REWARD)) {
				// After a successful claim, the button is locked locally as claimed without
				// reloading the task state.
				GlobalMediaPlayer.getPlayer().start(R.raw.diaoluo_da);
				customDialog.show();
				getRewardBtn.setSelected(true);
				getRewardBtn.setClickable(false);
				getRewardBtn.setText("奖励已领取");
			}
		} else {
			// Non-200 codes from either request are turned into a message by ReturnCodeUtil.
			ReturnCodeUtil.showToast(code);
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("加载失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// This returns the same map that is filled just before each execute, so it holds the
		// parameters of the latest request built.
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

}
