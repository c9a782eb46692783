/*
 * Shows a group's profile, taken from the "group" intent extra: icon, id, name, summary, founder
 * and member icons. Whether the user belongs to the group is decided by the local group table. A
 * non-member gets only a join button leading to AllyRequestActivity. A member gets the
 * message-shield checkbox and a "more" action sheet. The sheet's single red button opens a confirm
 * dialog whose right button disbands the group (founder) or leaves it (anyone else). A "200" reply
 * deletes the local group and its messages. The member icon row is rebuilt on every resume.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.ActionSheet;
import com.galdeza.ichat.component.CloudImageView;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.UserConfigDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.List;
import java.util.Map;

public class GroupDetailActivity extends CommonBaseActivity implements HttpAPIResponser,View.OnClickListener,CustomDialog.OnOperationListener ,CompoundButton.OnCheckedChangeListener {

	/**
	 * Id of the action sheet's only button. The sheet reports clicks to this activity's onClick,
	 * so this value is matched there alongside view ids.
	 */
	private static final int ACTION_ABORT_BUTTON = 1;
	private TextView titleTxt;
	private TextView groupIdTxt;
	private TextView groupNameTxt;
	private TextView groupSummaryTxt;
	private TextView founderAccountTxt;
	
	private WebImageView founderIcon;
	
	/**
	 * Stays null when the founder is neither the current user nor a saved friend.
	 */
	private String founderAccount;
	
	Group group;
	User self;
	HttpAPIRequester requester;
	CustomDialog customDialog;
	ActionSheet actionDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		initViews();
	}

	public void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		
		findViewById(R.id.lookMemberBar).setOnClickListener(this);
		findViewById(R.id.inviteMemberBar).setOnClickListener(this);
		
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		titleTxt = ((TextView) findViewById(R.id.TITLE_TEXT));
		titleTxt.setText("群资料");
		// Expects the intent to carry extras. Without a "group" extra, the screen closes before
		// any view is filled or any requester is created.
		group = ( Group) getIntent().getExtras().getSerializable("group");
		if(group==null){
			finish();
			return;
		}
		self = GaldezaApplication.getInstance().getCurrentUser();
		((WebImageView)findViewById(R.id.icon)).load(Constant.BuildIconUrl.getIconUrl(group.icon), R.drawable.grouphead_normal);
		groupIdTxt = (TextView) findViewById(R.id.groupId);
		groupIdTxt.setText(group.keyId);
		
		groupNameTxt = (TextView) findViewById(R.id.name);
		groupNameTxt.setText(group.name);
		
		groupSummaryTxt = (TextView) findViewById(R.id.summary);
		groupSummaryTxt.setText(group.summary);
		
		founderAccountTxt=(TextView) findViewById(R.id.founderAccount);
		founderIcon=(WebImageView)findViewById(R.id.founderIcon);
		
		if(group.founderId.equals(self.keyId)){
			founderAccount=self.account;
			founderAccountTxt.setText(self.account);
			founderIcon.load(Constant.BuildIconUrl.getUserIconUrl(self.icon),
					R.drawable.icon_normal);
		}else{
			// Another founder's icon is built from their user id. The account text stays blank
			// unless that founder is in the local friend table.
			founderIcon.load(Constant.BuildIconUrl.getUserIconUrl(group.founderId),
					R.drawable.icon_normal);
			Friend friend=FriendDBManager.getManager().queryFriendByUserId(group.founderId);
			if(friend!=null){
				founderAccount=friend.account;
				founderAccountTxt.setText(founderAccount);
			}
		}
		
		((CloudImageView)findViewById(R.id.cloudCover)).init(R.drawable.group_detail_bg);

		// Membership is judged only by the local group table: if no row exists, the shield and
		// invite bars are hidden and only joining is offered.
		if (GroupDBManager.getManager().queryGroup(group.keyId)==null) {
			findViewById(R.id.joinButton).setOnClickListener(this);
			findViewById(R.id.joinButton).setVisibility(View.VISIBLE);
			findViewById(R.id.shieldMessageBar).setVisibility(View.GONE);
			findViewById(R.id.inviteMemberBar).setVisibility(View.GONE);
		} else {
			// The shield state is stored under "ignore" plus the group id, where "1" means
			// checked. The listener is attached after the initial state is set, so restoring the
			// state does not write the config back.
			if("1".equals(UserConfigDBManager.getManager().queryValue("ignore"+group.keyId))){
				((CheckBox )findViewById(R.id.shieldMessageCheckbox)).setChecked(true);
			}
			((CheckBox )findViewById(R.id.shieldMessageCheckbox)).setOnCheckedChangeListener(this);
			
			((ImageButton) findViewById(R.id.TOP_RIGHT_IMAGEBUTTON))
					.setImageResource(R.drawable.header_btn_more_nor);
			((ImageButton) findViewById(R.id.TOP_RIGHT_IMAGEBUTTON))
					.setVisibility(View.VISIBLE);
			((ImageButton) findViewById(R.id.TOP_RIGHT_IMAGEBUTTON))
					.setOnClickListener(this);
			
			actionDialog = ActionSheet.create(this);
			actionDialog.setOnCellClickListener(this);
			customDialog = new CustomDialog(this);
			customDialog.setOperationListener(this);
			// The founder and every other member get the same button id and dialog. Only the
			// wording differs here, and the request URL differs in onRightClick.
			if(group.founderId.equals(self.keyId)){
				actionDialog.addButton("解散该群",R.layout.action_sheet_red_button, ACTION_ABORT_BUTTON);
				customDialog.setTitle("解散");
				customDialog.setMessage("确定解散该群，并删除本地消息记录?");
			}else{
				actionDialog.addButton("退出该群",R.layout.action_sheet_red_button, ACTION_ABORT_BUTTON);
				customDialog.setTitle("退出");
				customDialog.setMessage("确定退出该群，并删除本地消息记录?");
			}
			customDialog.setButtonsText("取消", "确定");
		}
		requester = new HttpAPIRequester(this);
	}

	
	public void onResume(){
		super.onResume();
		// Reloads member icons each time the screen returns to the foreground, so the row matches
		// the current member table.
		displayMembersIcon();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the sheet and asks for confirmation before any request is sent.
		case ACTION_ABORT_BUTTON:
			actionDialog.dismiss();
			customDialog.show();
			break;
		case R.id.lookMemberBar:
			Intent memberIntent=new Intent(this,GroupMemberListActivity.class);
			memberIntent.putExtra("group",group);
			startActivity(memberIntent);
			break;
		case R.id.inviteMemberBar:
			Intent inviteIntent=new Intent(this,InviteGroupMemberActivity.class);
			inviteIntent.putExtra("group", group);
			startActivity(inviteIntent);
			break;
		case R.id.joinButton:
			Intent intent=new Intent(this, AllyRequestActivity.class);
			intent.putExtra("group", group);
			startActivity(intent);
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_IMAGEBUTTON:
			actionDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftClick() {
		customDialog.dismiss();
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// Both requests send userId and groupId from getRequestParams and expect a JSON object
		// back.
		if(group.founderId.equals(self.keyId)){
			requester.execute(new TypeReference<JSONObject>() {
			}.getType(), null, URLConstant.GROUP_DISBAND_URL);
		}else{
			requester.execute(new TypeReference<JSONObject>() {
			}.getType(), null, URLConstant.GROUPMEMBER_REMOVE_URL);
		}
	}
	
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Only code "200" counts. Any other code just closes the progress dialog and leaves the
		// group and the screen as they were.
		if ("200".equals(code)) {
			if(group.founderId.equals(self.keyId)){
				showToask("已经成功解散该群");
			}else{
				apiParams.put("content", self.name+" 退出了群 ("+group.name+")");
				apiParams.put("sender", "1");
				apiParams.put("receiverId", group.founderId);
				apiParams.put("type", "1");
				showToask("已经成功退出该群");
			}
			// Removes the local group row and every message whose sender id is the group id, the
			// same id that GroupChatActivity matches incoming messages on.
			GroupDBManager.getManager().deleteGroup(group.keyId);
			MessageDBManager.getManager().deleteBySenderId(group.keyId);
			finish();
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("操作失败,请稍后重试");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("userId", self.keyId);
		apiParams.put("groupId", group.keyId);
		return apiParams;
	}
	
	@Override
	public void onRequest(String url) {
		if(group.founderId.equals(self.keyId)){
			showProgressDialog("正在解散,请稍后......");
		}else{
			showProgressDialog("正在退出,请稍后......");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		if(R.id.shieldMessageCheckbox==compoundbutton.getId()){
			// Each toggle overwrites the same key with "1" or "0".
			UserConfigDBManager.getManager().saveConfig("ignore"+group.keyId, flag?"1":"0");
		}
	}
	
	private void displayMembersIcon(){
		// Reads members from the local table, not from the intent's copy, and stores them on the
		// group before counting.
		group.memberList=GroupMemberDBManager.getManager().queryMemberList(group.keyId);
		((TextView)findViewById(R.id.memberCount)).setText(String.valueOf(group.getMemberCount()));
		LinearLayout scrollView= (LinearLayout)findViewById(R.id.memberScrollView);
		scrollView.removeAllViews();
		// Converts 40dp to pixels, rounded to nearest. For example, density 2.0 gives 80.5, which
		// becomes 80; density 1.5 gives 60.5, which becomes 60.
		int pixels = (int) (40 * getResources().getDisplayMetrics().density + 0.5);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 10 left margin is in raw pixels, not dp. A single params object is shared by every
		// icon view.
		lp.setMargins(10, 0, 0, 0);
		lp.width= pixels;
		lp.height = pixels;
		for(GroupMember m:group.memberList){
			WebImageView image=new WebImageView(this);
			image.setLayoutParams(lp);
			image.load(Constant.BuildIconUrl.getUserIconUrl(m.userId), R.drawable.icon_normal);
			image.setFocusable(false);
			scrollView.addView(image);
		}
	}
}
