/*
 * Lets a user reset a forgotten password by phone in two server calls: one asks for an SMS
 * verification code, the other sends the phone number, the new password's MD5 hash and the code.
 * Both requests go through the shared HttpAPIRequester with this activity as the responder. The
 * result comes back in onSuccess or onFailed and is routed by the URL it was sent to. A successful
 * code request starts a 120-second countdown: a Timer thread posts the seconds left to a
 * main-thread Handler, which relabels the code button and re-enables it at zero. A successful
 * reset returns the account to the caller as the activity result.
 */
package com.galdeza.ichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.AppUtils;
import com.galdeza.ichat.commen.utils.CompileUtil;
import com.galdeza.ichat.component.EditTextForPassword;
import com.galdeza.ichat.db.SysConfigDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser{
	private Button btnBack,btnCaptcha,btnSubmit;
	private TextView tvTitle;
	
	private EditText mInputPhone;
	private EditTextForPassword mInputPwd;
	private EditText mInputCode;
	private Button mGetVer;
	private Button mDoSubmit;
	
	private Handler countdownHandler;
	private HttpAPIRequester requester;
	/**
	 * Seconds left in the countdown; the timer task posts the current value and then decrements
	 * it, on the timer thread.
	 */
	private int countdownSecond;
	private Timer countdownTimer;
	/**
	 * Countdown length in seconds: the button counts down from 120 to 1, and the 0 message resets
	 * it.
	 */
	private int COUNTDOWN_TIME=120;
	
	 /**
	  * Shared request body: each request clears and refills it, and getRequestParams hands this
	  * same map to the requester.
	  */
	 public HashMap<String, Object> apiParams = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		requester = HttpAPIRequester.getInstance();
		initViews();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.reset_password));
		this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		mInputPhone = (EditText) findViewById(R.id.reg_et_phone);
		mInputPwd = (EditTextForPassword) findViewById(R.id.reg_et_password);
		mInputCode = (EditText) findViewById(R.id.reg_et_check_code);

		mGetVer = (Button) findViewById(R.id.btn_ask_captcha);
		mGetVer.setOnClickListener(this);

		mDoSubmit = (Button) findViewById(R.id.btn_submit);
		mDoSubmit.setOnClickListener(this);
		
		// Created on the UI thread, so messages posted from the timer thread are handled where
		// views may be touched; msg.what carries the seconds left.
		countdownHandler = new Handler() {
			@Override 
			public void handleMessage(Message msg) {
				// Zero ends the countdown: the timer is stopped and the click listener removed in
				// startCountdown is put back.
				if (msg.what == 0) {
					cancelCountdown();
					mGetVer.setOnClickListener(ResetPasswordActivity.this);
					mGetVer.setText(getResources().getString(
							R.string.reg_ask_captcha));
					mGetVer.setClickable(true);
				} else {
					mGetVer.setText("获取验证码(" + msg.what + ")");
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ask_captcha:
			doGetVer();
			break;
		case R.id.btn_submit:
			doSubmit();
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}
	
	/**
	 * An empty field and a malformed number get separate messages; only a valid number is sent,
	 * with checkType 2, to the check-code URL.
	 */
	private void doGetVer(){
		String phoneNum = mInputPhone.getText().toString().trim();
		if (phoneNum.length() > 0) {
			if (!CompileUtil.IsPhone(phoneNum)) {
				showToask(getString(R.string.tip_phone_format_error));
				mInputPhone.requestFocus();
				return;
			}
		} else {
			showToask(getString(R.string.tip_phone_empty));
			mInputPhone.requestFocus();
			return;
		}
		apiParams.clear();
		apiParams.put("checkType", 2);
		apiParams.put("phone", phoneNum);
		requester.execute(apiParams, URLConstant.USER_CHECKCODE_URL, ResetPasswordActivity.this);
		showProgressDialog("正在获取验证码，请稍候");
	}
	
	private void doSubmit(){
		String phoneNum = mInputPhone.getText().toString().trim();
		String pwd = mInputPwd.getText().toString();
		String code = mInputCode.getText().toString().trim();
		// Checks run in order and stop at the first failure, focusing the bad field. The password
		// must be 6 to 16 characters and the code exactly 6. For example, a 5-character password
		// fails the length check before the code is looked at.
		if (phoneNum.length() <= 0) {
			showToask(getString(R.string.tip_phone_empty));
			mInputPhone.requestFocus();
			return;
		} else if (StringUtils.isEmpty(pwd)) {
			showToask(getString(R.string.tip_password_empty));
			mInputPwd.requestFocus();
			return;
		} else if (pwd.length() < 6 || pwd.toString().length() > 16) {
			showToask(getString(R.string.tip_password_format_error));
			mInputPwd.requestFocus();
			return;
		} else if (StringUtils.isEmpty(code)) {
			showToask(getString(R.string.tip_captcha_empty));
			mInputCode.requestFocus();
			return;
		} else if (code.trim().length() != 6) {
			showToask(getString(R.string.tip_captcha_format_error));
			mInputCode.requestFocus();
			return;
		}
		// The phone format is checked only after every field has passed its emptiness and length
		// checks.
		if (!CompileUtil.IsPhone(phoneNum)) {
			showToask(getString(R.string.tip_phone_format_error));
			mInputPhone.requestFocus();
			return;
		}
		
		apiParams.clear();
		apiParams.put("phone", phoneNum);
		// Only the MD5 of the password goes into the request, not the typed text.
		apiParams.put("newPassword", MD5Util.getMD5(pwd));
		apiParams.put("code", code);
		requester.execute(apiParams, URLConstant.FORGETPWD_CHANGE_SUBMIT, ResetPasswordActivity.this);
		showProgressDialog("正在提交，请稍候");
	}

	@Override
	public void onSuccess(Object obj, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Both requests share this callback, so the URL tells which response this is; code "200"
		// means success for both.
		if (url.equals(URLConstant.USER_CHECKCODE_URL)) {
			if ("200".equals(code)) {
				// 验证码发送成功
				showToask("验证码发送成功，请注意查收");
				startCountdown();
			} else if ("40".equals(code)) {
				showToask("手机号码未注册");
				mInputPhone.requestFocus();
			} else if ("41".equals(code)) {
				showToask("您获取验证码操作太频繁，请明天再试");
			} else if("3".equals(code)){
				showToask("该手机号已被注册");
			}else {
				showToask("验证码已经发送过，请查收");
			}
		}else if(url.equals(URLConstant.FORGETPWD_CHANGE_SUBMIT)){
			if ("200".equals(code)) {
				showToask("修改成功");
				
				// On success the phone is saved as the last user and, with the new password,
				// packed into a User returned to the caller through setResult with RESULT_OK.
				SysConfigDBManager.getManager().saveConfig("lastUser",
						mInputPhone.getText().toString().trim());
				User user = new User();
				user.account = mInputPhone.getText().toString().trim();
				user.setPassword(mInputPwd.getText().toString().trim());
				Intent it = new Intent(this,LoginActivity.class);
				it.putExtra("newUser", user);
				setResult(RESULT_OK,it);
				finish();
			}else if("1".equals(code)){
				showToask("验证码错误");
			}else if("2".equals(code)){
				showToask("验证码已过期，请重新获取");
			}else{
				showToask("修改失败");
			}
		}
			
	}

	@Override
	public void onFailed(Exception exception, String url) {
		hideProgressDialog();
		// Any failed request other than the code request is reported as a failed reset.
		if (URLConstant.USER_CHECKCODE_URL.equals(url)) {
			showToask("获取验证码失败");
		} else {
			showToask("修改失败");
		}
	}
	@Override
	public Map<String, Object> getRequestParams() {
		return this.apiParams;
	}
	@Override
	public void onRequest(String url) {
		AppUtils.toast(this,"正在连接服务器，请稍等...");
	}
	/**
	 * The null-timer guard stops a second success during a countdown from starting a second timer.
	 * With delay 0 and period 1000, 120 is posted at once, then 119 and so on, and 0 arrives after
	 * 120 s: 121 messages in all.
	 */
	private void startCountdown() {
		if (countdownTimer == null) {
			countdownTimer = new Timer();
			countdownSecond = COUNTDOWN_TIME;
			mGetVer.setOnClickListener(null);
			mGetVer.setClickable(false);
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

	private void cancelCountdown() {
		// Nulling the field after cancel lets startCountdown build a fresh timer the next time.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	public void onDestroy() {
		// The timer is stopped before queued messages are dropped, so no pending tick can update
		// the button after the activity is gone.
		cancelCountdown();
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
