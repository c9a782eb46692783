/*
 * Lists conversations with strangers as maps produced by a loader, and lets the user open, delete
 * or clear them. onResume creates the loader the first time and afterwards resets and restarts it,
 * so the list refreshes each time the screen returns. onLoadFinished copies results into msgs,
 * which the adapter reads. A long press opens a delete dialog that carries the row map as its tag,
 * and confirming it removes the row and deletes that user from both stranger stores. The top-right
 * button clears both stores and closes the screen.
 */
package com.galdeza.ichat.ui.chat;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.StrangerConversationAdapter;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.StrangerDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.loader.StrangerConversationLoader;
import com.galdeza.ichat.ui.base.ChatBaseFragmentActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrangerConversationActivity extends ChatBaseFragmentActivity implements LoaderManager.LoaderCallbacks<ArrayList<HashMap<String, Object>>>, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private int LOADER_ID=1001;

	private StrangerConversationAdapter adapter;

	private ListView lvContent;

	private TextView tvTitle;

	private LoaderManager loaderManager;

	/**
	 * Null until the first onResume, which creates the loader and keeps it for later restarts and
	 * for reloads in onMessageReceived.
	 */
	private Loader loader;

	/**
	 * Shared with the adapter, so it is always changed in place (clear/addAll/remove) and never
	 * reassigned.
	 */
	private List<HashMap<String, Object>> msgs = new ArrayList<>();
	
	private CustomDialog cleanDialog;
	
	private CustomDialog deleteDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stranger_conversation);
		findViews();
		initData();
	}

	private void findViews()
	{
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("陌生人");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
		Button btnRight = (Button)findViewById(R.id.TOP_RIGHT_BUTTON);
		btnRight.setText("清空");
		lvContent = (ListView)findViewById(R.id.conversationList);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnItemLongClickListener(this);
	}

	private void initData()
	{
		adapter = new StrangerConversationAdapter(this, msgs);
		lvContent.setAdapter(adapter);
		loaderManager = getLoaderManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume registers the loader. Later resumes reset it and start it again so the
		// data is reloaded rather than served from the previous result.
		if (loader == null) {
			loaderManager.initLoader(LOADER_ID, null, this);
			loader = loaderManager.getLoader(LOADER_ID);
		}else{
			loader.reset();
			loader.startLoading();
		}

	}
	
	/**
	 * The dialog is built once and reused. Only its tag is replaced on each call, so confirming
	 * always acts on the most recently long-pressed row.
	 */
	private void showDeleteDialog(HashMap<String, Object> tag){
		if(deleteDialog==null){
			deleteDialog = new CustomDialog(StrangerConversationActivity.this);
			deleteDialog.setOperationListener(new CustomDialog.OnOperationListener() {
				
				@Override
				public void onRightClick() {
					deleteDialog.cancel();
					delete();
				}
				
				@Override
				public void onLeftClick() {
					deleteDialog.cancel();

				}
			});
			deleteDialog.setTitle("删除");
			deleteDialog.setMessage("确定删除该陌生人以及相关的本地消息记录吗");
			deleteDialog.setButtonsText("取消", "确定");
		}
		deleteDialog.setTag(tag);
		deleteDialog.show();
	}
	
	/**
	 * Takes the row back from the dialog tag, removes it from the screen first, and then deletes
	 * the user from the stranger table and from the message table.
	 */
	private void delete(){
		// Any exception is caught and ignored. Steps that ran before the failure, such as removing
		// the row from the screen, stay done.
		try{
			HashMap<String, Object> tag = (HashMap<String, Object>)deleteDialog.getTag();
			String userId = (String)tag.get("userId");
			msgs.remove(tag);
			adapter.notifyDataSetChanged();
			StrangerDBManager.getManager().delete(userId);
			StrangerMessageDBManager.getManager().deleteByUserId(userId);
		}catch(Exception e){
			;
		}
	}

	@Override
	public Loader<ArrayList<HashMap<String, Object>>> onCreateLoader(int arg0, Bundle arg1) {
		return new StrangerConversationLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<HashMap<String, Object>>> loader, ArrayList<HashMap<String, Object>> data) {
		// Contents are replaced instead of assigning data, because the adapter holds a reference
		// to msgs.
		msgs.clear();
		msgs.addAll(data);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onLoaderReset(Loader<ArrayList<HashMap<String, Object>>> loader) {

	}

	@Override
	public void onMessageReceived(MsgBody msgBody) {
		if (msgBody.getType() != null) {
			// A pushed message of type "4" or "5" triggers the same reload as onResume.
			if(StringUtils.isNotEmpty(msgBody.getType()) && "4".equals(msgBody.getType()) ){
				loader.reset();
				loader.startLoading();
			}else if (msgBody.getType().equals("5")) {
				loader.reset();
				loader.startLoading();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			showClearDialog();
			break;
		}
		
	}
	/**
	 * Built lazily on the first tap and reused afterwards.
	 */
	private void showClearDialog(){
		if(cleanDialog==null){
			cleanDialog = new CustomDialog(StrangerConversationActivity.this);
			cleanDialog.setButtonsText("取消", "清空");
			cleanDialog.setMessage("确认清空所有陌生人消息？");
			cleanDialog.setTitle("清空");
			cleanDialog.setOperationListener(new CustomDialog.OnOperationListener() {
				
				@Override
				public void onRightClick() {
					cleanDialog.cancel();
					clear();
				}
				
				@Override
				public void onLeftClick() {
					cleanDialog.cancel();
					
				}
			});
		}
		cleanDialog.show();
	}
	
	/**
	 * Clears the message store and then the stranger store, then closes the screen, since the list
	 * would be empty.
	 */
	private void clear(){
		StrangerMessageDBManager.getManager().clear();
		StrangerDBManager.getManager().clear();
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, StrangerChatActivity.class);
		HashMap<String, Object> map = msgs.get(position);
		// These exact key strings must match what StrangerChatActivity reads from the Intent.
		intent.putExtra("starangerId", (String)map.get("userId"));
		intent.putExtra("starangerName", (String)map.get("name"));
		intent.putExtra("starangerIcon", (String)map.get("icon"));
		startActivity(intent);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showDeleteDialog(msgs.get(position));
		// Returning true consumes the long press, so no item click is also delivered.
		return true;
	}

}
