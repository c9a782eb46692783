/*
 * Shows one task group of two-choice questions, checks the answers and reports the group as
 * finished. onActivityCreated runs initView, then initData, which parses the group's subjectList
 * JSON into the questions behind ProblemAdapter. Binding a row stores its correct option id in
 * rightChooseMap, and tapping a choice stores the picked id in answerChooseMap, both keyed by list
 * position. When every answer matches, the taskId joins the static taskIdList shared by all pages,
 * a follow-up dialog is chosen through isFinish, and finishTask posts the result; a failed post
 * takes the id back out.
 */
package com.galdeza.ichat.ui.contact.task;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.GetStartTaskInfo;
import com.galdeza.ichat.bean.GetStartTaskList;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RewardGiftBean;
import com.galdeza.ichat.bean.TaskAnswerInfo;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntroductionTaskFragment extends BaseFragment implements
		HttpAPIResponser, CustomDialog.OnOperationListener {
	private ArrayList<GetStartTaskInfo> mTaskInfoList;
	private ListView	mListView;
	private ProblemAdapter	mAdapter;
	private LinearLayout.LayoutParams layoutParams;
	private TextView titleTv, currenItemNo, groupRewardTv;
	private ArrayList<GetStartTaskList> mTaskList;
	private int currenItem;
	private Button postTaskBtn;
	/**
	 * Question position to the option id the user picked; filled only by onClic.
	 */
	private HashMap<Integer, String> answerChooseMap = new HashMap<Integer, String>();
	/**
	 * Question position to the correct option id; filled only as getView binds each row.
	 */
	private HashMap<Integer, String> rightChooseMap = new HashMap<Integer, String>();
	private List<RewardGiftBean> giftList;
	private ArrayList<TaskAnswerInfo> answerInfoList;
	private int rightcount = 0,wrongcount=0;
	private CustomDialog customDialog, customDialog2;
	private String remarks;
	private HttpAPIRequester requester;
	public User self = UserDBManager.getManager().getCurrentUser();
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	CustomProgressDialog mDialog;
	/**
	 * Static, so every page shares it: ids of groups answered fully right and submitted.
	 */
	private static 	List<String> taskIdList = new ArrayList<String>(); 
	/**
	 * Chooses what onRightClick does: 0 go to the next page, 1 close the activity, 2 go back to
	 * the first page.
	 */
	private int isFinish=0;
	private String taskId;
	private ImageView leftMark,rightMark;
	private ViewPager mPager;
	// 使用universalimageloader开源图片加载框架 的配置设置
	private DisplayImageOptions options;
	/**
	 * Keeps the caller's list itself, the page index and the pager used for moving between pages.
	 */
	public IntroductionTaskFragment(
			ArrayList<GetStartTaskList> getStartTaskList, int CurrenItem,
			ViewPager viewpager) {
		mTaskList = getStartTaskList;
		currenItem = CurrenItem;
		mPager=viewpager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.introductiontask_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		View v = getView();
		// Empties the list shared by all pages each time any page builds its view.
		taskIdList.clear();
		mListView = (ListView) v.findViewById(R.id.problem_list);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 5, 0, 0);
		titleTv = (TextView) v.findViewById(R.id.getstartTask_title);
		currenItemNo = (TextView) v.findViewById(R.id.currenItem_num);
		postTaskBtn = (Button) v.findViewById(R.id.post_task_btn);
		leftMark =(ImageView) v.findViewById(R.id.task_left);
		rightMark =(ImageView) v.findViewById(R.id.task_right);
		groupRewardTv = (TextView) v.findViewById(R.id.introduction_group_reward);
		customDialog = new CustomDialog(getActivity());
		customDialog.setTitle("提示");
		// Error dialog with no listener; its button only dismisses it.
		customDialog.setButtonText("确定");
		requester = HttpAPIRequester.getInstance();
		customDialog2 = new CustomDialog(getActivity());
		customDialog2.setTitle("提示");
		// Follow-up dialog after a correct submission; its buttons reach onLeftClick and
		// onRightClick here.
		customDialog2.setOperationListener(this); 
		customDialog2.hideLeftButton();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.circle_default_bg)
		.showImageOnFail(R.drawable.circle_default_bg).cacheInMemory(true)
		.cacheOnDisc(true).showImageOnLoading(R.drawable.circle_default_bg)
		.considerExifParams(false).build();
		postTaskBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Completeness is judged by counts: with 3 questions and 2 picks, the second toast
				// shows.
				if (answerChooseMap.size() == 0) {
					showToask("您还没有作答,请作答");
				} else if(answerChooseMap.size() < mTaskInfoList.size()){
					showToask("还有题目没作答,请作答");
				}else{
					rightcount = 0;
					wrongcount=0;
					// With as many picks as questions and keys being positions, the keys are
					// exactly 0 to n-1. A question never bound has no entry in rightChooseMap, so
					// equals returns false and it counts as wrong.
					for (int j = 0; j < answerChooseMap.size(); j++) {
						if (answerChooseMap.get(j).equals(rightChooseMap.get(j))) {
							rightcount++;
							// Reached only when every answer matched; with 3 answers, rightcount
							// first hits 3 at j = 2.
							if (rightcount== answerChooseMap.size()) {
								GlobalMediaPlayer.getPlayer().start(R.raw.diaoluo_da);
								if (!taskIdList.contains(taskId)) {
									taskIdList.add(taskId);
								}
								// Example: 3 groups, on the last page (index 2) with 2 ids stored,
								// so isFinish becomes 2.
								if(taskIdList.size() ==mTaskList.size()){
									isFinish=1;
									customDialog2.setMessage("恭喜您,您已完成今天所有的入门任务");
									customDialog2.setButtonsText("取消", "确定");
								}else if((currenItem+1) ==mTaskList.size() && taskIdList.size() !=mTaskList.size()){
									isFinish=2;
									customDialog2.setMessage("恭喜您,回答正确,奖励已经发放,前面还有题目没作答,返回前面的题目?");
									customDialog2.setButtonsText("取消", "确定");
								}else if((currenItem+1) !=mTaskList.size() && taskIdList.size() !=mTaskList.size()){
								    isFinish=0;
								    customDialog2.setMessage(remarks);
								    customDialog2.setButtonsText("取消", "进入下一题");
								} 
								customDialog2.show();
								// The post starts after the dialog is up; a failure cancels the
								// dialog again in onFinishTaskFailed.
								finishTask();
							}
						} else {
							// Any mismatch shows the error dialog, and rightcount can then no
							// longer reach the answer count.
							wrongcount++;
							if(wrongcount> 0){
								customDialog.setMessage("回答错误,请重新作答");
								customDialog.show();
							}
							
						}
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		titleTv.setText("本日入门任务共"+ mTaskList.size()+"组");
		currenItemNo.setText(currenItem+1+"/"+mTaskList.size());
		remarks = mTaskList.get(currenItem).rewardStr;
		groupRewardTv.setText(remarks);
		// The first of several pages hides the left arrow. With a single group the first test
		// fails and the next block hides the right arrow, so only the left one shows.
		if(currenItem == 0 && (currenItem+1) !=mTaskList.size()){
			leftMark.setVisibility(View.GONE);
			rightMark.setVisibility(View.VISIBLE);
		}else{
			leftMark.setVisibility(View.VISIBLE);
		}
		if((currenItem+1) ==mTaskList.size()){
			rightMark.setVisibility(View.GONE);
			leftMark.setVisibility(View.VISIBLE);
		}
		String taskRequirementList = mTaskList.get(currenItem).subjectList;
		// getCount reads this list, so it must be set before the adapter is attached just below.
		mTaskInfoList = (ArrayList<GetStartTaskInfo>) JSONObject
				.parseArray(taskRequirementList, GetStartTaskInfo.class);
		// Sent by finishTask and stored in taskIdList when the group is answered right.
		taskId = mTaskList.get(currenItem).taskId;
		mAdapter = new ProblemAdapter();
		mListView.setAdapter(mAdapter);
	}

	private class ProblemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count is the number of questions parsed from subjectList in initData.
			return mTaskInfoList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.problem_item, null);
				viewHolder.proTitle = (TextView) convertView
						.findViewById(R.id.tv_question);
				viewHolder.answerGroup = (RadioGroup) convertView
						.findViewById(R.id.radioGroup_layout);
				viewHolder.proImage = (ImageView) convertView.findViewById(R.id.problem_iamge);
				viewHolder.result_a = (RadioButton) convertView
						.findViewById(R.id.radioBtn_A);
				viewHolder.result_b = (RadioButton) convertView
						.findViewById(R.id.radioBtn_B);
				viewHolder.proImage1 = (ImageView) convertView
						.findViewById(R.id.problem_iamge1);
				viewHolder.proImage2 = (ImageView) convertView
						.findViewById(R.id.problem_iamge2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.proTitle.setText(mTaskInfoList.get(position).content);
			String taskRequirementMultchooseList = mTaskInfoList.get(position).subjectOptionList;
			String taskRequirementPicList = mTaskInfoList.get(position).icon;
			// Recorded here, as each row is bound, so the submit check can compare against it.
			rightChooseMap.put(position, mTaskInfoList.get(position).optionId);
			// Reparsed for every row into the shared field that onClic also overwrites. Each
			// question needs at least two options, read as entries 0 and 1.
			answerInfoList = (ArrayList<TaskAnswerInfo>) JSONObject
					.parseArray(taskRequirementMultchooseList,
							TaskAnswerInfo.class);
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(taskRequirementPicList), viewHolder.proImage, options);
			viewHolder.result_a.setText(answerInfoList.get(0).optionValue);
			viewHolder.result_b.setText(answerInfoList.get(1).optionValue);
			viewHolder.result_a.setOnClickListener(onClic);
			viewHolder.result_b.setOnClickListener(onClic);
			// The tag is {question position, option index}, which onClic reads back.
			viewHolder.result_a.setTag(new Object[]{position,0});
			viewHolder.result_b.setTag(new Object[]{position,1});
			// Recycled rows carry another question's check, so the stored pick is restored on
			// every bind.
			String chosen = answerChooseMap.get(position);
			// Set through the group: unchecking a button by itself leaves the group holding its id, and
			// the next tap on it would be undone.
			viewHolder.answerGroup.check(chosen == null ? -1 : chosen.equals(answerInfoList.get(0).optionId) ? R.id.radioBtn_A
					: chosen.equals(answerInfoList.get(1).optionId) ? R.id.radioBtn_B : -1);
			// Hidden when an option has no icon, so a reused row doesn't keep a picture from
			// another question.
			if(answerInfoList.get(0).icon !=null && !"".equals(answerInfoList.get(0).icon)){
				viewHolder.proImage1.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(answerInfoList.get(0).icon), viewHolder.proImage1, options);
			}else{
				viewHolder.proImage1.setVisibility(View.GONE);
			}
			if(answerInfoList.get(1).icon !=null && !"".equals(answerInfoList.get(1).icon)){
				viewHolder.proImage2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(answerInfoList.get(1).icon), viewHolder.proImage2, options);
			}else{
				viewHolder.proImage2.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	/**
	 * Both cases work alike: the tag gives the position and option index, the options are parsed
	 * again, and that option's id is stored as the pick.
	 */
	private View.OnClickListener onClic = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radioBtn_A:
				Object[] obj = (Object[]) v.getTag();
				int position = (Integer) obj[0];
				int i = (Integer) obj[1];
				String taskRequirementMultchooseList = mTaskInfoList.get(position).subjectOptionList;
				answerInfoList = (ArrayList<TaskAnswerInfo>) JSONObject
						.parseArray(taskRequirementMultchooseList,
								TaskAnswerInfo.class);
				answerChooseMap.put(position, answerInfoList.get(i).optionId);
				break;

			case R.id.radioBtn_B:
				Object[] obj1 = (Object[]) v.getTag();
				int position1 = (Integer) obj1[0];
				int i1 = (Integer) obj1[1];
				String taskRequirementMultchooseList1 = mTaskInfoList.get(position1).subjectOptionList;
				answerInfoList = (ArrayList<TaskAnswerInfo>) JSONObject
						.parseArray(taskRequirementMultchooseList1,
								TaskAnswerInfo.class);
				answerChooseMap.put(position1, answerInfoList.get(i1).optionId);
				break;
			}
		}
	};

	private class ViewHolder {
		private TextView proTitle;
		private RadioGroup answerGroup;
		private RadioButton result_a, result_b;
		private ImageView proImage,proImage1,proImage2;
	}
	/**
	 * Sends the user's key id and this group's taskId; getRequestParams returns apiParams to the
	 * requester.
	 */
	private void finishTask() {
		apiParams.clear();
		apiParams.put("userId", self.getKeyId());
		apiParams.put("taskId", taskId);
		requester.execute(URLConstant.FINISH_STARTTASK, this);
	}
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Only code "200" counts as success, which marks the button done and stops further
		// submits. A response for this url with any other code is treated as a failure.
		if (url.equals(URLConstant.FINISH_STARTTASK) && "200".equals(code)) {
			postTaskBtn.setSelected(true);
			postTaskBtn.setClickable(false);
			postTaskBtn.setText("任务已完成");
		} else if (url.equals(URLConstant.FINISH_STARTTASK)) {
			onFinishTaskFailed();
		}
	}
	@Override
	public void onFailed(Exception e, String url) {
		if (URLConstant.FINISH_STARTTASK.equals(url)) {
			onFinishTaskFailed();
		}
	}

	/**
	 * The id is removed even when the fragment is detached, so a later submit can add it again.
	 * The dialogs are touched only while the fragment is attached.
	 */
	private void onFinishTaskFailed() {
		taskIdList.remove(taskId);
		if (!isAdded()) {
			return;
		}
		customDialog2.cancel();
		customDialog.setMessage("任务提交失败,请重新提交");
		customDialog.show();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public void onLeftClick() {
		// Only closes the dialog; the isFinish choice is not acted on.
		customDialog2.cancel();
	}

	@Override
	public void onRightClick() {
		// Example: on page index 1, isFinish 0 moves the pager to index 2.
		if(isFinish ==0){
			customDialog2.cancel();
			mPager.setCurrentItem(currenItem+1);
		}else if(isFinish ==1){
			customDialog2.cancel();
			getActivity().finish();
		}else if(isFinish ==2){
			customDialog2.cancel();
			mPager.setCurrentItem(0);
		}
	}
}
