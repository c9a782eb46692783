/*
 * Shows the daily charm-gift task and lets the user claim its reward. On activity creation it
 * binds the views and the reward-list adapter, then requests the task order for the current user.
 * onSuccess routes each response by its URL. A task-order response fills in the task text, the
 * consecutive-day count, the button state and the reward list. A claim response marks the task as
 * claimed and adds each returned gift's count to the local gift database. mCanGet is set only from
 * the task-order response, and it decides whether a button click sends the claim request.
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.DayRewardGift;
import com.galdeza.ichat.bean.DayTaskBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RewardDescriptionBean;
import com.galdeza.ichat.bean.TaskOrderBean;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.db.MyGiftDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class C_DayTaskFragment extends BaseFragment  implements HttpAPIResponser ,View.OnClickListener{
	
	private TextView mConsecutiveDays,mTask,mReward,mTip;
	private HttpAPIRequester requester;
	private Button mBtnGet;
	private ListView mLvReward;
	/**
	 * This same map is returned by getRequestParams, so the requester sends the userId that
	 * initData put here; the claim request reuses it because nothing clears it in between.
	 */
	private Map<String, Object> mParams = new HashMap<String, Object>();
	/**
	 * The adapter holds this same list instance, so onSuccess refills it in place and never
	 * reassigns it.
	 */
	ArrayList<RewardDescriptionBean> mRewards = new ArrayList<RewardDescriptionBean>();
	ReWardAdapter mAdapter = null;
	DayTaskBaseActivity mDayTaskBaseActivity;
	CustomProgressDialog mDialog ;
	/**
	 * True only after the task-order response reports isCanGiveReward "1"; a successful claim sets
	 * it back to false.
	 */
	boolean mCanGet = false;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			return inflater.inflate(R.layout.activity_day_task,null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Claiming stays blocked until the server says otherwise.
		mCanGet = false;
		requester = new HttpAPIRequester(this);
		// The host must be a DayTaskBaseActivity, whose self.keyId and showToask are used below.
		mDayTaskBaseActivity = (DayTaskBaseActivity) getActivity();
		mRewards.clear();
		mAdapter = new ReWardAdapter(mRewards);
		// initView must run before initData, because the response handler writes into the views
		// found there.
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		View v = getView();
		mTip = (TextView)v.findViewById(R.id.tv_tip);
		mBtnGet = (Button)v.findViewById(R.id.btn_getbtn);
		mBtnGet.setBackgroundResource(R.drawable.task_post_f);
		mTask = (TextView)v.findViewById(R.id.tv_task);
		mReward = (TextView)v.findViewById(R.id.tv_reward);
		mReward.setText("连续多天完成任务可获得更多的魅力值礼物"); 
		mLvReward = (ListView)v.findViewById(R.id.lv_reward);
		ImageView img = (ImageView)v.findViewById(R.id.img_task_s);
		img.setImageResource(R.drawable.icon_charm);
		mConsecutiveDays = (TextView)v.findViewById(R.id.tv_tip_r);
		mConsecutiveDays.setText("0");
		mLvReward.setAdapter(mAdapter);
		
		mBtnGet.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mParams.clear();
		mParams.put("userId", mDayTaskBaseActivity.self.keyId);
		// The requester parses the response into a DayTaskBean and passes it as data to onSuccess.
		Type type = new TypeReference<DayTaskBean>() {
		}.getType();
		requester.execute(type, null, URLConstant.DAYLITASK_CHARAGIFTTASKORDER);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_getbtn:
					if(mCanGet){
						showProgressDialog("领取中，请稍等...", true);
						// A null type leaves the response data as a raw JSON string, which
						// onSuccess parses by hand.
						requester.execute(null, null, URLConstant.DAYLITASK_GIVECHARAGIFTREWARD);						
					}else{
						mDayTaskBaseActivity.showToask("您还没有领取的权限!");
					}
				break;
	
			default:
				break;
		}
	}
	

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,String url) {
		// Called for both URLs because only the claim request shows a progress dialog.
		hideProgressDialog();
		if(url.equals(URLConstant.DAYLITASK_CHARAGIFTTASKORDER)){
			if(code.equals("200")){
				DayTaskBean day = (DayTaskBean)data;
				if(day!=null){
					mTask.setText(day.getTaskName());
					mTip.setText(day.getRemind());
					// A missing day count is shown as "0".
					if(day.getMaxFinishDays() ==null){
						mConsecutiveDays.setText("0");
					}else{
						mConsecutiveDays.setText(day.getMaxFinishDays());
					}
					// Any value other than "1" takes the not-claimable branch.
					if(day.getIsCanGiveReward().equals("1")){ //可以领取
						mBtnGet.setBackgroundResource(R.drawable.icon_2bind_2);
						mBtnGet.setText("领取");
						mCanGet = true;
					}else{ //不可以领取
						mCanGet = false;
						mBtnGet.setBackgroundResource(R.drawable.task_post_f);
						// taskOrder is a JSON string. A status of "1" means the reward was already
						// claimed. Otherwise the button keeps the claim label, but mCanGet stays
						// false.
						if(day.getTaskOrder() !=null && !"".equals(day.getTaskOrder())){
							TaskOrderBean ta = JSON.parseObject(day.getTaskOrder(), new TypeReference<TaskOrderBean>() {
							}.getType());
							if(ta.getStatus().equals("1")){
								mBtnGet.setText("已领取");
							}else{
								mBtnGet.setText("领取");
							}
						}
						else{
							mBtnGet.setText("领取");
						}
						
					}
				// rewardDescription is a JSON array string. The shown list is replaced only when
				// parsing gives a non-null list, so otherwise the old entries stay.
				if(day.getRewardDescription()!=null){
					ArrayList<RewardDescriptionBean> rewards =JSON.parseObject(day.getRewardDescription(),
							new TypeReference<ArrayList<RewardDescriptionBean>>() {
							}.getType());
					if(rewards!=null){
						mRewards.clear();
						mRewards.addAll(rewards);
						mAdapter.notifyDataSetChanged();
					}
				  }
				}
			}
		}
		else if(url.equals(URLConstant.DAYLITASK_GIVECHARAGIFTREWARD)){
			if(code.equals("200")){
				mDayTaskBaseActivity.showToask("领取成功!");
				mCanGet = false;
				mBtnGet.setBackgroundResource(R.drawable.task_post_f); 
				mBtnGet.setText("已领取"); 
				// The claim response is expected to be an object with a rewardGiftList array.
				String jsonStr = (String)data;
			JSONObject json = JSON.parseObject(jsonStr);
			JSONArray jsn = json.getJSONArray("rewardGiftList");
				List<DayRewardGift>	rewards =  JSON.parseObject(jsn.toJSONString(),new TypeReference<ArrayList<DayRewardGift>>(){}.getType());
				if(rewards!=null){
					
					// Each gift's num string is parsed as an integer and added to that gift id's
					// local count; for example, num "3" adds 3.
					for(int i= 0;i<rewards.size();i++){
						DayRewardGift gift = rewards.get(i);
						MyGiftDBManager.getManager().addGiftNum(gift.getGiftId(),Integer.valueOf(gift.getNum()));
					}
				}
			}	
		}		
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Shared by both requests, so any failure shows the same retry toast.
		hideProgressDialog();	
		mDayTaskBaseActivity.showToask("操作失败，请重试");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return this.mParams;		
	}

	@Override
	public void onRequest(String url) {

	}
	
	//"每日坚持奖励"的展示Adapter
	class ReWardAdapter extends BaseAdapter{

		ArrayList<RewardDescriptionBean> rewards;
		
		public ReWardAdapter(ArrayList<RewardDescriptionBean> rewards){
			this.rewards = rewards;
		}
		
		@Override
		public int getCount() {
			// A null or empty list yields zero rows.
			if(rewards==null || rewards.isEmpty())
				return 0;
			return rewards.size();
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
			// Each row shows the entry's day title on tv_lin and its reward title on tv_reward.
			convertView = getActivity().getLayoutInflater().inflate(R.layout.task_reward_item, null);
			Halder halder = new Halder(convertView);
			halder.tv_lin.setText(rewards.get(position).getDayTitle());
			halder.tv_reward.setText(rewards.get(position).getRewardTitle());
			return convertView;
		}
	}
	
	/**
	 * Holds the two text views of one reward row.
	 */
	class Halder{
		
		TextView tv_reward;
		TextView tv_lin;
		
		
		public Halder(View convertView){
			tv_lin =(TextView)convertView.findViewById(R.id.tv_lin);
			tv_reward = (TextView)convertView.findViewById(R.id.tv_reward);
		}
		
	}

}
