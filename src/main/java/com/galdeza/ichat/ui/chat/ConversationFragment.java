package com.galdeza.ichat.ui.chat;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.ConversationListViewAdapter;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Stranger;
import com.galdeza.ichat.bean.SystemMsg;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.GaldezaTeamMsg;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnContactChangedListener;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.PopupWindowCreatTalk;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.loader.ConversationLoader;
import com.galdeza.ichat.message.parser.HotVideoFollowNoticeMessageParser;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.base.ChatBaseFragment;
import com.galdeza.ichat.ui.contact.ContactSearchActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;
import com.galdeza.ichat.ui.more.EncounterActivity;
import com.galdeza.ichat.ui.video.HotVideoFollowNoticeActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.wiget.ScrollableListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationFragment extends ChatBaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,CustomDialog.OnOperationListener,View.OnClickListener,OnContactChangedListener,LoaderManager.LoaderCallbacks<SparseArray<Object>>{
	protected ConversationListViewAdapter adapter;
	private TextView networkStatusLabel;
	private ImageView nullImage;
	private ScrollableListView listView1;
    private List<HashMap<String, Object>> dataList;
    private CustomDialog customDialog;
    private HomeActivity activity;
    private TextView newMsgLabel;
    private int totalUnreadSum=0;
    private View mHeadView;
    private ImageView TOP_SEARCH;
    private ImageView TOP_RIGHT_IMAGEVIEW;
    private LinearLayout header_1;
    private ConversationLoader conversationLoader;
    private View mSearch;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		CIMConnectorManager.registerContactChangedListener(this);
		EventBus.getDefault().register(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_conversation, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.chance_chat_item, null);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText(getResources().getString(R.string.home_tab_conversation));
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		nullImage = (ImageView) findViewById(R.id.nochatbgimage);
		mSearch = findViewById(R.id.et_converstation_search);
		mSearch.setVisibility(View.GONE);
		TOP_SEARCH = (ImageView) findViewById(R.id.TOP_SEARCH);
		TOP_SEARCH.setVisibility(View.VISIBLE);
		header_1 = (LinearLayout) findViewById(R.id.conversation_header_1);
		TOP_SEARCH.setOnClickListener(this);
		LinearLayout.LayoutParams LayoutParams=(LinearLayout.LayoutParams) TOP_SEARCH.getLayoutParams();
		LayoutParams.rightMargin = PixelUtil.dp2px(getActivity(), 10);
		TOP_SEARCH.setLayoutParams(LayoutParams);
		listView1 = (ScrollableListView) findViewById(R.id.conversationList);
		listView1.addHeaderView(mHeadView);
		dataList = new ArrayList<HashMap<String, Object>>();
        adapter = new ConversationListViewAdapter(getActivity(), dataList);
        listView1.setAdapter(adapter);
        listView1.setOnItemClickListener(this);
		listView1.setOnItemLongClickListener(this);
        customDialog = new CustomDialog(getActivity());
        customDialog.setOperationListener(this);
        customDialog.setTitle("删除消息");
        customDialog.setMessage("确定删除与之相关的本地消息记录吗");
        customDialog.setButtonsText("取消","确定");
		networkStatusLabel = (TextView) findViewById(R.id.tv_network_status);
        TOP_RIGHT_IMAGEVIEW = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
        TOP_RIGHT_IMAGEVIEW.setVisibility(View.VISIBLE);
        TOP_RIGHT_IMAGEVIEW.setImageResource(R.drawable.header_btn_add_nor);
        TOP_RIGHT_IMAGEVIEW.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationManager nm = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(R.drawable.icon_notify);
		if (AppTools.netWorkAvailable(getActivity())) {
			loadMessage();
		} else {
			networkStatusLabel.setVisibility(View.VISIBLE);
			networkStatusLabel.setText("网络不可用，请检测网络设置");
			networkStatusLabel.setOnClickListener(this);
		}
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
		EventBus.getDefault().unregister(this);
		CIMConnectorManager.removeContactChangedListener(this);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        newMsgLabel=(TextView)activity.conversationTab.findViewById(R.id.unread_msg_label);
    }
    public void loadMessage(){
        if(conversationLoader==null){
            conversationLoader = (ConversationLoader) activity.getLoaderManager().initLoader(1,null,this);
        }else{
            conversationLoader.reset();
            conversationLoader.startLoading();
        }
    }
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	this.activity=(HomeActivity)activity;
    }
    
    private void showNewMsgLable(int sum){
    	if(sum>0){
    		newMsgLabel.setText((sum>99)?"99+":String.valueOf(sum));
    		newMsgLabel.setVisibility(View.VISIBLE);
    	}else{
    		newMsgLabel.setVisibility(View.GONE);
    	}
    }
	@Override
	public void onMessageReceived(MsgBody msgBody) {
		
	    if (msgBody.getType() == null || msgBody.getType().equals("3")) {
	    	
		} else {
			Message message = MessageUtil.transform(msgBody);
			if (message.isActionMessage() || message.type.startsWith("8") || message.type.equals("110")) {

			} else {
				findViewById(R.id.nochatbgimage).setVisibility(View.GONE);
				loadMessage();
			}
		}

	}

	@Override
	public void onConnectionFailed(Exception e) {
		if (AppTools.netWorkAvailable(activity)) {
			networkStatusLabel.setVisibility(View.VISIBLE);
			networkStatusLabel.setText("连接失败，正在重试..");
			networkStatusLabel.setOnClickListener(null);
		} else {
			networkStatusLabel.setVisibility(View.VISIBLE);
			networkStatusLabel.setText("网络不可用，请检测网络设置");
			networkStatusLabel.setOnClickListener(this);
		}
	}

	@Override
	public void onNetworkChanged(NetworkInfo ni) {
		if (ni != null) {
			networkStatusLabel.setVisibility(View.GONE);
			networkStatusLabel.setText("正在连接");
			networkStatusLabel.setOnClickListener(null);
			nullImage.setImageResource(R.drawable.contact_user_null_bg);
		} else {
			nullImage.setImageResource(R.drawable.icon_neterror);
			networkStatusLabel.setVisibility(View.VISIBLE);
			networkStatusLabel.setText("网络不可用，请检测网络设置");
			networkStatusLabel.setOnClickListener(this);
		}
	}

	@Override
	public void onConnectionClosed() {
		if (AppTools.netWorkAvailable(activity)) {
			networkStatusLabel.setVisibility(View.VISIBLE);
			networkStatusLabel.setText("正在连接");
			networkStatusLabel.setOnClickListener(null);
			User user = UserDBManager.getManager().getCurrentUser();
			if (user == null) {
				getActivity().finish();
			}
		} else {
			networkStatusLabel.setVisibility(View.VISIBLE);
			networkStatusLabel.setText("网络不可用，请检测网络设置");
			networkStatusLabel.setOnClickListener(this);
		}

	}

	@Override
	public void onConnectionSucceed() {
		networkStatusLabel.setText("");
		networkStatusLabel.setVisibility(View.GONE);
	}
	@Override
	public void onLeftClick() {
        customDialog.dismiss();
	}
	@Override
	public void onRightClick() {
		customDialog.dismiss();
        dataList.remove(customDialog.getTag());
        adapter.notifyDataSetChanged();
        HashMap<String,Object> dataMap=(HashMap<String,Object>)customDialog.getTag();
        MessageItemSource messageItemSource=(MessageItemSource)dataMap.get("SOURCE");
        int count=(Integer)dataMap.get("COUNT");
        if(count>0){
        	 totalUnreadSum=totalUnreadSum-count;
             showNewMsgLable(totalUnreadSum);
        }
        String id = messageItemSource.getId();
        if(messageItemSource instanceof Stranger){
        	 StrangerMessageDBManager.getManager().clear();
        }else if(messageItemSource instanceof Group){
            GroupMessageDBManager.getManager().deleteByGroupId(id);
        }else{
        	MessageDBManager.getManager().deleteBySenderId(id);
        }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position > 0) {
			HashMap<String, Object> dataMap = dataList.get(position - 1);
			Object object = dataMap.get("SOURCE");
			Intent intent;
			if (object instanceof Group) {
				intent = new Intent(activity, GroupChatActivity.class);
				intent.putExtra("group_id", ((Group) object).getKeyId());
				startActivity(intent);
			} else if (object instanceof Friend) {
				intent = new Intent(activity, FriendChatActivity.class);
				intent.putExtra("othersId", ((Friend) object).keyId);
				intent.putExtra("othersName", ((Friend) object).getName());
				startActivity(intent);
			} else if (object instanceof SystemMsg) {
				intent = new Intent(activity, SystemMessageActivity.class);
				startActivity(intent);
			} else if (object instanceof GaldezaTeamMsg) {
				intent = new Intent(activity, GaldezaTeamActivity.class);
				startActivity(intent);
			} else if (object instanceof Stranger) {
				intent = new Intent(activity, StrangerConversationActivity.class);
				startActivity(intent);
			} else if (object instanceof HotVideoFollowNoticeMessageParser.HotVideoFollowNoticeMsg) {
				intent = new Intent(activity, HotVideoFollowNoticeActivity.class);
				startActivity(intent);
			}

			int count = (Integer) dataMap.get("COUNT");
			if (count > 0) {
				dataMap.put("COUNT", 0);
				MessageItemSource messageItemSource = (MessageItemSource) dataMap.get("SOURCE");
				if (!(messageItemSource instanceof Group)|| !((Group) messageItemSource).getMute().equals("1")) {
					totalUnreadSum = totalUnreadSum - count;
					showNewMsgLable(totalUnreadSum);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			Intent intent = new Intent(getActivity(), EncounterActivity.class);
			startActivity(intent);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(position>0){
			customDialog.setTag(dataList.get(position - 1));
			customDialog.show();
        }
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_network_status:
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			break;
		case R.id.TOP_RIGHT_IMAGEVIEW:
			 PopupWindowCreatTalk.showWindow(getActivity(),header_1);
			break;
		case R.id.TOP_SEARCH:
			activity.startActivity(new Intent(activity,ContactSearchActivity.class));
			break;
		}
	}
	@Override
	public void onContactChanged() {
		loadMessage();
	}
	@Override
	public void onSentSucceed(MsgBody msgBody) {
		if (networkStatusLabel.getVisibility() == View.VISIBLE) {
			networkStatusLabel.setVisibility(View.GONE);
		}
	}
	@Override
	public Loader<SparseArray<Object>> onCreateLoader(int id, Bundle args) {
		 if(conversationLoader==null){
	            conversationLoader=new ConversationLoader(activity);
	        }
	        return conversationLoader;
	}
	@Override
	public void onLoadFinished(Loader<SparseArray<Object>> loader, SparseArray<Object> sparseArray) {
		List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) sparseArray.get(1);
		totalUnreadSum=(Integer)sparseArray.get(2);
        dataList.clear();
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
        showNewMsgLable(totalUnreadSum);
	}
	@Override
	public void onLoaderReset(Loader<SparseArray<Object>> loader) {

	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(GroupChatEvent event) {
		if (event.isGroupMessageChanged()) {
			loadMessage();
		}
	}
}
