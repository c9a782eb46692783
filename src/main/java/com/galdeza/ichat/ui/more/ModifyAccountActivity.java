/*
 * Lets the current user replace their account name, with the old name prefilled from the locally
 * stored current user. modifyAccount validates the new name and sends it through the shared
 * HttpAPIRequester, which then calls back onRequest, getRequestParams and either onSuccess or
 * onFailed on this activity. On code 200 the new name is written into the user object, the local
 * database and the application-wide current user. The "ischanged" flag in
 * GaldezaApplication.cacheBooleanMap is also set before the screen closes.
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
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.CompileUtil;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

public class ModifyAccountActivity extends CommonBaseActivity implements HttpAPIResponser, View.OnClickListener {

	private Button btnBack, btnSave;
	private EditText etOldAccount, etNewAccount;
	private TextView tvTitle;
	private User user;
	private HttpAPIRequester requester;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_modify_account);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btn_modify_account_submit);
		btnSave.setOnClickListener(this);
		etOldAccount = (EditText) findViewById(R.id.et_old_account);
		etNewAccount = (EditText) findViewById(R.id.et_new_account);
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.modify_account));
		user = UserDBManager.getManager().getCurrentUser();
		etOldAccount.setText(user.getAccount());
		requester = HttpAPIRequester.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_modify_account_submit:
			modifyAccount();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void modifyAccount() {
		if (StringUtils.isEmpty(etNewAccount.getText().toString())) {
			showToask("新帐号不能为空");
		}
		else if (!CompileUtil.IsStartWithLetter(etNewAccount.getText().toString()) || etNewAccount.getText().length() < 6 || etNewAccount.getText().length() > 20) {
			showToask("新帐号格式不正确");
		}
		else if (etNewAccount.getText().toString().equals(user.getAccount())) {
			showToask("新帐号与旧帐号名一样");
		}
		else {
			// The map is cleared first so keys left from earlier requests are not sent. onSuccess
			// later reads "account" back from this map, so it must not change while the request is
			// in flight.
			apiParams.clear();
			apiParams.put("account", etNewAccount.getText().toString());
			apiParams.put("keyId", user.getKeyId());
			requester.execute(new TypeReference<JSONObject>() {}.getType(),
					null, URLConstant.USER_MODIFY_ACCOUNT, (HttpAPIResponser) this);

		}

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		if (URLConstant.USER_MODIFY_ACCOUNT.equals(url)) {
			if ("200".equals(code)) {
				showToask("修改成功");
				// The new name is taken from apiParams rather than the edit box, so the saved
				// value is exactly what was sent even if the field was edited in the meantime.
				// isModAccount is set to "1" before the profile is persisted.
				user.setAccount(apiParams.get("account").toString());
				user.isModAccount = "1";
				UserDBManager.getManager().modifyProfile(user);
				GaldezaApplication.getInstance().setCurrentUser(user);
				GaldezaApplication.cacheBooleanMap.put("ischanged", true);
				finish();
			} else {
				ReturnCodeUtil.showToast(code);
			}
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("修改失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("正在修改，请稍候");
	}
}
