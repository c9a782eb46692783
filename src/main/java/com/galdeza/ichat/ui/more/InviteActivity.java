/*
 * Lets the current user submit a referrer's phone number. submit() runs local checks, then starts
 * the request through the shared HttpAPIRequester with this activity as the callback. onRequest
 * shows a progress dialog, and both onSuccess and onFailed dismiss it. The server's result code
 * decides which message is shown, and only code 200 closes the screen.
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
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

public class InviteActivity extends CommonBaseActivity implements HttpAPIResponser, View.OnClickListener {


	private Button btnBack, btnSave;
	private EditText etInvite;
	private TextView tvTitle;
	private User user;
	private HttpAPIRequester requester;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_invite);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btn_invite_submit);
		btnSave.setOnClickListener(this);
		etInvite = (EditText) findViewById(R.id.et_invite);
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.invite));
		// The current user is read once here; submit compares the entered number with this user's
		// phone and sends this user's key id.
		user = UserDBManager.getManager().getCurrentUser();
		requester = HttpAPIRequester.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_invite_submit:
			submit();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void submit() {
		if (StringUtils.isEmpty(etInvite.getText().toString())) {
			showToask("推荐人号码不能为空");
		}
		else if (etInvite.getText().toString().equals(user.getPhone())) {
			showToask("推荐人不能为自己");
		}
		else {
			// The values go into the inherited apiParams map, which getRequestParams hands back to
			// the requester; the referrer number is sent trimmed.
			apiParams.put("userId", user.getKeyId());
			apiParams.put("referees", etInvite.getText().toString().trim());
			requester.execute(new TypeReference<JSONObject>() {}.getType(),
					null, URLConstant.USER_INVITE, (HttpAPIResponser) this);

		}

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Responses for other URLs only dismiss the dialog. Codes 50, 16, 17 and 18 map to
		// specific refusals: own number, referrer already set, referrer unknown, and already a
		// referrer for others. Any other code gets a generic failure message.
		if (URLConstant.USER_INVITE.equals(url)) {
			if ("200".equals(code)) {
				showToask("推荐人填写成功");
				finish();
			} else if ("50".equals(code)) {// 邀请码自己的用户
				showToask("推荐人不能为自己");
			} else if ("16".equals(code)) {
				showToask("您的推荐人已经存在");
			} else if ("17".equals(code)) {
				showToask("您填写的推荐人不存在");
			} else if ("18".equals(code)) {
				showToask("您已经成为其他用户推荐人，不能再填写自己的推荐人");
			} else {
				showToask("邀请码填写失败");
			}
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		// A failed request comes here instead of onSuccess, so the progress dialog has to be
		// dismissed here as well.
		hideProgressDialog();
		showToask("提交失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("正在提交，请稍候");
	}
}
