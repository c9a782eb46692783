/*
 * Screen that sends a friend request to the contact passed in the launching intent under "user".
 * The text box is prefilled with a greeting built from the current user's name. On the request
 * button, sendAllyRequest packs the sender's id, account, icon, name and the typed text into JSON
 * as the message content, tags the message with a fresh UUID and registers this activity as send
 * listener under that id. It then hands the message to the send handler. The two send callbacks
 * act only on the message whose id equals message.keyId, drop the listener and hide the progress
 * dialog; success also closes the screen.
 */
package com.galdeza.ichat.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.HashMap;

public class AllyRequestActivity extends CommonBaseActivity implements
		View.OnClickListener,OnMessageSendListener{
	private EditText accessTokenEdit;
	private Friend user;
	private Group group;
	/**
	 * One Message is reused for every send; each send overwrites keyId, so callbacks for an
	 * earlier send no longer match and are ignored.
	 */
	private Message message =new Message();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ally_request);
		initViews();
	}

	public void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);

		accessTokenEdit = (EditText) findViewById(R.id.token);
		accessTokenEdit.setText("我是"
				+ GaldezaApplication.getInstance().getCurrentUser().name);

		((TextView)findViewById(R.id.TITLE_TEXT)).setText("请求验证");
		findViewById(R.id.requestButton).setOnClickListener(this);
		// Precondition: the intent must carry extras, since getExtras() returns null without them
		// and this line would throw.
		user = (Friend)getIntent().getExtras().getSerializable("user");
		group = (Group)getIntent().getExtras().getSerializable("group");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (message != null) {
			// Removes the listener registered under the most recent keyId, so callbacks stop
			// reaching this activity once it is gone.
			CIMConnectorManager.removeMessageSendListener(message.keyId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.requestButton:
			sendAllyRequest();
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

	public void sendAllyRequest() {
		String token = accessTokenEdit.getText().toString();
		User source= UserDBManager.getManager().getCurrentUser();
		HashMap<String ,Object> inputData = new HashMap<String,Object>();
		inputData.put("userId", source.keyId);
		inputData.put("userAccount", source.account);
		inputData.put("userIcon", source.icon);
		inputData.put("userName", source.name);
		inputData.put("requestMsg", token);
		// With no "user" extra nothing is sent and no progress dialog appears.
		if(user !=null){
			message.type = "8";
			message.msgType= CIMConstant.MsgOperType.TYPE_100;
			message.userId =  user.keyId;
			message.content = JSON.toJSONString(inputData);
			message.keyId = StringUtils.getUUID();
			MsgBody msg = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND,message);
			// The listener is registered before sending so that a fast reply is not lost.
			CIMConnectorManager.registerMessageSendListener(this, this, message.keyId);
			CIMMessageSendHandler.getInstance(this).sendMessage(msg);
			showProgressDialog("正在请求,请稍后......");
		}
	}

	@Override
	public void onSentSucceedbyr(MsgBody msg) {
		if(msg.getMsgid().equals(message.keyId)){
			// The listener is removed before finish(), because onDestroy would otherwise remove it
			// again under the same key.
			CIMConnectorManager.removeMessageSendListener(msg.getMsgid());
			hideProgressDialog();
			showToask("发送请求成功，等待对方验证!");
			finish();
		}
	}

	@Override
	public void onSentFailedbyr(Exception e, MsgBody msg) {
		if(msg.getMsgid().equals(message.keyId)){
			hideProgressDialog();
			CIMConnectorManager.removeMessageSendListener(msg
					.getMsgid());
			// On failure the screen stays open, so the user can edit the text and press the button
			// again.
			showToask("发送请求失败，请稍候再试!");
		}
	}
}
