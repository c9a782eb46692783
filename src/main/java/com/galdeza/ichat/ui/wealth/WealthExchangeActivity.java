/*
 * Exchanges the current user's gold or silver for silver, charm or points. Each of five tiles
 * checks that the source balance is at least 1, then opens DialogWealthExchange with a type code
 * from 1 to 5. That dialog's confirm button leads to a pay-password prompt when the user needs
 * one, and WealthExchange then sends the parameters as a message over the CIM connection.
 * onSentSucceed matches the reply by message id, saves the returned user locally and redraws. A
 * background HTTP account fetch at start refreshes the balances the same way.
 */
package com.galdeza.ichat.ui.wealth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.PayWordDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: WealthExchangeActivity
 * @Desc: 财富兑换
 * 
 */
public class WealthExchangeActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser, OnMessageSendListener, PayWordDialog.OnPayWordListener {
	private TextView tvGB, tvSilver, tvCharm, tvIntegral;
	/**
	 * Holds the selected exchange type and amount that WealthExchange reads.
	 */
	private DialogWealthExchange dialog;
	private Button btnBack, btnRight;
	private HttpAPIRequester requester;
	private RelativeLayout btnGbSilver, btnGbIntegral, btnGbCharm,
			btnSilverIntegral, btnSilverCharm;
	private User self;
	private PayWordDialog paywordDialog;
	/**
	 * One MsgBody is reused for every exchange. Each send gives it a new msgid, and replies are
	 * matched against the latest one.
	 */
	private MsgBody message = new MsgBody();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_exchange);

		// Registered before any send so that replies reach onSentSucceed and onSentFailed.
		CIMConnectorManager.registerMessageSendListener(this, this);
		initViews();
	}

	private void initViews() {
		self = UserDBManager.getManager().getCurrentUser();
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnRight.setText(getString(R.string.record));
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		((TextView)findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.wealth_exchange));

		btnGbSilver = (RelativeLayout) findViewById(R.id.btn_exchange_gb_silver);
		btnGbIntegral = (RelativeLayout) findViewById(R.id.btn_exchange_gb_integral);
		btnGbCharm = (RelativeLayout) findViewById(R.id.btn_exchange_gb_charm);
		btnSilverIntegral = (RelativeLayout) findViewById(R.id.btn_exchange_silver_integral);
		btnSilverCharm = (RelativeLayout) findViewById(R.id.btn_exchange_silver_charm);

		btnGbSilver.setOnClickListener(this);
		btnGbIntegral.setOnClickListener(this);
		btnGbCharm.setOnClickListener(this);
		btnSilverIntegral.setOnClickListener(this);
		btnSilverCharm.setOnClickListener(this);

		// The dialog is given this activity as its click listener, so its confirm button comes
		// back to onClick as dialogRightBtn.
		dialog = new DialogWealthExchange(this, this);

		tvGB = (TextView) findViewById(R.id.tv_exchange_gb);
		tvSilver = (TextView) findViewById(R.id.tv_exchange_silver);
		tvCharm = (TextView) findViewById(R.id.tv_exchange_charm);
		tvIntegral = (TextView) findViewById(R.id.tv_exchange_integral);

		initData();
		
		requester = new HttpAPIRequester(this);
		requester.executeBackground(new TypeReference<User>(){}.getType(), null,URLConstant.GET_USER_ACCOUNT);
	}

	private void initData() {
		tvGB.setText(String.valueOf(self.getUsableGold()));
		tvSilver.setText(String.valueOf(self.getUsableSilver()));
		// Shows the current charismata, not the cumulative value.
		tvCharm.setText(String.valueOf(self.getCharismata()));
		tvIntegral.setText(String.valueOf(self.getIntegral()));
	}
	
	private void showPaywordDialog() {
		// With no pay password the exchange runs at once. The empty string is never hashed,
		// because WealthExchange checks the same flag.
		if (!self.isNeedPayPwd()) {
			WealthExchange("");
		} else {
			// Created once, with its listener attached only at creation.
			if (paywordDialog == null) {
				paywordDialog = new PayWordDialog(this);
				paywordDialog.setOnPayWordListener(this);
			}
			paywordDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exchange_gb_silver:
			// The checks use the cached self. Gold tiles map to types 1, 3 and 2, and silver tiles
			// map to types 5 and 4.
			if (self.getUsableGold() < 1) {
				showToask("当前可用金币小于1，未满足最低兑换标准");
			} else {
				dialog.show(1);
			}
			break;

		case R.id.btn_exchange_gb_integral:
			if (self.getUsableGold() < 1) {
				showToask("当前可用金币小于1，未满足最低兑换标准");
			} else {
				dialog.show(3);
			}

			break;

		case R.id.btn_exchange_gb_charm:
			if (self.getUsableGold() < 1) {
				showToask("当前可用金币小于1，未满足最低兑换标准");
			} else {
				dialog.show(2);
			}
			break;

		case R.id.btn_exchange_silver_integral:
			if (self.getUsableSilver() < 1) {
				showToask("当前可用银币小于1，未满足最低兑换标准");
			} else {
				dialog.show(5);
			}
			break;

		case R.id.btn_exchange_silver_charm:
			if (self.getUsableSilver() < 1) {
				showToask("当前可用银币小于1，未满足最低兑换标准");
			} else {
				dialog.show(4);
			}
			break;

		// Confirmation from DialogWealthExchange.
		case R.id.dialogRightBtn:
			showPaywordDialog();
			break;

		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		case R.id.TOP_RIGHT_BUTTON:
			intent.setClass(
					getApplicationContext(),
					WealthExchangeRecordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// The progress dialog is hidden for every reply, whatever its url.
		hideProgressDialog();
		if(URLConstant.GET_USER_ACCOUNT.equals(url)){
			if ("200".equals(code)) {
				User user = (User) data;
				user.keyId = GaldezaApplication.getInstance().getCurrentUser().keyId;
				UserDBManager.getManager().modifyLocation(user);
				self = user;

				GaldezaApplication.getInstance().setCurrentUser(UserDBManager.getManager().getCurrentUser());
				initData();
			}
		}else if (URLConstant.WEALTH_EXCHANGE.equals(url)) {
			// In this branch, 200 means success and 500 means the balance was too low.
			if ("200".equals(code)) {
				showToask("兑换成功");
				GaldezaApplication.mIsWealthChange = true;
				dialog.cancel();
				User user = (User) data;
				user.keyId = GaldezaApplication.getInstance().getCurrentUser().keyId;
				UserDBManager.getManager().modifyLocation(user);
				self = user;

				GaldezaApplication.getInstance().setCurrentUser(UserDBManager.getManager().getCurrentUser());
				initData();
			} else if ("500".equals(code)) {
				showToask("兑换失败，金额不足");
			} else {
				showToask("兑换失败，请重试");
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		if (URLConstant.WEALTH_EXCHANGE.equals(url)) {
			showToask("兑换失败，请重试");
		}
	}

	/**
	 * 兑换
	 */
	private void WealthExchange(String payWord) {
		// The map is cleared so that keys from earlier requests do not carry over. For example,
		// subUsableGold from a gold exchange would otherwise stay in a later silver exchange.
		apiParams.clear();
		if (self.isNeedPayPwd()) {
			// Only the MD5 hash of the password is sent.
			apiParams.put("payPassword", MD5Util.getMD5(payWord));
		}
		apiParams.put("userId", GaldezaApplication.getInstance()
				.getCurrentUser().keyId);
		// Example: type 4 sends exchangeWay "4" together with subUsableSilver.
		apiParams.put("exchangeWay", String.valueOf(dialog.getType()));
		// Types 1 to 3 debit gold and types 4 to 5 debit silver. Any other type adds no amount.
		switch (dialog.getType()) {
		case 1:
			apiParams.put("subUsableGold", dialog.getNumber());
			break;
		case 2:
			apiParams.put("subUsableGold", dialog.getNumber());
			break;
		case 3:
			apiParams.put("subUsableGold", dialog.getNumber());
			break;
		case 4:
			apiParams.put("subUsableSilver", dialog.getNumber());
			break;
		case 5:
			apiParams.put("subUsableSilver", dialog.getNumber());
			break;
		}
		
		message.setData(apiParams);
		message.setKey("9");
		// A fresh id lets onSentSucceed and onSentFailed pick out the reply to this send.
		message.setMsgid(StringUtils.getUUID());
		message.setDate(String.valueOf(System.currentTimeMillis()));
		message.setSen(GaldezaApplication.getInstance().getCurrentUser().keyId);
		CIMConnectorManager.getManager(this).send(message);
		
		// This only shows the progress dialog, which a send callback later hides.
		onRequest("");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("正在兑换，请稍候...", true);
	}

	@Override
	public void onSentSucceed(MsgBody body) {
		hideProgressDialog();
		// Replies with a different msgid are ignored, though the progress dialog has already been
		// hidden. Code 10 means a wrong pay password.
		if(body.getMsgid().equals(message.getMsgid())){
			if ("200".equals(body.getCode())) {
				dialog.cancel();
				showToask("兑换成功");
				GaldezaApplication.mIsWealthChange = true;
				// The user is rebuilt by serialising the body's "data" field to a string and
				// parsing it as User.
				User user = JSON.parseObject(body.get("data").toString(), new TypeReference<User>(){}.getType());
				user.keyId = GaldezaApplication.getInstance().getCurrentUser().keyId;
				UserDBManager.getManager().modifyLocation(user);
				self = user;

				GaldezaApplication.getInstance().setCurrentUser(UserDBManager.getManager().getCurrentUser());
				initData();
			}else if ("10".equals(body.getCode())) {
				showToask("支付密码错误");
			} else {
				showToask("兑换失败");
			}
		}
	}

	@Override
	public void onSentFailed(Exception exception, MsgBody body) {
		hideProgressDialog();
		// Checks for a null body or an empty id before comparing ids.
		if (body!=null && !StringUtils.isEmpty(body.getMsgid()) && body.getMsgid().equals(message.getMsgid())) {
			showToask("兑换失败");
		}		
	}

	@Override
	public void onPayWordCancel() {

	}

	@Override
	public void onPayWordConfirm(String payWord) {
		WealthExchange(payWord);
	}
}
