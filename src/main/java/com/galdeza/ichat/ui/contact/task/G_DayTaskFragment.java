/*
 * Shows one daily task. On start it loads the task record and fills the task name, reminder,
 * consecutive-day count and a list of per-day rewards. It also sets a claim button from the
 * record's isCanGiveReward flag. mCanGet, set from that flag, decides whether a tap sends the
 * claim request or only shows a refusal. Both requests go through the shared HttpAPIRequester with
 * this fragment as responder, and onSuccess tells their replies apart by URL.
 */
package com.galdeza.ichat.ui.contact.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.DayTaskBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RewardDescriptionBean;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class G_DayTaskFragment extends BaseFragment implements HttpAPIResponser, View.OnClickListener {
	/**
	 * The host activity, cast in onActivityCreated; it supplies the current user and the toast
	 * helper.
	 */
	DayTaskBaseActivity mDayTaskBaseActivity;
	CustomProgressDialog mDialog;
	private HttpAPIRequester requester;
	/**
	 * Holds only the userId put by initData; the claim request sends the map as initData left it.
	 */
	private Map<String, Object> mParams = new HashMap<String, Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.activity_day_task, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the view exists and the activity is attached, so initView can use getView.
		// The host must be a DayTaskBaseActivity, or the cast throws.
		requester = HttpAPIRequester.getInstance();
		mCanGet = false;
		mDayTaskBaseActivity = (DayTaskBaseActivity) getActivity();
		// The reward list is emptied and a new adapter is wrapped around the same list each time
		// this runs.
		mRewards.clear();
		mAdapter = new ReWardAdapter(mRewards);
		initView();
		initData();
	}

	private TextView mTip, mTask, mReward, mConsecutiveDays;
	private ListView mLvReward;
	private Button mBtnGet;
	/**
	 * The adapter keeps a reference to this exact list, so onSuccess refills it in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	ArrayList<RewardDescriptionBean> mRewards = new ArrayList<RewardDescriptionBean>();
	ReWardAdapter mAdapter = null;
	boolean mCanGet = false;

	@Override
	public void initView() {
		super.initView();
		View v = getView();
		mTip = (TextView) v.findViewById(R.id.tv_tip);
		mBtnGet = (Button) v.findViewById(R.id.btn_getbtn);
		mBtnGet.setBackgroundResource(R.drawable.task_post_f);
		mTask = (TextView) v.findViewById(R.id.tv_task);
		mReward = (TextView) v.findViewById(R.id.tv_reward);
		mReward.setText("连续多天完成任务可获得更多的金币礼物");
		mLvReward = (ListView) v.findViewById(R.id.lv_reward);
		mConsecutiveDays = (TextView) v.findViewById(R.id.tv_tip_r);
		mConsecutiveDays.setText("0");
		((ImageView) v.findViewById(R.id.img_task_s)).setImageResource(R.drawable.icon_getgold);
		mLvReward.setAdapter(mAdapter);
		mBtnGet.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mParams.clear();
		mParams.put("userId", mDayTaskBaseActivity.self.keyId);
		// The TypeReference makes the reply arrive as a DayTaskBean, which onSuccess casts
		// directly.
		requester.execute(new TypeReference<DayTaskBean>() {
		}.getType(), null, URLConstant.DAYLITASK_GOLDGIFTTASKORDER, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_getbtn:
			if (mCanGet) {
				showProgressDialog("领取中，请稍等...", true);
				// mParams is not touched here, so the userId put by initData is what this request
				// sends.
				requester.execute(null, null, URLConstant.DAYLITASK_GIVEGOLDGIFTREWARD, this);
			} else {
				mDayTaskBaseActivity.showToask("您还没有领取的权限!");
			}
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// Every reply hides the dialog first, including the load reply, which never showed one.
		hideProgressDialog();
		if (url.equals(URLConstant.DAYLITASK_GOLDGIFTTASKORDER)) {
			if (code.equals("200")) {
				DayTaskBean day = (DayTaskBean) data;
				if (day != null) {
					mTask.setText(day.getTaskName());
					mTip.setText(day.getRemind());
					// A missing day count is shown as 0 rather than left blank.
					if (day.getTaskDays() == null) {
						mConsecutiveDays.setText("0");
					} else {
						mConsecutiveDays.setText(day.getTaskDays());
					}
					if (day.getIsCanGiveReward() != null) {
						// Maps 0 to closed, 1 to not finished and 3 to already claimed, all with
						// claiming disabled. Only 2 sets mCanGet and shows 领取. A null or unknown
						// flag leaves the button as it was.
						if (day.getIsCanGiveReward().equals("0")) {
							mCanGet = false;
							mBtnGet.setBackgroundResource(R.drawable.task_post_f);
							mBtnGet.setText("任务已关闭");
						} else if (day.getIsCanGiveReward().equals("1")) {
							mCanGet = false;
							mBtnGet.setBackgroundResource(R.drawable.task_post_f);
							mBtnGet.setText("任务未完成");
						} else if (day.getIsCanGiveReward().equals("2")) {
							mBtnGet.setBackgroundResource(R.drawable.icon_2bind_2);
							mBtnGet.setText("领取");
							mCanGet = true;
						} else if (day.getIsCanGiveReward().equals("3")) {
							mCanGet = false;
							mBtnGet.setBackgroundResource(R.drawable.task_post_f);
							mBtnGet.setText("已领取奖励");
						}
					}
					if (day.getRewardDescription() != null) {
						// The reward description arrives as a JSON array string. It is parsed into
						// RewardDescriptionBean items that replace the list contents in place.
						ArrayList<RewardDescriptionBean> mRDB = (ArrayList<RewardDescriptionBean>) JSON.parseObject(day.getRewardDescription(), new TypeReference<ArrayList<RewardDescriptionBean>>() {
						}.getType());
						if (mRDB != null) {
							mRewards.clear();
							mRewards.addAll(mRDB);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else if (url.equals(URLConstant.DAYLITASK_GIVEGOLDGIFTREWARD)) {
			// On success the button is switched to claimed locally and the task record is not
			// reloaded. In both branches, a code other than 200 is ignored without any message.
			if (code.equals("200")) {
				mDayTaskBaseActivity.showToask("领取成功!");
				mCanGet = false;
				mBtnGet.setBackgroundResource(R.drawable.task_post_f);
				mBtnGet.setText("已领取");
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		mDayTaskBaseActivity.showToask("操作失败，请重试");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return mParams;
	}

	@Override
	public void onRequest(String url) {

	}

	class ReWardAdapter extends BaseAdapter {
		ArrayList<RewardDescriptionBean> rewards;

		public ReWardAdapter(ArrayList<RewardDescriptionBean> rewards) {
			this.rewards = rewards;
		}

		@Override
		public int getCount() {
			// A null or empty list yields 0 rows.
			return (rewards == null || rewards.isEmpty()) ? 0 : rewards.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused. Halder1 is only
			// used to find the row's two text views.
			convertView = getActivity().getLayoutInflater().inflate(R.layout.task_reward_item, null);
			Halder1 hal = new Halder1(convertView);
			hal.tv_lin.setText(rewards.get(position).getDayTitle());
			hal.tv_reward.setText(rewards.get(position).getRewardTitle());
			return convertView;
		}

	}

	class Halder1 {
		public Halder1(View v) {
			tv_lin = (TextView) v.findViewById(R.id.tv_lin);
			tv_reward = (TextView) v.findViewById(R.id.tv_reward);
		}

		TextView tv_lin;
		TextView tv_reward;
	}
}
