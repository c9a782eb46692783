/*
 * Gives ImBossActivity the feedback page address, built from the server base URL, and sets its
 * title inside getUrl.
 */
package com.galdeza.ichat.ui.more;

import com.galdeza.ichat.app.Constant;

/**
 * 意见反馈界面
 * 
 * @type FeedbackActivity.java
 */
public class FeedbackActivity extends ImBossActivity {

	@Override
	public String getUrl() {
		tvTitle.setText("意见反馈");
		return Constant.SERVER_URL + "/Feedback.html";
	}
}
