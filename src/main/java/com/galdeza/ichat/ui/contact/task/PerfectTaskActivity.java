/*
 * Shows a profile-completion task. Each time the screen resumes it asks the server for the task
 * status, and onSuccess turns the reply into the tip text, a list of numbered item rows and the
 * state of one action button. The button's label also serves as its state: onClick compares that
 * text to choose between opening the profile editor and requesting the reward. Both requests put
 * userId into the shared apiParams map, which getRequestParams returns. Replies for either URL
 * arrive in onSuccess and are told apart by url.
 */
package com.galdeza.ichat.ui.contact.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.CheckDetai;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RewardGiftBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.MyProfileEditActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.util.List;
import java.util.Map;

public class PerfectTaskActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {
	private User self;
	private Button btnBack, receiveBtn;
	private TextView tvTitle;
	private LinearLayout allTaskLayout;
	/**
	 * One LayoutParams object is shared by every row added in onSuccess, giving each row a 45px
	 * left and 5px top margin.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private HttpAPIRequester requester;
	private TextView mTvTip;
	/**
	 * Items parsed from checkDetailList; the list is replaced on every status reply whose status
	 * is 1.
	 */
	private List<CheckDetai>cList;
	private CustomDialog customDialog; // 自定义对话框
	private List<RewardGiftBean>giftList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_task);

		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the status whenever the user comes
		// back, such as after leaving the profile editor opened from onClick.
		initData();
	}
	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button)findViewById(R.id.TOP_BACK_BUTTON);
		tvTitle = (TextView)findViewById(R.id.TITLE_TEXT);
		receiveBtn = (Button)findViewById(R.id.btn_bindtask);
		allTaskLayout = (LinearLayout)findViewById(R.id.personaldata_layout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		receiveBtn.setOnClickListener(this);
		tvTitle.setText(getString(R.string.perfect_information));
		// The button starts selected and unclickable until a status reply enables it.
		receiveBtn.setSelected(true);
		receiveBtn.setClickable(false);
		
		requester = HttpAPIRequester.getInstance();
		mTvTip = (TextView) findViewById(R.id.tv_bindtask);
		
		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		customDialog.setButtonText("确定");
		customDialog.setMessage("任务完成,奖励已经发放!");
		// self must be set here, before onResume runs initData, because initData reads its key id.
		self = UserDBManager.getManager().getCurrentUser();
		// 每一项任务的布局
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(45, 5, 0, 0);
		
	}

	private void initData(){
		
		// Clearing first keeps keys left by an earlier request out of this one.
		apiParams.clear();
		apiParams.put("userId", self.getKeyId());
		requester.execute(null, null, URLConstant.PERFECTDATA_STATUS, this);
		
	}
	private void recieveReward(){
		showProgressDialog("领取奖励中...");
		apiParams.clear();
		apiParams.put("userId", self.getKeyId());
		requester.execute(null, null, URLConstant.PERFECTDATA_REWARD, this);
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// 完善资料或领取奖励
		case R.id.btn_bindtask:
			// The label set by the last status reply decides the action. The status-1 label opens
			// the editor, the status-2 label claims the reward, and any other label does nothing.
			if(receiveBtn.getText().equals("马上去完善吧")){
				Intent intent = new Intent(this,MyProfileEditActivity.class);
				startActivity(intent);
			}
			
			else if(receiveBtn.getText().equals("领取奖励")){
				recieveReward();
			}
			
			break;
		// 返回
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
			
		}
		
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		
		// Hides the dialog shown by recieveReward; status replies also pass through here.
		hideProgressDialog();
		if("200".equals(code)){
			if(url.equals(URLConstant.PERFECTDATA_STATUS)){
				try {
					JSONObject obj = JSONObject.parseObject(data.toString());
					String tip = obj.getString("remind");
					mTvTip.setText(tip);
					//是否完成
					String isCanGiveReward = obj.getString("isCanGiveReward");
					
					if(isCanGiveReward.equals("0")){//关闭任务
						receiveBtn.setSelected(true);
						receiveBtn.setClickable(false);
						receiveBtn.setText("任务已关闭");
					}else if(isCanGiveReward.equals("1")){//未完成,加载任务
						receiveBtn.setSelected(false);
						receiveBtn.setClickable(true);
						receiveBtn.setText("马上去完善吧");
						
						String checkDetailList = obj.getString("checkDetailList");
						cList = JSONObject.parseArray(checkDetailList, CheckDetai.class);
						// Old rows are removed so that repeated resumes do not stack duplicate
						// lists.
						allTaskLayout.removeAllViews();
						for (int i = 0; i < cList.size(); i++) {
							LinearLayout layout = new LinearLayout(PerfectTaskActivity.this);
							layout.setLayoutParams(layoutParams);
							TextView tv = new TextView(PerfectTaskActivity.this);
							tv.setTextColor(getResources().getColor(R.color.TextColorGray));
							tv.setTextSize(14);
							String isfinish ;
							if(cList.get(i).status.equals("0")){//未完成
								isfinish = "未完成";
							}else{//完成
								isfinish = "已完成";
							}
							// Rows are numbered from 1. For example, the third item with status 0
							// shows 3, its content and the not-finished mark in brackets.
							tv.setText((i+1)+"、"+cList.get(i).content+"("+isfinish+")");
							layout.addView(tv);
							allTaskLayout.addView(layout);
						}
						
						
					}else if(isCanGiveReward.equals("2")){//完成任务开启按钮,等待用户领取
						// The item rows are replaced by a single message row.
						allTaskLayout.removeAllViews();
						LinearLayout layout = new LinearLayout(PerfectTaskActivity.this);
						layout.removeAllViews();
						layout.setLayoutParams(layoutParams);
						TextView tv = new TextView(PerfectTaskActivity.this);
						tv.setText("您已完成任务,可以领取奖励了哦,马上领取吧!");
						tv.setTextSize(14);
						tv.setTextColor(getResources().getColor(R.color.TextColorGray));
						layout.addView(tv);
						allTaskLayout.addView(layout);
						receiveBtn.setSelected(false);
						receiveBtn.setClickable(true);
						receiveBtn.setText("领取奖励");
						
					}else if(isCanGiveReward.equals("3")){//已领取奖励
						receiveBtn.setSelected(true);
						receiveBtn.setClickable(false);
						receiveBtn.setText("奖励已领取");
					}
					
				} catch (Exception e) {
					showToask("数据有误...");
				}
				
			}else if(url.equals(URLConstant.PERFECTDATA_REWARD)){
				// On a successful claim it plays a sound, shows the prepared dialog and locks the
				// button. The label stays as it was until the next status reload.
				GlobalMediaPlayer.getPlayer().start(R.raw.diaoluo_da);
				customDialog.show();
				receiveBtn.setSelected(true);
				receiveBtn.setClickable(false);
			}
			
		}else{
			// Any code other than 200, for either URL, is shown through ReturnCodeUtil.
			ReturnCodeUtil.showToast(code);
		}
		
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("加载失败");
		
	}

	@Override
	public void onRequest(String url) {
		
		
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the same map that initData or recieveReward filled, so it holds whatever the
		// last of those put in.
		return apiParams;
	}
}
