/*
 * Lets the signed-in user replace their phone number in two steps: request an SMS verification
 * code for the new number, then submit the number together with that code. Both button handlers
 * check the input, fill the shared apiParams map and send through HttpAPIRequester. The
 * asynchronous reply comes back to onSuccess or onFailed, which branch on the request URL. A
 * successful code request starts a Timer whose ticks go through a main-thread Handler to count the
 * code button down, and a successful change writes the number into the local user record and the
 * application's current user.
 */
package com.galdeza.ichat.ui.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.CompileUtil;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ModifyPhoneNumberActivity extends CommonBaseActivity implements
		HttpAPIResponser, View.OnClickListener {
	private TextView tvTitle;
	private Button btnBack, btnSave, btnCaptcha;
	private HttpAPIRequester requester;
	private User user;
	private EditText etNewPhone, etCaptcha;

	/**
	 * Starting value of the countdown in seconds; with one tick per second the code button stays
	 * disabled for about this long.
	 */
	private int COUNTDOWN_TIME = 120;
	private Timer countdownTimer;
	/**
	 * Next value to display; the Timer thread decrements it on each tick.
	 */
	private int countdownSecond;
	private Handler countdownHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phonenum);

		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		btnSave = (Button) findViewById(R.id.btn_modify_phone_submit);
		btnSave.setOnClickListener(this);

		btnCaptcha = (Button) findViewById(R.id.btn_ask_captcha);
		btnCaptcha.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.modify_phone));

		// Loaded once here; onSuccess updates this same object, and getRequestParams reads its
		// keyId for every request.
		user = UserDBManager.getManager().getCurrentUser();

		etNewPhone = (EditText) findViewById(R.id.et_new_phone);
		etCaptcha = (EditText) findViewById(R.id.et_captcha);

		requester = HttpAPIRequester.getInstance();

		// Receives the remaining seconds; 0 ends the countdown and re-enables the button
		countdownHandler = new Handler() {
			// Runs on the UI thread that created it in initViews, so it may change btnCaptcha,
			// which the Timer thread may not. Setting the listener again undoes the null set in
			// startCountdown.
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					cancelCountdown();
					btnCaptcha.setOnClickListener(ModifyPhoneNumberActivity.this);
					btnCaptcha.setText(getResources().getString(
							R.string.reg_ask_captcha));
					btnCaptcha.setClickable(true);
				} else {
					btnCaptcha.setText("获取验证码(" + msg.what + ")");
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ask_captcha:
			askCaptcha();
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_modify_phone_submit:
			modifyPhoneNum();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, focusing that field: the phone must be
	 * non-empty, exactly 11 characters and accepted by CompileUtil.IsPhone, then the code must be
	 * non-empty and exactly 6 characters. A 10-digit number, for example, stops at the format
	 * toast before the code is looked at.
	 */
	private void modifyPhoneNum() {
		String strPhone = etNewPhone.getText().toString();
		if (StringUtils.isEmpty(strPhone)) {
			showToask(getString(R.string.tip_phone_empty));
			etNewPhone.requestFocus();
		} else if (strPhone.length() != 11 || !CompileUtil.IsPhone(strPhone)) {
			showToask(getString(R.string.tip_phone_format_error));
			etNewPhone.requestFocus();
		} else {
			String captcha = etCaptcha.getText().toString();
			if (StringUtils.isEmpty(captcha)) {
				showToask(getString(R.string.tip_captcha_empty));
				etCaptcha.requestFocus();
			} else if (captcha.length() != 6) {
				showToask(getString(R.string.tip_captcha_format_error));
				etCaptcha.requestFocus();
			} else {
				// Clearing first drops keys left by an earlier request; null is passed for the
				// parameters here, and getRequestParams adds keyId to this map.
				apiParams.clear();
				apiParams.put("checkCode", captcha);
				apiParams.put("phone", strPhone);
				requester.execute(new TypeReference<String>() {
				}.getType(), null, URLConstant.USER_MODIFY_PHONE, this);
			}
		}
	}

	private void askCaptcha() {
		String strPhone = etNewPhone.getText().toString();
		if (StringUtils.isEmpty(strPhone)) {
			showToask(getString(R.string.tip_phone_empty));
			etNewPhone.requestFocus();
		} else if (strPhone.length() != 11 || !CompileUtil.IsPhone(strPhone)) {
			showToask(getString(R.string.tip_phone_format_error));
			etNewPhone.requestFocus();
		} else {
			// Uses the same phone checks as modifyPhoneNum; the progress dialog shown below is
			// hidden again by onSuccess or onFailed.
			apiParams.clear();
			apiParams.put("checkType", 0);
			apiParams.put("phone", strPhone);
			requester.execute(apiParams, URLConstant.USER_CHECKCODE_URL, this);
			showProgressDialog("正在获取验证码，请稍候");
		}
	}

	private void cancelCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * Does nothing while a countdown is running, so a second successful code reply cannot start a
	 * second timer. The button stops responding before the first tick; with delay 0 and period
	 * 1000 ms the ticks carry 120, 119 and so on down to 0.
	 */
	private void startCountdown() {
		if (countdownTimer == null) {
			countdownTimer = new Timer();
			countdownSecond = COUNTDOWN_TIME;
			btnCaptcha.setOnClickListener(null);
			btnCaptcha.setClickable(false);
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = countdownSecond--;
					countdownHandler.sendMessage(msg);
				}
			}, 0, 1000);

		}
	}

	/**
	 * For the code request, 200 starts the countdown, 3 means the number is already registered,
	 * and any other code is reported as a code already sent.
	 */
	public void onSuccess(Object data, List<?> list, Page page, String resultCode, String url) {
		hideProgressDialog();
		if (URLConstant.USER_CHECKCODE_URL.equals(url)) {
			if ("200".equals(resultCode)) {
				showToask("验证码发送成功，请注意查收");
				startCountdown();
			} else if("3".equals(resultCode)){
				showToask("该手机号码已注册");
			} else {
				showToask("验证码已经发送过，请查收");
			}
		} else if (URLConstant.USER_MODIFY_PHONE.equals(url)) {
			if ("200".equals(resultCode)) {
				showToask("修改成功");
				// The new number is read back from apiParams, so the map must still hold the
				// submitted phone when this reply arrives; the database and the application's
				// current user then both get the updated object.
				user.setPhone(apiParams.get("phone").toString());
				UserDBManager.getManager().modifyProfile(user);
				GaldezaApplication.getInstance().setCurrentUser(user);
			} else {
				showToask("修改失败");
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Any URL other than the code request, including the modify request, is reported as a
		// failed change.
		hideProgressDialog();
		if (URLConstant.USER_CHECKCODE_URL.equals(url)) {
			showToask("获取失败");
		}else{
			showToask("修改失败");
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Adds the user's keyId to whatever the calling method put in apiParams and returns that
		// same map.
		apiParams.put("keyId", user.getKeyId());
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		// Shows the modify message whenever the requester reports a request starting; onSuccess
		// and onFailed hide it.
		showProgressDialog("正在修改，请稍候");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Timer so it no longer posts ticks to the handler once the activity is gone.
		cancelCountdown();
	}
}
