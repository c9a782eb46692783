/*
 * Lets the user publish a text-only friend-circle post. The visibility choice goes through
 * WhoCanSeeActivity with request code 88; the current choice is passed to it through
 * GaldezaApplication.cacheMap, and the result comes back into authType and recive. The publish
 * button checks for non-empty text, fills apiParams and sends CIRCLEPUBLISH_URL; a "200" reply
 * sets the isPublish flag in cacheBooleanMap and closes the screen.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 微友圈发布纯文字信息
 */
public class CirclePublicOnlyWritActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {

	private RelativeLayout whocansee_layout;

	private TextView tagNamesTv;

    private Button rightBtn;

	private EditText publishContent;

	private HttpAPIRequester requester;

	private CircleTags recive;

	/**
	 * Read once when the activity object is built, so location and id come from the user stored at
	 * that moment.
	 */
	private User self = UserDBManager.getManager().getCurrentUser();

	/**
	 * 0 matches the initial "都可见" label set in onCreate.
	 */
	private int authType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_public_only_writ);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("微友圈");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("发布");
        rightBtn.setOnClickListener(this);
		//默认都可见
		whocansee_layout = (RelativeLayout) findViewById(R.id.whocansee_layout);
		tagNamesTv = (TextView) findViewById(R.id.canseetag_name);
		tagNamesTv.setText("都可见");
		whocansee_layout.setOnClickListener(this);
		requester = HttpAPIRequester.getInstance();
		publishContent = (EditText) findViewById(R.id.publish_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.whocansee_layout:
			Intent i = new Intent(this, WhoCanSeeActivity.class);
			startActivityForResult(i, 88);
			// startActivityForResult returns before the new screen is created, so these cache
			// entries are in place before WhoCanSeeActivity starts.
			GaldezaApplication.cacheMap.put("whocansee", authType);
			if (recive != null) {
				GaldezaApplication.cacheMap.put("tag", recive);
			}
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			if (StringUtils.isNotEmpty(publishContent.getText().toString())) {
				showProgressDialog("发布中...", true);
				apiParams.clear();
				// Parameters are filled here before execute, which is why getRequestParams only
				// returns apiParams.
				apiParams.put("userId", self.getKeyId());
				apiParams.put("longitude", self.getLongitude());
				apiParams.put("latitude", self.getLatitude());
				apiParams.put("authType", authType);
				if (recive != null) {
					// Tag ids are sent only when a tag group was chosen.
					apiParams.put("tags", recive.getIds());
				}
				apiParams.put("article", publishContent.getText().toString());
				requester.execute(URLConstant.CIRCLEPUBLISH_URL,
						CirclePublicOnlyWritActivity.this);
			} else {
				showToask("发表内容不能为空!");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Must match the request code used when opening WhoCanSeeActivity.
		case 88:
			// A null result, e.g. when the chooser is left with back, keeps the earlier choice.
			if (data != null) {
				recive = (CircleTags) data.getSerializableExtra("tag");
				authType = data.getIntExtra("authType", 0);
				GaldezaApplication.cacheMap.put("whocansee", authType);
				if (recive != null) {
					// With tags, the label is set only for authType 2 (the tag names) or 3
					// (prefixed with "除去 ").
					if (authType == 2) {
						tagNamesTv.setText(recive.getTag());
					} else if (authType == 3) {
						tagNamesTv.setText("除去 " + recive.getTag());
					}
				} else {
					// Without tags, the label follows authType 0, 1 or 4; any other value leaves
					// the previous label.
					if (authType == 0) { // 都可见
						tagNamesTv.setText("都可见");
					} else if (authType == 1) { // 全部好友可见
						tagNamesTv.setText("全部好友可见");
					} else if (authType == 4) {
						tagNamesTv.setText("仅自己可见");
					}
				}
			}
			break;
		}
	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// A reply with any other code only hides the progress dialog and keeps the screen open.
		if (url.equals(URLConstant.CIRCLEPUBLISH_URL) && code.equals("200")) {
			showToask("发布成功!");
			GaldezaApplication.cacheBooleanMap.put("isPublish", true);
			finish();
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// A failed publish only closes the progress dialog, with no message shown.
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
}
