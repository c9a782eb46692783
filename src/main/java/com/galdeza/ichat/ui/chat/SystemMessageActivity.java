/*
 * Shows stored system-account messages and keeps them current. loadMessage refills the list from
 * MessageDBManager, refreshes the adapter and then calls readBySenderId for that account. It runs
 * on every resume and whenever a message from the system account arrives. Handle buttons in the
 * rows call onHandleButtonClick, which opens the request screen with the message.
 */
package com.galdeza.ichat.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.SystemMsgListViewAdapter;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.RequestHandleActivity;

import java.util.ArrayList;

/**
 * 系统消息：系统账号发来的通知和请求，每行由对应的解析器绘制；请求行的“处理”按钮打开 RequestHandleActivity。
 */
public class SystemMessageActivity extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * The adapter was built on this instance, so reloads clear and refill it rather than replace
	 * it.
	 */
	private ArrayList<Message> list = new ArrayList<Message>();
	private SystemMsgListViewAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("系统消息");
		adapter = new SystemMsgListViewAdapter(this, list);
		((ListView) findViewById(R.id.lv_system_message)).setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Running on resume picks up changes made while the request screen was on top.
		loadMessage();
	}

	private void loadMessage() {
		list.clear();
		list.addAll(MessageDBManager.getManager().querySystemMessage());
		adapter.notifyDataSetChanged();
		MessageDBManager.getManager().readBySenderId(CIMConstant.SYSTEM_ACCOUNT);
	}

	/**
	 * 请求行的“处理”按钮
	 */
	public void onHandleButtonClick(BaseMessage message) {
		Intent intent = new Intent(this, RequestHandleActivity.class);
		intent.putExtra("message", message);
		startActivity(intent);
	}

	@Override
	public void onMessageReceived(MsgBody msgBody) {
		// Messages from other senders leave the list as it is.
		if (CIMConstant.SYSTEM_ACCOUNT.equals(msgBody.getSen())) {
			loadMessage();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click here closes the screen.
		finish();
	}
}
