/*
 * Shows the current user's video-share task status and lets them claim its reward. onCreate wires
 * the views first and then requests TASK_SHAREVIDEO. onSuccess turns the returned isCanGiveReward
 * code into the receive button's text, background and clickability. Only status "2" attaches a
 * click listener, so the claim request TASK_SHAREVIDEO_RECIEVE can be sent only after such a
 * reply.
 */
package com.galdeza.ichat.ui.contact.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.util.List;
import java.util.Map;

public class VideoShareTaskActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {

	private HttpAPIRequester mRequester;
	private TextView mTip, mActionReceive;

	/**
	 * Read once when the activity object is built; getRequestParams sends its keyId as userId with
	 * both requests.
	 */
	private User Self = GaldezaApplication.getInstance().getCurrentUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_share_task);

		mRequester = HttpAPIRequester.getInstance();

		initViews();
		// initViews must run first, because the response handler writes into mTip and
		// mActionReceive, which are only looked up there.
		initdata();

	}

	private void initdata() {
		mRequester.execute(URLConstant.TASK_SHAREVIDEO, this);
	}

	private void initViews() {
		View mBackLayout = findViewById(R.id.LAYOUT_TOP_BACK);
		mBackLayout.setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		TextView tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.video_share));
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		mTip = (TextView) findViewById(R.id.tv_share_tip);
		// No listener is set here; onSuccess attaches one only when the task reports a claimable
		// reward.
		mActionReceive = (TextView) findViewById(R.id.tv_action_receive);
		findViewById(R.id.tv_action_2share).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		// Reachable only after onSuccess has made this activity the button's listener for status
		// "2".
		case R.id.tv_action_receive:
			mRequester.execute(URLConstant.TASK_SHAREVIDEO_RECIEVE, this);
			break;
		case R.id.tv_action_2share://去分享

			intent = new Intent(this, TaskVideoActivity.class);
			startActivity(intent);

			break;
		}

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String URL) {
		// Any code other than "200" goes to ReturnCodeUtil for a toast, whichever request it
		// answers.
		if ("200".equals(code)) {
			if (URLConstant.TASK_SHAREVIDEO.equals(URL)) {

				// A malformed body or a missing isCanGiveReward throws inside this block, and the
				// catch shows the failure toast without changing the button.
				try {
					JSONObject obj = JSONObject.parseObject(data.toString());
					String tip = obj.getString("remind");
					mTip.setText(tip);

					String isCanGiveReward = obj.getString("isCanGiveReward");
					// The four known values show closed, not finished, claimable and already
					// claimed; only "2" keeps the button active, and any other value leaves it as
					// it was.
					if (isCanGiveReward.equals("0")) {

						mActionReceive.setText("任务已关闭");
						mActionReceive.setOnClickListener(null);
						mActionReceive
								.setBackgroundResource(R.drawable.task_post_f);
					} else if (isCanGiveReward.equals("1")) {
						mActionReceive.setText("任务未完成");
						mActionReceive
								.setBackgroundResource(R.drawable.task_post_f);
						mActionReceive.setOnClickListener(null);
					} else if (isCanGiveReward.equals("2")) {
						mActionReceive.setText("立即领取");
						mActionReceive.setOnClickListener(this);
						mActionReceive
								.setBackgroundResource(R.drawable.icon_2bind_2);
					} else if (isCanGiveReward.equals("3")) {
						mActionReceive.setText("奖励已经领取");
						mActionReceive.setOnClickListener(null);
						mActionReceive
								.setBackgroundResource(R.drawable.task_post_f);
					}
				} catch (Exception e) {
					showToask("获取任务状态失败");
				}

			} else if (URLConstant.TASK_SHAREVIDEO_RECIEVE.equals(URL)) {
				showToask("领取成功!");
				mActionReceive.setBackgroundResource(R.drawable.task_post_f);
				mActionReceive.setText("已领取奖励");
				mActionReceive.setOnClickListener(null);

			}

		} else {
			ReturnCodeUtil.showToast(code);
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Cleared first so the shared map carries only userId, whichever request asks for it.
		apiParams.clear();
		apiParams.put("userId", Self.keyId);
		return apiParams;
	}

	@Override
	public void onRequest(String POST_PATH) {

	}

	@Override
	public void onFailed(Exception error, String URL) {

	}

}
