/*
 * Shows a read-only history of team messages paged from MessageDBManager, with the chat input
 * panel and gift button hidden. onCreate finds the views, builds the adapter over the shared list,
 * loads page 1 and then calls updateGaldezaTeamMsg with "1". Pulling for earlier history
 * (onPreviou) raises currentPage and reloads, while a matching pushed message resets to page 1.
 * The list field is the adapter's backing store, so loadMsg refills it in place and never replaces
 * it.
 */
package com.galdeza.ichat.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.GaldezaTeamAdapter;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.comparator.ChatRecordTimeAscComparator;
import com.galdeza.ichat.component.ChatListView;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.ui.base.ChatBaseFragmentActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GaldezaTeamActivity extends ChatBaseFragmentActivity implements View.OnClickListener,ChatListView.OnPreviouListener{
	
	private TextView tvTitle;
	
	public ChatListView chatListView;
	public GaldezaTeamAdapter adapter;
	public ArrayList<Message> list=new ArrayList<Message>();
	/**
	 * Page number passed to queryGaldezaTeamMsg: starts at 1, grows by one on each onPreviou, and
	 * goes back to 1 when a matching message arrives.
	 */
	public int currentPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_chat);
		findView();
		initData();
		setData();
	}
	
	private void findView(){
		tvTitle=(TextView)findViewById(R.id.TITLE_TEXT);
		chatListView=(ChatListView)findViewById(R.id.chat_list);
		findViewById(R.id.layout_chat_input_panel).setVisibility(View.GONE);
		findViewById(R.id.chat_small_gift).setVisibility(View.GONE);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
	}
	
	private void initData(){
		list.clear();
		adapter=new GaldezaTeamAdapter(GaldezaTeamActivity.this,list);
		chatListView.setAdapter(adapter);
		loadMsg();
		MessageDBManager.getManager().updateGaldezaTeamMsg("1");
	}
	
	private void setData(){
		tvTitle.setText("微佰聚团队");
		chatListView.setOnPreviouListener(this);
		chatListView.setAlwaysDrawnWithCacheEnabled(false);
	}
	
	private void loadMsg(){
		List<Message> messages = MessageDBManager.getManager().queryGaldezaTeamMsg(currentPage);
		// After page 1 the newly queried page is merged with everything already shown and then
		// sorted by ascending time. For example, on page 2 the older records end up above the ones
		// loaded for page 1.
		if(currentPage != 1){
			messages.addAll(list);
		}
		list.clear();
		list.addAll(messages);
		Collections.sort(list, new ChatRecordTimeAscComparator());
		adapter.notifyDataSetChanged();
		// Ends the list's pull-for-earlier indicator whether or not any rows were added.
		chatListView.previousComplete();
		// Only a first-page load jumps to the last row so the newest message is visible; paging
		// back keeps the current position.
		if(currentPage==1){
			chatListView.setSelection(list.size());
		}
		// Clearing the query result is only done after its rows were copied into list, so the
		// adapter's data is unaffected.
		messages.clear();
	}

	@Override
	public void onPreviou() {
		currentPage++;
		loadMsg();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onMessageReceived(MsgBody msgBody) {
		if (msgBody.getType() != null) {
			// Reloads from page 1 when sen is "1" and type is "6", or whenever type is "5"; other
			// pushes are ignored.
			if((StringUtils.isNotEmpty(msgBody.getSen())
					&& StringUtils.isNotEmpty(msgBody.getType())
					&& msgBody.getSen().equals("1")
					&& msgBody.getType().equals("6"))
					|| msgBody.getType().equals("5")  ){
				currentPage = 1;
				loadMsg();
				MessageDBManager.getManager().updateGaldezaTeamMsg("1");
			}
		}
	}

}
