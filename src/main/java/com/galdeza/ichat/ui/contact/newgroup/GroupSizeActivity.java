/*
 * Lets the user raise a group's member limit to 200, 500 or 1000 by paying with a password. Price
 * rows come from a local table, which is fetched once over HTTP when it is empty, and each size
 * option maps by position to one row. A click records the target size and the row id and then
 * opens the password dialog. pwdback sends the hashed password over the CIM connection, and
 * onReplyReceived matches the reply by message id, updates the group locally and posts a
 * GroupChatEvent. The fields groupMax, groupSizeKeyId and message carry the state from the click
 * to the reply.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.Wallet2PaywithPassWordDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.ChatBase;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupSizeActivity extends ChatBase implements View.OnClickListener,HttpAPIResponser,OnMessageSendListener,Wallet2PaywithPassWordDialog.Wallet2PaywithPasswordBack{
	private TextView groupMembersNumTv;
	private TextView groupMaxNumTv;
	private LinearLayout max200Layout,max500Layout,max1000Layout;
	private TextView groupMax500Tv,groupMax200Tv,groupMax1000Tv;
	private TextView updataDescTv;//升级描述
	private Group group;
	private String groupId;
	private int groupMax;
	/**
	 * Read once when the activity is constructed; initData reloads it after a server fetch refills
	 * the table. If it is empty, the size options do nothing except record groupMax.
	 */
	private List<GroupSizeListInfo> sizeListInfos = GroupSizeListDBManager.getManager().queryList();
	private HttpAPIRequester requester;
	/**
	 * Row id of the chosen price, set by onClick and sent as groupSizeId when the password comes
	 * back.
	 */
	private int groupSizeKeyId;
	private List<GroupSizeListInfo>mList = new ArrayList<GroupSizeListInfo>();
	private Wallet2PaywithPassWordDialog mPwdDialog;
	private User user=UserDBManager.getManager().getCurrentUser();
	/**
	 * Reused for every upgrade request. Each send gives it a new message id, and only replies and
	 * failures that carry the current id are handled.
	 */
	private MsgBody message=new MsgBody();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_size);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("升级群大小");
		
		groupMembersNumTv=(TextView) findViewById(R.id.groupmembersNum_tv);
		groupMaxNumTv=(TextView) findViewById(R.id.groupMaxNum_tv);
		max200Layout=(LinearLayout) findViewById(R.id.groupmax200_lin);
		max500Layout=(LinearLayout) findViewById(R.id.groupmax500_lin);
		max1000Layout=(LinearLayout) findViewById(R.id.groupmax1000_lin);
		groupMax500Tv=(TextView)findViewById(R.id.tv_max500);
		groupMax200Tv=(TextView)findViewById(R.id.tv_max200);
		groupMax1000Tv=(TextView)findViewById(R.id.tv_max1000);
		updataDescTv=(TextView)findViewById(R.id.tv_updateDesc);
		
		max200Layout.setOnClickListener(this);
		max500Layout.setOnClickListener(this);
		max1000Layout.setOnClickListener(this);
		
		groupId=getIntent().getStringExtra("groupId");
		// group is null if the id is not in the local table; then the counts stay blank and no
		// option is disabled.
		group = GroupDBManager.getManager().queryGroup(groupId);
		
		requester=HttpAPIRequester.getInstance();
		
		if(group != null){
			List<GroupMember> members = group.getMembers();
			groupMembersNumTv.setText(String.valueOf(members.size()));
			groupMaxNumTv.setText(String.valueOf(group.getMax()));
			setGroupMaxEvent();
		}
		// The price list is requested only when the local table is empty, and only while the
		// per-version flag is unset.
		if(sizeListInfos.isEmpty()){

			String version = AppTools.getVersionName(this);
			boolean is=PreferencesUtils.getBooleanFromSPMap(this, "isChange_"+version);
			if(!is){
				// The flag is set before the request returns. onFailed clears it, so a failed
				// fetch is tried again the next time this screen opens.
				PreferencesUtils.putBooleanToSPMap(this, "isChange_"+version, true);
				requester.execute(URLConstant.QUERYGROUPSIZELIST, this);
			}
			
		}
		
		// Created once here, so the same dialog can be shown again when the server reports a wrong
		// password.
		mPwdDialog=new Wallet2PaywithPassWordDialog(this);
		mPwdDialog.setWayBack(this);
	}
	/**
	 * 根据群当前的大小条件化UI 
	 */
	private void setGroupMaxEvent(){
		// Each tier at or below the current max is grayed out and made unclickable. For example, a
		// max of 500 disables 200 and 500 and leaves 1000 open. A max other than these three
		// values changes nothing.
		if(group.getMax() == 200){
			max200Layout.setClickable(false);
			groupMax200Tv.setTextColor(getResources().getColor(R.color.base_color_text_gray));
		}else if(group.getMax() == 500){
			max200Layout.setClickable(false);
			groupMax200Tv.setTextColor(getResources().getColor(R.color.base_color_text_gray));
			max500Layout.setClickable(false);
			groupMax500Tv.setTextColor(getResources().getColor(R.color.base_color_text_gray));
		}else if(group.getMax() == 1000){
			max200Layout.setClickable(false);
			groupMax200Tv.setTextColor(getResources().getColor(R.color.base_color_text_gray));
			max500Layout.setClickable(false);
			groupMax500Tv.setTextColor(getResources().getColor(R.color.base_color_text_gray));
			max1000Layout.setClickable(false);
			groupMax1000Tv.setTextColor(getResources().getColor(R.color.base_color_text_gray));
			updataDescTv.setText("注:您的群当前已是最高级别");
		}
	}
	private void initData(){
		sizeListInfos=GroupSizeListDBManager.getManager().queryList();
	}
	
	private void setCustomEditMessage(int paytype,int payvalue){
		// Pay types 0 and 1 choose the currency label; any other type leaves the dialog's previous
		// text in place.
		if(paytype==0){
			mPwdDialog.setWay2(payvalue+"", "银币");
		}else if(paytype==1){
			mPwdDialog.setWay2(payvalue+"", "聚币");
		}
		// A null flag shows neither dialog. "2" means no pay password is set yet, so the user is
		// offered the set-password screen instead.
		if(self.getPayPwdEnable() != null){
			if(self.getPayPwdEnable().equals("2")){
				//支付密码未设置
				showPaypwdNotSetDialog();
			}else{
				mPwdDialog.clearPwd();
				mPwdDialog.show();
			}
		}
	}
	
	private void payUpgradeGroupNum(String payPassWord,int groupSizeId) {
		// apiParams is the shared map that getRequestParams also returns. It is cleared first so
		// no earlier keys travel with this request. A blank password only shows a toast, and
		// nothing is sent.
		apiParams.clear();
		if(payPassWord.trim().length()<=0){
			showToask("密码不能为空");
		}else{
			// Only the MD5 hash of the password goes into the request.
			apiParams.put("payPassword", MD5Util.getMD5(payPassWord));		
			apiParams.put("userId", user.keyId);
			apiParams.put("groupId", groupId);
			apiParams.put("groupSizeId", groupSizeId);
			message.setData(apiParams);
			message.setKey(CIMConstant.RequestKey.UPGRADEGROUPMAX);
			message.setMsgid(StringUtils.getUUID());
			message.setDate(String.valueOf(System.currentTimeMillis()));
			message.setSen(GaldezaApplication.getInstance().getCurrentUser().keyId);
			showProgressDialog("正在支付，请稍候");
                 // The listener is keyed by this message id and registered before sending, so a
                 // failure or a reply for it can be matched. Both handlers remove it again.
                 CIMConnectorManager.registerMessageSendListener(this, this, message.getMsgid());
			CIMConnectorManager.getManager(this).basesend(message);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.groupmax200_lin:
			groupMax=200;
			
			// Options map to rows by position: 200 uses the first row, 500 the second and 1000 the
			// third. If the list is too short, the click only sets groupMax.
			if(sizeListInfos.size()>0){
				int paytype=sizeListInfos.get(0).getPayType();
				int payvalue=sizeListInfos.get(0).getPayValue();
				groupSizeKeyId=sizeListInfos.get(0).getKeyId();
				setCustomEditMessage(paytype,payvalue);
			}
			
			break;
		case R.id.groupmax500_lin:
			groupMax=500;
			if(sizeListInfos.size()>1){
				int paytype1=sizeListInfos.get(1).getPayType();
				int payvalue1=sizeListInfos.get(1).getPayValue();
				groupSizeKeyId=sizeListInfos.get(1).getKeyId();
				setCustomEditMessage(paytype1,payvalue1);
			}
		
			break;
		case R.id.groupmax1000_lin:
			groupMax=1000;
			if(sizeListInfos.size()>2){
				int paytype2=sizeListInfos.get(2).getPayType();
				int payvalue2=sizeListInfos.get(2).getPayValue();
				groupSizeKeyId=sizeListInfos.get(2).getKeyId();
				setCustomEditMessage(paytype2,payvalue2);
			}
			
			break;
			
		}
		
	}
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,String url) {
		// Only the size-list request is handled, and only with code "200". Its dataList array
		// replaces the whole local table, and sizeListInfos is then reloaded from that table.
		if(url.equals(URLConstant.QUERYGROUPSIZELIST)){
			if(code.equals("200")){
				JSONObject obj = JSONObject.parseObject(data.toString());
				String dataList = obj.getString("dataList");
				mList = JSONObject.parseArray(dataList, GroupSizeListInfo.class);
				GroupSizeListDBManager.getManager().saveGroupList(mList);
				initData();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		if(URLConstant.QUERYGROUPSIZELIST.equals(url)){
			PreferencesUtils.putBooleanToSPMap(this, "isChange_"+AppTools.getVersionName(this), false);
		}
	}

	/**
	 * The requester reads its parameters from apiParams, the same map that payUpgradeGroupNum
	 * fills.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
	}
	@Override
	public void complete(String key, File file) {
	}
	@Override
	public void onSentSucceedbyr(MsgBody msg) {
				
	}

	@Override
	public void onSentFailedbyr(Exception e, MsgBody msg) {
		// Failures for other messages are ignored; only a failure of the current upgrade closes
		// the progress dialog.
		if(msg!=null&&StringUtils.isNotEmpty(msg.getMsgid())&&msg.getMsgid().equals(message.getMsgid())){
			hideProgressDialog();
			//发送后通信服务返回 发送失败 处理
			CIMConnectorManager.removeMessageSendListener(message.getMsgid());
			showToask("升级失败");
		}		
	}
	

	@Override
	public void onReplyReceived(MsgBody rmsg) {
		super.onReplyReceived(rmsg);
		// Replies are matched to the current message id. On "200", the new max is groupMax from
		// the last click: the tiers are grayed again, the group is saved, and a GroupChatEvent
		// with groupDataChanged notifies listeners. Code "10" reopens the password dialog for
		// another try, and the other codes only show a toast.
		if(rmsg!=null&&StringUtils.isNotEmpty(rmsg.getMsgid())&&rmsg.getMsgid().equals(message.getMsgid())){		
			hideProgressDialog();
			CIMConnectorManager.removeMessageSendListener(message.getMsgid());
		if("200".equals(rmsg.getCode())){
		showToask("升级成功!");
		
		group.setMax(groupMax);
		groupMaxNumTv.setText(String.valueOf(group.getMax()));
		setGroupMaxEvent();
		GroupDBManager.getManager().updateGroup(group);
		GroupChatEvent event = new GroupChatEvent(groupId);
		event.setGroupDataChanged(true);
		EventBus.getDefault().post(event);
		
	}else if("1013".equals(rmsg.getCode())){
		showToask("您的群已升级到该大小");
		
	}else if("10".equals(rmsg.getCode())){
		showToask("支付密码错误");
		mPwdDialog.show();
	}else if("14".equals(rmsg.getCode())){
		showToask("可用魅力值不足");
	}else if("12".equals(rmsg.getCode())){
		showToask("可用余额不足");
	}else{
		ReturnCodeUtil.showToast(rmsg.getCode());
	}
		}
	}
	

	/**
	 * Non-cancelable prompt shown when no pay password is set. Either button closes this screen,
	 * and the right button first opens SetPayWordActivity.
	 */
	private void showPaypwdNotSetDialog() {
		final CustomDialog noPayPwdDialog=new CustomDialog(GroupSizeActivity.this);
		noPayPwdDialog.setTitle("提示");
		noPayPwdDialog.setMessage(getString(R.string.dialog_tip_not_set_payword));
		noPayPwdDialog.setOperationListener(new CustomDialog.OnOperationListener() {
			
			@Override
			public void onRightClick() {
				noPayPwdDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(GroupSizeActivity.this, SetPayWordActivity.class);
				startActivity(intent);
				finish();
			}
			
			@Override
			public void onLeftClick() {
				noPayPwdDialog.dismiss();
				finish();
			}
		});
		noPayPwdDialog.setCancelable(false);
		noPayPwdDialog.show();
	}


	/**
	 * Called by the password dialog; it pays for the tier that was last picked in onClick.
	 */
	@Override
	public void pwdback(String pasword) {
		payUpgradeGroupNum(pasword,groupSizeKeyId);
		
	}
}
