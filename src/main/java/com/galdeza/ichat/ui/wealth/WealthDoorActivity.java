/*
 * Shows the current user's wealth balances and opens two gold-coin exchange screens only once
 * enough friends have given gold gifts. On creation it reads the cached user and sends two
 * requests: a foreground query of the user's gifts, with a stored gift version when one exists,
 * and a background fetch of the account. The account reply replaces the cached user in the local
 * database and the application, then redraws. The gift reply rebuilds the local gift-count table.
 * setView runs on every resume and after the account refresh, and it sets the firstDoor and
 * secondDoor flags that onClick checks.
 */
package com.galdeza.ichat.ui.wealth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.MyGift;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.GiftVersionDBManager;
import com.galdeza.ichat.db.MyGiftDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.wealth.wealthdoor.RecordGBActivity;
import com.galdeza.ichat.ui.wealth.wealthdoor.RecordGiftActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WealthDoorActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {
	private TextView tvTitle;
	private Button btnBack;
	private HttpAPIRequester requester;
	private User self;
	private TextView tvGB;
	private TextView tvWithdrawGB;
	private TextView tvSilver;
	private TextView tvCharm;
	private TextView tvGiftCount;
	private TextView tvGbWithdrawHint;
	private TextView tvGbGiftHint;
	/**
	 * Becomes true in setView once the gold-gift friend count reaches 20, and nothing here sets it
	 * back to false.
	 */
	private boolean firstDoor = false;
	/**
	 * Same as firstDoor, but with a threshold of 50.
	 */
	private boolean secondDoor = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This starting value is replaced by the account response in onSuccess, and
		// getRequestParams reads its keyId.
		self = GaldezaApplication.getInstance().getCurrentUser();
		setContentView(R.layout.activity_wealth_door);
		
		initViews();
	}
	
	private void initViews(){
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("财富之门");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);
		
		tvGB = (TextView) findViewById(R.id.tv_available_gb);
		tvWithdrawGB = (TextView) findViewById(R.id.tv_withdraw_gb);
		tvSilver = (TextView) findViewById(R.id.tv_wealth_silver);
		tvCharm = (TextView) findViewById(R.id.tv_wealth_charm);
		tvGiftCount = (TextView) findViewById(R.id.tv_gift_count);
		tvGbWithdrawHint = (TextView) findViewById(R.id.tv_exchange_money_gb_hint);
		tvGbGiftHint = (TextView) findViewById(R.id.tv_exchange_gift_gb_hint);
		
		requester = new HttpAPIRequester(this);
		// The lookup is keyed by the current user's phone, and a null result leaves giftVersion
		// out of the request.
		String version = GiftVersionDBManager.getManager().queryVersionByPhone(GaldezaApplication.getInstance().getCurrentUser().phone);
		if(version != null){
			// apiParams comes from the base class, and getRequestParams returns this same map
			// after adding userId.
			apiParams.put("giftVersion", version);
		}
		// The reply is parsed as a list of MyGift and handled in the GIFT_MY_QUERY2 branch of
		// onSuccess.
		requester.execute(null, new TypeReference<ArrayList<MyGift>>(){}.getType(), URLConstant.GIFT_MY_QUERY2);
		// This runs in the background and its arguments are in a different order from execute
		// above; the reply refreshes self.
		requester.executeBackground(new TypeReference<User>(){}.getType(), null,URLConstant.GET_USER_ACCOUNT);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from self each time the screen returns to the foreground.
		setView();
	}

	private void setView(){
		tvGB.setText(self.getUsableGold()+"");
		tvWithdrawGB.setText(self.getWithdrawGold()+"");
		tvSilver.setText(self.getUsableSilver()+"");
		tvCharm.setText(self.getCharismataCum() + "");
		tvGiftCount.setText(self.getGoldGiftFriendCum() +"");
		// Example: a count of 12 shows "还需8个…" and leaves firstDoor false. A count of 20 or more
		// hides the hint and opens the first door.
		if(self.getGoldGiftFriendCum() < 20){
			tvGbGiftHint.setText("(还需" + (20 - self.getGoldGiftFriendCum()) + "个好友赠送金币礼物)");
			tvGbGiftHint.setVisibility(View.VISIBLE);
		}else{
			tvGbGiftHint.setVisibility(View.GONE);
			firstDoor = true;
		}
		// Example: a count of 35 hides the gift hint because 35 is at least 20, but shows "还需15个…"
		// here and leaves secondDoor false.
		if(self.getGoldGiftFriendCum() < 50){
			tvGbWithdrawHint.setText("(还需" + (50 - self.getGoldGiftFriendCum()) + "个好友赠送金币礼物)");
			tvGbWithdrawHint.setVisibility(View.VISIBLE);
		}else{
			tvGbWithdrawHint.setVisibility(View.GONE);
			secondDoor = true;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exchange_money_gb:
			// The flags come from the last setView, and onResume always runs setView before any
			// click can arrive.
			if(secondDoor){
				intent.setClass(this, MoneyExchangeGBActivity.class);
				startActivity(intent);
			}else{
				showNoEnoughDialog("您还需" + (50 - self.getGoldGiftFriendCum()) + "个好友赠送礼物，才能进行金币兑现");
			}
			break;
		case R.id.btn_exchange_gift_gb:
			if(firstDoor){
				intent.setClass(this, GiftExchangeGoldActivity.class);
				startActivity(intent);
			}else{
				showNoEnoughDialog("您还需" + (20 - self.getGoldGiftFriendCum()) + "个好友赠送礼物，才能进行金币礼物兑换");
			}
			break;
		case R.id.btn_exchange_gift_silver:
			intent.setClass(this, GiftExchangeSilverActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_exchange_gift_charm:
			intent.setClass(this, GiftExchangeCharmActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_exchange_money_gb_record:
			intent.setClass(this, RecordGBActivity.class);
			startActivity(intent);
			break;
		// The same record screen is opened from three buttons, and only the "type" extra string
		// tells them apart.
		case R.id.btn_exchange_gift_gb_record:
			intent.setClass(this, RecordGiftActivity.class);
			intent.putExtra("type", "GoldGiftSellApplication");
			startActivity(intent);
			break;
			
		case R.id.btn_exchange_gift_silver_record:
			intent.setClass(this, RecordGiftActivity.class);
			intent.putExtra("type", "SilverGiftSellApplication");
			startActivity(intent);
			break;
			
		case R.id.btn_exchange_gift_charm_record:
			intent.setClass(this, RecordGiftActivity.class);
			intent.putExtra("type", "CharismataGiftSellApplication");
			startActivity(intent);
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code,
			String url) {
		if(URLConstant.GET_USER_ACCOUNT.equals(url)){
			if ("200".equals(code)) {
				User user = (User) data;
				// keyId is copied from the current user because self becomes this object and
				// getRequestParams reads its keyId.
				user.keyId = GaldezaApplication.getInstance().getCurrentUser().keyId;
				UserDBManager.getManager().modifyLocation(user);
				self = user;

				// The current user is read back from the database rather than set straight to the
				// response object.
				GaldezaApplication.getInstance().setCurrentUser(UserDBManager.getManager().getCurrentUser());
				setView();
			}
		}else if(URLConstant.GIFT_MY_QUERY2.equals(url)){
			if ("200".equals(code)) {
				// The table is cleared first so that gifts missing from the reply do not linger,
				// then each returned gift adds its count. A reply code other than 200 leaves the
				// table untouched.
				MyGiftDBManager.getManager().clear();
				
				ArrayList<MyGift> ls = (ArrayList<MyGift>) list;
				for(MyGift gs : ls){
					MyGiftDBManager.getManager().addGiftNum(gs.getGiftId(), gs.getNum());
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// After an account refresh, self holds the keyId copied in onSuccess.
		apiParams.put("userId", self.getKeyId());
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
	}
	
	private CustomDialog noEnoughDialog;
	public void showNoEnoughDialog(String message) {
		// The dialog is built once and then reused, so the message is set again on every call to
		// show the current shortfall.
		if (noEnoughDialog == null) {
			noEnoughDialog = new CustomDialog(this);
			noEnoughDialog.setTitle("开启条件");
			noEnoughDialog.setMessage(message);
			noEnoughDialog.setButtonText("确定");
		}
		noEnoughDialog.setMessage(message);
		noEnoughDialog.show();
	}
}
