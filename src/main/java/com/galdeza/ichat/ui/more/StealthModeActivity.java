/*
 * Shows and changes who can see the user's location, one of three levels coded "1", "2" and "3"
 * and shown as three radio rows. onCreate clears the radios and asks the server for the current
 * level, and onSuccess stores the reply in locationVisibility and checks the matching row. Tapping
 * a row changes only the local choice. Save posts userId and locationVisibility and closes the
 * screen on a 200 reply. Both requests share apiParams, which getRequestParams hands back, and the
 * callbacks tell them apart by URL.
 */
package com.galdeza.ichat.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.util.List;
import java.util.Map;

public class StealthModeActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {

	private Button mBtnBack, mBtnRight;
	private LinearLayout mLinearLayout1, mLinearLayout2, mLinearLayout3;
	private RadioButton mRadio1, mRadio2, mRadio3;
	private HttpAPIRequester mRequester;
	/**
	 * Current level code; it is null until the server reply arrives or a row is tapped, and while
	 * it is null the save button does nothing.
	 */
	private String locationVisibility = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stealthmode);
		mRequester = HttpAPIRequester.getInstance();
		initViews();
		// Called with null, so all three radios start unchecked with the unselected background.
		checkRadio(locationVisibility);
		showProgressDialog("数据请求中，请稍等...");
		// Cleared before filling because the same map serves both requests and is the one
		// getRequestParams returns.
		apiParams.clear();
		apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
		mRequester.execute(null, null, URLConstant.USERPRIVACY_GETPRIVACY_URL, this);
	}

	private void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("隐身模式");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		mBtnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);
		mBtnRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		mBtnRight.setText("保存");
		mBtnRight.setOnClickListener(this);
		mRadio1 = (RadioButton) findViewById(R.id.radio1);
		mRadio2 = (RadioButton) findViewById(R.id.radio2);
		mRadio3 = (RadioButton) findViewById(R.id.radio3);
		mLinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		mLinearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
		mLinearLayout3 = (LinearLayout) findViewById(R.id.LinearLayout3);
		mLinearLayout1.setOnClickListener(this);
		mLinearLayout2.setOnClickListener(this);
		mLinearLayout3.setOnClickListener(this);
		mRadio1.setOnClickListener(this);
		mRadio2.setOnClickListener(this);
		mRadio3.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Nothing is sent before a level is known; the progress dialog shown here is hidden
			// again in onSuccess or onFailed.
			if (locationVisibility != null) {
				showProgressDialog("数据提交中，请稍等...");
				apiParams.clear();
				apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
				apiParams.put("locationVisibility", locationVisibility);
				mRequester.executeBackground(null, null, URLConstant.USERPRIVACY_SETPRIVACY_URL, this);
			}
			break;
		case R.id.radio1:
		case R.id.LinearLayout1:
			// Save is shown only when a tap changes a known level. For example, after "2" loads,
			// tapping row 1 shows it, and tapping row 1 again hides it. A tap made before the
			// reply, while the field is still null, also hides it. Rows 2 and 3 follow the same
			// rule.
			if (locationVisibility != null && !locationVisibility.equals("1")) {
				mBtnRight.setVisibility(View.VISIBLE);
			} else {
				mBtnRight.setVisibility(View.GONE);
			}
			locationVisibility = "1";
			checkRadio(locationVisibility);
			break;
		case R.id.radio2:
		case R.id.LinearLayout2:
			if (locationVisibility != null && !locationVisibility.equals("2")) {
				mBtnRight.setVisibility(View.VISIBLE);
			} else {
				mBtnRight.setVisibility(View.GONE);
			}
			locationVisibility = "2";
			checkRadio(locationVisibility);
			break;
		case R.id.radio3:
		case R.id.LinearLayout3:
			if (locationVisibility != null && !locationVisibility.equals("3")) {
				mBtnRight.setVisibility(View.VISIBLE);
			} else {
				mBtnRight.setVisibility(View.GONE);
			}
			locationVisibility = "3";
			checkRadio(locationVisibility);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all three radios to unchecked with stealthmode_06, then checks the one matching the
	 * code and gives it stealthmode_05; null or an unknown code leaves all three unchecked.
	 */
	public void checkRadio(String locationVisibility) {
		mRadio1.setChecked(false);
		mRadio2.setChecked(false);
		mRadio3.setChecked(false);

		mRadio1.setBackgroundResource(R.drawable.stealthmode_06);
		mRadio2.setBackgroundResource(R.drawable.stealthmode_06);
		mRadio3.setBackgroundResource(R.drawable.stealthmode_06);
		if (locationVisibility != null) {
			if (("1").equals(locationVisibility)) {
				mRadio1.setChecked(true);
				mRadio1.setBackgroundResource(R.drawable.stealthmode_05);
			} else if (("2").equals(locationVisibility)) {
				mRadio2.setChecked(true);
				mRadio2.setBackgroundResource(R.drawable.stealthmode_05);
			} else if (("3").equals(locationVisibility)) {
				mRadio3.setChecked(true);
				mRadio3.setBackgroundResource(R.drawable.stealthmode_05);
			}
		}
	}

	@Override
	public void onSuccess(Object data, List<?> dataList, Page page, String responseCode, String spiUrl) {
		// The dialog is dismissed before branching, whichever request answered.
		hideProgressDialog();

		if (URLConstant.USERPRIVACY_GETPRIVACY_URL.equals(spiUrl)) {
			if ("200".equals(responseCode)) {
				// The payload is read as a JSON object string carrying a locationVisibility field.
				String str = (String) data;
				String v = JSON.parseObject(str).getString("locationVisibility");
				// A value other than 1, 2 or 3 is ignored without a toast and keeps the previous
				// choice; only a missing field reports failure.
				if (v != null) {
					if (v.equals("1")) {
						locationVisibility = "1";
						checkRadio(locationVisibility);
					} else if (v.equals("2")) {
						locationVisibility = "2";
						checkRadio(locationVisibility);
					} else if (v.equals("3")) {
						locationVisibility = "3";
						checkRadio(locationVisibility);
					}
				} else
					showToask("获取失败！");
			} else
				ReturnCodeUtil.showToast(responseCode);
		} else if (URLConstant.USERPRIVACY_SETPRIVACY_URL.equals(spiUrl)) {
			// A successful save closes the screen, so reopening it fetches the new level from the
			// server in onCreate.
			if ("200".equals(responseCode)) {
				showToask("修改成功");
				finish();
			} else
				ReturnCodeUtil.showToast(responseCode);
		}
	}

	@Override
	public void onFailed(Exception exception, String spiUrl) {
		// Shared by both requests, so a failed load leaves locationVisibility null and save inert
		// until a row is tapped.
		hideProgressDialog();
		showToask("网络连接失败，请检查网络");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	/**
	 * Nothing is done when a request starts, because the callers show the progress dialog
	 * themselves.
	 */
	@Override
	public void onRequest(String spiUrl) {
	}

}
