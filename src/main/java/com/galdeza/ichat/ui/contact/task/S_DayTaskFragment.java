/*
 * Fragment for a daily silver-gift task. Once its host activity exists, it loads the task state
 * for the current user and shows the task name, the tip, the consecutive-day count, a claim button
 * and a list of reward tiers. The mCanGet flag is set only when the reply's status is 2, and it
 * decides whether a tap on the button sends the claim request or just shows a toast. Both replies
 * land in onSuccess and are told apart by url. mRewards is shared by reference with ReWardAdapter,
 * so refilling it and notifying the adapter redraws the list.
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
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class S_DayTaskFragment extends BaseFragment implements HttpAPIResponser , View.OnClickListener 
{
	// 访问接口
	private HttpAPIRequester requester;
	private Map<String, Object> mParams = new HashMap<String, Object>();
	
	// UI
	private TextView mTip;
	private Button mBtnGet;
	private TextView mTask;
	private TextView mReward ;
	private ListView mLvReward;
	private TextView mConsecutiveDays;
	
	// Field
	DayTaskBaseActivity mDayTaskBaseActivity;
	CustomProgressDialog mDialog;
	ArrayList<RewardDescriptionBean> mRewards = new ArrayList<RewardDescriptionBean>();
	ReWardAdapter mAdapter = null;
	
	/**
	 * True only after a status reply of 2 and until a successful claim; it guards the claim
	 * request in onClick.
	 */
	boolean mCanGet = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_day_task, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		requester = HttpAPIRequester.getInstance();
		// Reset on each creation so that a recreated view cannot claim before a fresh status reply
		// arrives.
		mCanGet = false;
		// Precondition: the host must be a DayTaskBaseActivity, or this cast throws; its self
		// field supplies the user id.
		mDayTaskBaseActivity = (DayTaskBaseActivity) getActivity();
		mRewards.clear();
		mAdapter = new ReWardAdapter(mRewards);
		
		// initView must run before initData because the reply handler writes to the views that
		// initView looks up.
		initView();
		initData();
	}
	
	@Override
	public void initView()
	{
		super.initView();
		
		View v = getView();
		
		mTip 	= (TextView) v.findViewById(R.id.tv_tip);
		mBtnGet = (Button)	 v.findViewById(R.id.btn_getbtn);
		// The button starts with this background until a status-2 reply swaps it.
		mBtnGet.setBackgroundResource(R.drawable.task_post_f);
		mTask	= (TextView) v.findViewById(R.id.tv_task);
		mReward	= (TextView) v.findViewById(R.id.tv_reward);
		mReward.setText("连续多天完成任务可获得更多的魅力值礼物");
		mLvReward = (ListView) v.findViewById(R.id.lv_reward);
		mConsecutiveDays = (TextView) v.findViewById(R.id.tv_tip_r);
		mConsecutiveDays.setText("0");
		
		ImageView iv = (ImageView)v.findViewById(R.id.img_task_s);
		iv.setImageResource(R.drawable.icon_silver);
		
		mLvReward.setAdapter(mAdapter);
		
		mBtnGet.setOnClickListener(this);
	}
	
	@Override
	public void initData()
	{
		mParams.clear();
		// mParams keeps this userId afterwards, since nothing else clears it, so the later claim
		// request gets the same map from getRequestParams.
		mParams.put("userId", mDayTaskBaseActivity.self.keyId);
		requester.execute(new TypeReference<DayTaskBean>(){}.getType(), null, 
				URLConstant.DAYLITASK_SILVERGIFTTASKORDER, this);
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		switch (v.getId())
		{
			case R.id.btn_getbtn:
				if(mCanGet)
				{
					showProgressDialog("领取中，请稍等...", true);
					// Uses the shorter execute form with no result type; the reply is only checked
					// for code 200.
					requester.execute(URLConstant.DAYLITASK_GIVESILVERGIFTREWARD, this);
				}
				else
				{
					mDayTaskBaseActivity.showToask("您还没有领取的权限!");
				}
				break;
		}
	}
	
	@Override
	public void onRequest(String url)
	{
		
	}
	
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url)
	{
		hideProgressDialog();
		if(url.equals(URLConstant.DAYLITASK_SILVERGIFTTASKORDER))
		{
			if(code.equals("200"))
			{
				DayTaskBean day = (DayTaskBean) data;
				
				if(day != null)
				{
					mTask.setText(day.getTaskName());
					mTip.setText(day.getRemind());
					
					// A missing day count shows as 0 rather than as null text.
					if(day.getTaskDays() == null)
					{
						mConsecutiveDays.setText("0");
					}
					else
					{
						mConsecutiveDays.setText(day.getTaskDays());
					}
					
				    // A null status leaves mCanGet and the button as they were.
				    if(day.getIsCanGiveReward() != null)
				    {
				    	if(day.getIsCanGiveReward().equals("0"))
					    {
				    		mCanGet = false;
					    	mBtnGet.setBackgroundResource(R.drawable.task_post_f);
					    	mBtnGet.setText("任务已关闭");
					    }
					    else if(day.getIsCanGiveReward().equals("1"))
					    {
					    	mCanGet = false;
					    	mBtnGet.setBackgroundResource(R.drawable.task_post_f);
					    	mBtnGet.setText("任务未完成");
					    }
					    else if(day.getIsCanGiveReward().equals("2"))
					    {
					    	mBtnGet.setBackgroundResource(R.drawable.icon_2bind_2);
					    	mBtnGet.setText("领取");
					    	mCanGet = true;
					    }
					    else if(day.getIsCanGiveReward().equals("3"))
					    {
					    	mCanGet = false;
					    	mBtnGet.setBackgroundResource(R.drawable.task_post_f);
					    	mBtnGet.setText("已领取奖励");
					    }
				    }
					
					if(day.getRewardDescription() != null)
					{
						// rewardDescription arrives as a JSON string of reward tiers and is parsed
						// here into beans.
						ArrayList<RewardDescriptionBean> rewards = JSON.parseObject(day.getRewardDescription(), 
								new TypeReference<ArrayList<RewardDescriptionBean>>(){}.getType());
						
						if(rewards !=null)
						{
							// The list the adapter holds is cleared and refilled rather than
							// replaced, which keeps the adapter pointed at the current data.
							mRewards.clear();
							mRewards.addAll(rewards);
							mAdapter.notifyDataSetChanged();
						}
						
					}
				}
			}
		}
		else if(url.equals(URLConstant.DAYLITASK_GIVESILVERGIFTREWARD))
		{
			if(code.equals("200"))
			{
				mDayTaskBaseActivity.showToask("领取成功!");
				
				// After a successful claim the flag is dropped, so a second tap only shows the
				// toast.
				mCanGet = false;
				mBtnGet.setBackgroundResource(R.drawable.task_post_f);
				mBtnGet.setText("已领取奖励");
			}
			else
			{
				ReturnCodeUtil.showToast(code);
			}
		}
	}
	
	@Override
	public void onFailed(Exception e, String url)
	{
		hideProgressDialog();
		// A failure of either request shows the same toast. mCanGet is left unchanged, so a claim
		// can be retried.
		mDayTaskBaseActivity.showToask("操作失败，请重试");
	}
	
	@Override
	public Map<String, Object> getRequestParams()
	{
		return mParams;
	}
	
	/**
	 * Holds the two text views of one reward row.
	 */
	class Halder2
	{
		TextView tv_lin;
		TextView tv_reward;
		public Halder2(View convertView)
		{
			tv_lin = (TextView) convertView.findViewById(R.id.tv_lin);
			tv_reward = (TextView) convertView.findViewById(R.id.tv_reward);
		}
	}
	
	class ReWardAdapter extends BaseAdapter
	{
		ArrayList<RewardDescriptionBean> rewards;
		public ReWardAdapter(	ArrayList<RewardDescriptionBean> rewards)
		{
			this.rewards = rewards;
		}
		@Override
		public int getCount()
		{
			// A null or empty list gives 0 rows.
			return rewards != null && !rewards.isEmpty() ? rewards.size() : 0 ;
		}
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each call inflates a new row and builds a new holder without reusing convertView.
			// Row i shows the day title and reward title of reward i.
			View view = getActivity().getLayoutInflater().inflate(R.layout.task_reward_item, null);
			
			Halder2 halder2 = new Halder2(view);
			halder2.tv_lin.setText(rewards.get(position).getDayTitle());
			halder2.tv_reward.setText(rewards.get(position).getRewardTitle());
			
			return view;
		}
	}
}
