/*
 * Shows the current user's account totals and today's figures, with links to the bank card,
 * exchange, door and per-item detail screens. initViews sends two requests and binds the views.
 * ACCOUNTDAYTOTAL returns a JSON string holding "account" and "accountDay". GET_USER_ACCOUNT, sent
 * in the background, returns a User. Each success stores the user in the database, re-reads self
 * from it and calls setView. Totals always come from self, while today's fields are filled only
 * once accountday has been parsed. A static application flag makes onResume repeat this, and
 * chained guide dialogs appear on the first window focus while a stored preference is still true.
 */
package com.galdeza.ichat.ui.wealth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.AccountDay;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.GuideDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.PreferenceUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 财富管理
 * 
 */
public class WealthManageActivity extends CommonBaseActivity implements View.OnClickListener,
		HttpAPIResponser {

	/**
	 * Paired labels: each Today field shows a value from accountday, and each Total field shows a
	 * value from self.
	 */
	private TextView tvTodayAvailableGb;
	private TextView tvTotalAvailableGb;
	private TextView tvTodayRechargeGb;
	private TextView tvTotalRechargeGb;
	private TextView tvTodayWithdrawGb;
	private TextView tvTotalWithdrawGb;
	private TextView tvTodaySilver;
	private TextView tvTotalSilver;
	private TextView tvTodayGift;
	private TextView tvTotalGift;
	private TextView tvTodayCharm;
	private TextView tvTotalCharm;
	private TextView tvTodayIntegral;
	private TextView tvTotalIntegral;
	/**
	 * These two views open their screens on click and also serve as anchors for the second and
	 * third guide dialogs.
	 */
	private View tvWealthExchange, tvWealthDoor;
	private Button btnBack;
	private TextView tvExchange;

	/**
	 * This is read once, when the activity object is built. It is refreshed after account
	 * data from either response has been stored.
	 */
	private User self = UserDBManager.getManager().getCurrentUser();// 个人
	/**
	 * Stays null until the first ACCOUNTDAYTOTAL success; while it is null, setView leaves the
	 * today labels untouched.
	 */
	private AccountDay accountday;
	private HttpAPIRequester mRequester;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_manage);
		// Clearing the flag here means the onResume that follows onCreate does not run initViews a
		// second time.
		GaldezaApplication.mIsWealthChange = false;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the flag is true, both requests are sent again and all views are re-bound; the flag
		// is then cleared so later resumes skip this.
		if (GaldezaApplication.mIsWealthChange) {
			//财富不一致
			initViews();
			GaldezaApplication.mIsWealthChange = false;
		}
	}

	private void initViews() {
		// getRequestParams returns this map unchanged, so both requests carry only "userId" from
		// self; clearing first drops entries left by earlier calls.
		apiParams.clear();
		apiParams.put("userId", self.getKeyId());
		// A new requester is built on every initViews call, including each reload from onResume.
		mRequester = new HttpAPIRequester(this);
		mRequester.execute(new TypeReference<String>() {
		}.getType(), null, URLConstant.ACCOUNTDAYTOTAL);
		mRequester.executeBackground(new TypeReference<User>() {
		}.getType(), null, URLConstant.GET_USER_ACCOUNT);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.wealth_manage));

		tvExchange = (TextView) findViewById(R.id.TOP_RIGHT_BUTTON);
		tvExchange.setText("银行卡");
		tvExchange.setVisibility(View.VISIBLE);
		tvExchange.setOnClickListener(this);

		tvWealthExchange = findViewById(R.id.tv_wealth_exchange);
		tvWealthExchange.setOnClickListener(this);
		tvWealthDoor = findViewById(R.id.tv_wealth_door);
		tvWealthDoor.setOnClickListener(this);
		
		tvTodayAvailableGb = (TextView) findViewById(R.id.tv_wealth_today_available_gb);
		tvTotalAvailableGb = (TextView) findViewById(R.id.tv_wealth_total_available_gb);

		tvTodayRechargeGb = (TextView) findViewById(R.id.tv_wealth_today_recharge_gb);
		tvTotalRechargeGb = (TextView) findViewById(R.id.tv_wealth_total_recharge_gb);

		tvTodayWithdrawGb = (TextView) findViewById(R.id.tv_wealth_today_withdraw_gb);
		tvTotalWithdrawGb = (TextView) findViewById(R.id.tv_wealth_total_withdraw_gb);

		tvTodaySilver = (TextView) findViewById(R.id.tv_wealth_today_silver);
		tvTotalSilver = (TextView) findViewById(R.id.tv_wealth_total_silver);

		tvTodayGift = (TextView) findViewById(R.id.tv_wealth_today_gift);
		tvTotalGift = (TextView) findViewById(R.id.tv_wealth_total_gift);

		tvTodayCharm = (TextView) findViewById(R.id.tv_wealth_today_charm);
		tvTotalCharm = (TextView) findViewById(R.id.tv_wealth_total_charm);

		tvTodayIntegral = (TextView) findViewById(R.id.tv_wealth_today_integral);
		tvTotalIntegral = (TextView) findViewById(R.id.tv_wealth_total_integral);

		// Fills the totals from self as it was read from the database; the today labels change
		// only if accountday is already set.
		setView();
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON://我的银行卡
			// intent is an inherited field reused by every case; each case only replaces its
			// target class before starting it.
			intent.setClass(getApplicationContext(), MyBankListActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_wealth_exchange:
			intent.setClass(getApplicationContext(), WealthExchangeActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_wealth_door:
			intent.setClass(this, WealthDoorActivity.class);
			startActivity(intent);
			break;
		// Each layout_wealth_* case opens the detail screen for one line of figures.
		case R.id.layout_wealth_available_gb://可用GB
			intent.setClass(this, WealthContactDetailUGActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_wealth_recharge_gb://充值
			intent.setClass(this, WealthContactDetailRGActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_wealth_withdraw_gb://提现
			intent.setClass(this, WealthContactDetailWDGActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_wealth_silver://银币
			intent.setClass(this, WealthContactDetailSilverActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_wealth_gift://礼券
			intent.setClass(this, WealthContactDetailGiftActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_wealth_charm://魅力值
			intent.setClass(this, WealthContactDetailCharmActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_wealth_integral://积分
			intent.setClass(this, WealthContactDetailIntegralActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Total values are copied from self every time. The seven today values are copied only when
	 * accountday is non-null, so before the first ACCOUNTDAYTOTAL success those labels keep their
	 * layout text.
	 */
	private void setView() {
		tvTotalAvailableGb.setText(String.valueOf(self.getUsableGold()));
		tvTotalRechargeGb.setText(String.valueOf(self.getRechargeGold()));
		tvTotalWithdrawGb.setText(String.valueOf(self.getWithdrawGold()));
		tvTotalSilver.setText(String.valueOf(self.getUsableSilver()));
		tvTotalGift.setText(String.valueOf(self.getGiftNum()));
		tvTotalCharm.setText(String.valueOf(self.getCharismata()));
		tvTotalIntegral.setText(String.valueOf(self.getIntegral()));
		if (accountday != null) {
			tvTodayAvailableGb.setText(String.valueOf(accountday.getUsableGoldDay()));
			tvTodayRechargeGb.setText(String.valueOf(accountday.getRechargeGoldDay()));
			tvTodayWithdrawGb.setText(String.valueOf(accountday.getWithdrawGoldDay()));
			tvTodaySilver.setText(String.valueOf(accountday.getUsableSilverDay()));
			tvTodayGift.setText(String.valueOf(accountday.getGiftNumDay()));
			tvTodayCharm.setText(String.valueOf(accountday.getCharismataDay()));
			tvTodayIntegral.setText(String.valueOf(accountday.getIntegralDay()));
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		if (url.equals(URLConstant.ACCOUNTDAYTOTAL)) {
			if (code.equals("200")) {
				// The request was typed as String, so data is the raw body. getString throws
				// JSONException if "account" or "accountDay" is missing; the catch only prints it,
				// and neither self nor the views change.
				String str = (String) data;
				try {
					JSONObject ob = new JSONObject(str);
					String account = ob.getString("account");// 个人账户
					String accountDay = ob.getString("accountDay");
					User user = JSON.parseObject(account, new TypeReference<User>() {
					}.getType());
					// The parsed account takes self's keyId before it is stored; self is then
					// re-read so the totals match the stored row.
					user.setKeyId(self.getKeyId());
					UserDBManager.getManager().modifyProfile(user);
					self = UserDBManager.getManager().getCurrentUser();
					// Reached only after the account has been stored, so a failure while parsing
					// the account leaves the earlier accountday in place.
					accountday = JSON.parseObject(accountDay, new TypeReference<AccountDay>() {
					}.getType());
					setView();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else if (URLConstant.GET_USER_ACCOUNT.equals(url)) {
			if ("200".equals(code)) {
				// Unlike the branch above, the keyId comes from the application's current user and
				// is stored through modifyLocation instead of modifyProfile.
				User user = (User) data;
				user.keyId = GaldezaApplication.getInstance().getCurrentUser().keyId;
				UserDBManager.getManager().modifyLocation(user);
				self = UserDBManager.getManager().getCurrentUser();
				setView();
			}
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		// One generic toast covers a failure of either request; the views keep their previous
		// values.
		hideProgressDialog();
		showToask("加载失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("正在加载数据，请稍候", true);
	}

	/**
	 * The preference is set to false before any dialog is shown, so the tips do not come back even
	 * if they are never dismissed. Dismissing dialog 1 shows dialog 2, and dismissing dialog 2
	 * shows dialog 3. Dialog 3 gets no listener, so the chain stops there.
	 */
	private void checkAndShowTips() {
		if (PreferenceUtils.getPrefBoolean(this, "isFirstWealthManager", true)) {
			PreferenceUtils.setPrefBoolean(this, "isFirstWealthManager", false);
			final GuideDialog guideDialog1 = new GuideDialog(this);
			final GuideDialog guideDialog2 = new GuideDialog(this);
			final GuideDialog guideDialog3 = new GuideDialog(this);
			DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// A single listener is shared, and it tells the dialogs apart by comparing
					// their references.
					if (dialog == guideDialog1) {
						guideDialog2.showTopAndRight(tvWealthExchange, R.drawable.tip_wealth_manager_2);
					} else if (dialog == guideDialog2) {
						guideDialog3.showTopAndLeft(tvWealthDoor, R.drawable.tip_wealth_manager_3);
					}
				}
			};
			guideDialog1.showBottomAndLeft(tvExchange, R.drawable.tip_wealth_manager_1);
			guideDialog1.setOnDismissListener(dismissListener);
			guideDialog2.setOnDismissListener(dismissListener);
		}
	}

	/**
	 * Set to false after the first focus gain, so the tip check runs at most once for each
	 * activity instance.
	 */
	private boolean isFirst = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The tips are anchored to views on screen, so they wait for the window's first focus
		// rather than appearing in onCreate.
		if (hasFocus) {
			if (isFirst) {
				checkAndShowTips();
				isFirst = false;
			}
		}
	}
}
