/*
 * Changes the login password. Clicking submit checks both fields in order and stops at the first
 * failure; the request starts through the shared HttpAPIRequester only when every check passes.
 * onRequest shows a progress dialog. getRequestParams rebuilds the request body from the current
 * field contents, with both passwords MD5-hashed, and onSuccess or onFailed handle the outcome. On
 * code 200 the trimmed new password is stored in the local user record and the screen closes.
 */
package com.galdeza.ichat.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 修改登录密码
 */
public class ModifyPasswordActivity extends CommonBaseActivity implements
		HttpAPIResponser, View.OnClickListener {
	HttpAPIRequester requester;
	User user;
	private EditText mOldPwd;
	private EditText mNewPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_passord);

		initViews();
	}

	public void initViews() {
		user = UserDBManager.getManager().getCurrentUser();
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("修改密码");
		findViewById(R.id.btn_modifypwd_submit).setOnClickListener(this);
		mOldPwd = (EditText) findViewById(R.id.oldPassword);
		mNewPwd = (EditText) findViewById(R.id.newPassword);
		requester = HttpAPIRequester.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		case R.id.btn_modifypwd_submit:
			// Each password must be 6 to 16 characters inclusive and must not begin or end with a
			// space. A 5-character entry fails the length check, while "abc 123" passes because
			// only the ends are tested.
			if (StringUtils.isEmpty(mOldPwd.getText())) {
				showToask("旧" + getString(R.string.tip_password_empty));
				mOldPwd.requestFocus();
			} else if (!(mOldPwd.getText().length() >= 6 && mOldPwd.getText()
					.length() <= 16)) {
				showToask("旧" + getString(R.string.tip_password_format_error));
				mOldPwd.requestFocus();
			} else if (mOldPwd.getText().toString().startsWith(" ")
					|| mOldPwd.getText().toString().endsWith(" ")) {
				showToask("旧密码格式错误,不能以空格开头或结尾");
			} else if (StringUtils.isEmpty(mNewPwd.getText())) {
				showToask("新" + getString(R.string.tip_password_empty));
				mNewPwd.requestFocus();
			} else if (!(mNewPwd.getText().length() >= 6 && mNewPwd.getText()
					.length() <= 16)) {
				showToask("新" + getString(R.string.tip_password_format_error));
				mNewPwd.requestFocus();
			} else if (mNewPwd.getText().toString().startsWith(" ")
					|| mNewPwd.getText().toString().endsWith(" ")) {
				showToask("新密码格式错误,不能以空格开头或结尾");
			} else if (mNewPwd.getText().toString()
					.equals(mOldPwd.getText().toString())) {
				showToask("新密码不能与旧密码一样");
				mNewPwd.requestFocus();
			} else {

				// Nothing is put into apiParams here; the body is built in getRequestParams
				// instead.
				requester.execute(new TypeReference<JSONObject>() {
				}.getType(), null, URLConstant.USER_MODIFYPASSWORD_URL, this);

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Any code other than 200 is reported as a wrong old password.
		if ("200".equals(code)) {
			showToask("保存成功!");
			// The stored password is the trimmed new text, read again from the view, while the
			// server received its MD5 hash.
			user.setPassword(((EditText) findViewById(R.id.newPassword))
					.getText().toString().trim());
			UserDBManager.getManager().modifyProfile(user);
			finish();
		} else {
			showToask("旧密码错误!");
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("请求失败，请重试");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Clearing first keeps keys from other requests out of the body. Each password is trimmed
		// and then hashed with MD5Util, and userId comes from the user loaded in initViews.
		apiParams.clear();
		apiParams.put("oldPassword", MD5Util
				.getMD5(((EditText) findViewById(R.id.oldPassword)).getText()
						.toString().trim()));
		apiParams.put("newPassword", MD5Util
				.getMD5(((EditText) findViewById(R.id.newPassword)).getText()
						.toString().trim()));
		apiParams.put("userId", user.keyId);
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("正在保存，请稍后......");
	}
}
