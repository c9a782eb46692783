/*
 * Lets the user pick a gift, either from their own stock or from the gift mall, and send it to the
 * user given by the "friendId" extra. Startup fills both grids from local DB tables, requests data
 * from the server for tables that are empty, and onSuccess writes each response back into its
 * table before refreshing the visible tab. Tapping a gift opens DialogSendGift; dataCheck then
 * runs the balance, exchange, quantity and pay-password dialogs before sendGift pushes the request
 * over the CIM connection. The send ends in onSentSucceed or onSentFailed, or after 10 seconds in
 * an HTTP status query. The inherited apiParams map is shared: it carries both the HTTP request
 * parameters and the socket message data.
 */
package com.galdeza.ichat.ui.gift;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Gift;
import com.galdeza.ichat.bean.GiftCategory;
import com.galdeza.ichat.bean.MyGift;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.TempMessage;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GiftCategoryDBManager;
import com.galdeza.ichat.db.GiftDBManager;
import com.galdeza.ichat.db.GiftVersionDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.MyGiftDBManager;
import com.galdeza.ichat.db.TempMessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.PayWordDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.gift.adapter.GiftTypeAdapter;
import com.galdeza.ichat.ui.gift.adapter.MyGiftAdapter;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every listener role is wired to this one object, so onClick and onItemClick dispatch on view ids
 * from the screen, the popup and the dialogs alike.
 */
public class GiftSendActivity extends CommonBaseActivity implements HttpAPIResponser,View.OnClickListener,
													AdapterView.OnItemClickListener,OnMessageSendListener,PayWordDialog.OnPayWordListener {

	private TextView tvTitle;
	private LinearLayout layoutGiftType;
	private TextView tvGiftTip;
	private TextView tvGiftGold;
	private TextView tvGiftSilver;
	private TextView tvGiftCharm;
	private Button btnMyGift;
	private Button btnGiftMall;
	private Button btnFilter;
	private Button btnBack;
	
	private GridView gvGiftType;
	private GridView gvMyGift;
	/**
	 * data holds the full list for the current tab. dataTmp holds the filtered subset, and each
	 * filter rebuilds it from data, so a category filter and a type filter replace each other
	 * rather than combine.
	 */
	private ArrayList<Gift> data =new ArrayList<Gift>();
	private ArrayList<Gift> dataTmp=new ArrayList<Gift>();
	/**
	 * The first entry is always the synthetic "全部" item with keyId "-1", which filterByCategory
	 * treats as "show everything".
	 */
	private ArrayList<GiftCategory> giftCategoryData =new ArrayList<GiftCategory>();
	private MyGiftAdapter giftAdapter;
	private GiftTypeAdapter giftTypeAdapter;
	private PopupWindow popupWindow;
	
	private HttpAPIRequester requester;
	
	/**
	 * Selects which table fills data, which type code ("0" mall, "1" own gift) goes to the send
	 * dialog, and which tab server responses refresh.
	 */
	private boolean isMall=false;
	private DialogSendGift sendDialog;
	private PayWordDialog paywordDialog;
	
	private CustomDialog noticeDialog;			//余额不足提示
	private CustomDialog countNoEnoughDialog;	//数量不足提示
	
	/**
	 * May be null or empty; in that case tapping a gift opens no send dialog.
	 */
	private String friendId;
	/**
	 * On success, decides between saving a chat message and only showing a toast; on a failed
	 * status query, decides whether a temp message is stored.
	 */
	private boolean isFriend;
	private User self;
	
	private final int WHAT_TIME_OUT=1;
	
	/**
	 * Reused for every send. Its msgid, a new UUID each time, is what the send callbacks and the
	 * status query match against.
	 */
	private MsgBody message=new MsgBody();
	/**
	 * Both the socket callback and the timeout status query can report success for the same
	 * message; this flag lets only the first one be handled.
	 */
	private boolean isSendSucceed=false;
	/**
	 * Created on the thread that builds the activity, so sendTimeOut runs on that thread's looper
	 * once the delayed message fires.
	 */
	private Handler msgHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case WHAT_TIME_OUT:
				sendTimeOut();
				break;
			}
    	}
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_manage);
		friendId = getIntent().getStringExtra("friendId");
		initViews();
	}
	/**
	 * 初始化界面控件
	 */
	private void initViews(){
		// self is the locally stored user. Its balance and isNeedPayPwd flag drive every send
		// check, and it is reloaded when account data arrives.
		self = UserDBManager.getManager().getCurrentUser();
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.gift_send));
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_over_flow), null);
		tvTitle.setOnClickListener(this);
		
		tvGiftTip = (TextView) findViewById(R.id.tv_gift_tip);
		tvGiftGold = (TextView) findViewById(R.id.tv_gift_gold);
		tvGiftSilver = (TextView) findViewById(R.id.tv_gift_silver);
		tvGiftCharm = (TextView) findViewById(R.id.tv_gift_charm);
		
		btnMyGift = (Button) findViewById(R.id.btn_my_gift);
		btnMyGift.setSelected(true);
		
		btnGiftMall = (Button) findViewById(R.id.btn_gift_mall);
		btnGiftMall.setOnClickListener(this);
		layoutGiftType = (LinearLayout) findViewById(R.id.layout_gift_type);
		btnFilter = (Button) findViewById(R.id.btn_gift_filter);
		btnFilter.setOnClickListener(this);
		initPopupWindow();
		gvMyGift = (GridView) findViewById(R.id.gv_my_gift);
		// The adapter is given data here, and the list it shows is switched later through
		// notifyDataSetChanged(list).
		giftAdapter = new MyGiftAdapter(this, data);
		gvMyGift.setAdapter(giftAdapter);
		gvMyGift.setEmptyView(findViewById(R.id.layout_no_data));
		initMyGiftData();
		
		gvGiftType = (GridView) findViewById(R.id.gv_gift_type);
		giftTypeAdapter = new GiftTypeAdapter(this, giftCategoryData);
		gvGiftType.setAdapter(giftTypeAdapter);
		initGiftCategoryData();
		gvGiftType.setOnItemClickListener(this);
		
		requester = new HttpAPIRequester(this);
		if (giftCategoryData.isEmpty()) {
			requester.execute(null, new TypeReference<List<GiftCategory>>(){}.getType(), URLConstant.GIFT_CATEGORY_QUERY);
		}
		// The gift catalogue is fetched only when its local table is empty; otherwise the cached
		// rows are used.
		if (GiftDBManager.getManager().queryList().isEmpty()) {
			requester.execute(null, new TypeReference<List<Gift>>(){}.getType(), URLConstant.GIFT_ALL_QUERY);
		}
		
		//本地保存的礼物版本号
		String version =GiftVersionDBManager.getManager().queryVersionByPhone(GaldezaApplication.getInstance().getCurrentUser().phone);
		if (version!=null) {
			apiParams.put("giftVersion", version);
		}
		
		// Own gifts are fetched from the server only when the local table has no rows.
		if (MyGiftDBManager.getManager().queryList().isEmpty()) {
			requester.execute(null, new TypeReference<ArrayList<MyGift>>(){}.getType(), URLConstant.GIFT_MY_QUERY2);
		}
		// Unlike the other requests, the account balance is requested every time, so the mall
		// header reflects the server's numbers.
		requester.executeBackground(new TypeReference<User>(){}.getType(), null, URLConstant.GET_USER_ACCOUNT);
		// isFriend is computed once here, while sendTimeOut checks the friend table again for each
		// query.
		if ( FriendDBManager.getManager().queryFriendByUserId(friendId) !=null) {
			isFriend = true;
		}else{
			isFriend = false;
		}
	}
	
	/**
	 * 赠送礼物前的数据检查
	 */
	private void dataCheck(){
		// Clears a tag left by an earlier exchange dialog; sendGift reads this tag to set
		// byExchange, so a stale true would mark a plain send as an exchange.
		if (noticeDialog != null) {
			noticeDialog.setTag(false);
		}
		// Type "0" is set in onItemClick for mall gifts. Mall gifts are checked against the
		// balance, own gifts against the held quantity.
		if (sendDialog.getType().equals("0")) { 		//如果是礼品商城的礼物
			// Not enough balance: the dialog is tagged false, so its right button opens the
			// recharge intent instead of sending.
			if ( !sendDialog.isWealthEnough(self)) {
				showWealthNotEnoughDialog(sendDialog.getWealthNotEnoughHint(), false);
				return;
			}else{
				// Balance is enough but an exchange is needed: the tag is true, so confirming
				// sends with byExchange "1".
				if (sendDialog.isNeedExchange()) {		//如果需要兑换
					showWealthNotEnoughDialog(sendDialog.getWealthNotEnoughHint(), true);
					return;
				}
			}
		}else{
			// When the stock is short, confirming this dialog continues through the same balance,
			// exchange and password checks used for mall gifts.
			if ( !sendDialog.isMyGiftEnough()) {
				initCountNoEnoughDialog();
				countNoEnoughDialog.setMessage(sendDialog.getMyGiftNotEnoughStr());
				countNoEnoughDialog.show();
				return;
			}
		}
		//需要输入支付密码
		if(self.isNeedPayPwd()){
			showPaywordDialog();
		}else{
			// With no password required, sendGift ignores the payword argument and sends an empty
			// payPassword.
			sendGift(sendDialog.getGiftId(),String.valueOf(sendDialog.getNumber()),"");
		}
	}
	
	/**
	 * 输入支付密码
	 */
	private void showPaywordDialog(){
		// Created once and reused; its confirm callback is onPayWordConfirm.
		if (paywordDialog ==null) {
			paywordDialog = new PayWordDialog(this);
			paywordDialog.setOnPayWordListener(this);
		}
		paywordDialog.show();
	}
	
	/**
	 * 数量不足
	 */
	private void initCountNoEnoughDialog(){
		if (countNoEnoughDialog==null) {
			countNoEnoughDialog = new CustomDialog(this,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					countNoEnoughDialog.cancel();
					if ( !sendDialog.isWealthEnough(self)) {
						showWealthNotEnoughDialog(sendDialog.getWealthNotEnoughHint(), false);
					}else{
						if (sendDialog.isNeedExchange()) {		//如果需要兑换
							showWealthNotEnoughDialog(sendDialog.getWealthNotEnoughHint(), true);
						}else if(self.isNeedPayPwd()){
							showPaywordDialog();
						}else{
							sendGift(sendDialog.getGiftId(),String.valueOf(sendDialog.getNumber()),"");
						}
					}
				}
			});
			// The title is set only once, when the dialog is built; later calls change only the
			// message.
			countNoEnoughDialog.setTitle("数量不足");
		}
	}

	/**
	 * 显示余额不足/需要兑换的对话框
	 */
	private void showWealthNotEnoughDialog(CharSequence message,boolean isNeedExchange){
		// this is passed as the click listener, so the dialog's right button arrives in onClick
		// under dialogRightBtn.
		if (noticeDialog == null) {
			noticeDialog = new CustomDialog(this, this);
			noticeDialog.setTitle("余额不足");
		}
		noticeDialog.setTag(isNeedExchange);
		noticeDialog.setMessage(message);
		noticeDialog.show();
	}
	/**
	 * 初始化类型过滤弹出框
	 */
	private void initPopupWindow(){
		View contentView =LayoutInflater.from(getApplicationContext()).inflate(R.layout.popwindow_gift_manager_filter, null);
		contentView.findViewById(R.id.btn_gift_all).setOnClickListener(this);
		contentView.findViewById(R.id.btn_gift_gold).setOnClickListener(this);
		contentView.findViewById(R.id.btn_gift_silver).setOnClickListener(this);
		contentView.findViewById(R.id.btn_gift_charm).setOnClickListener(this);
		// The popup is 100 by 195 dp. The empty BitmapDrawable background is what lets a touch
		// outside dismiss a PopupWindow.
		popupWindow = new PopupWindow(contentView, PixelUtil.dp2px(this, 100), PixelUtil.dp2px(this, 195),true);
		popupWindow.setFocusable(true);  
        popupWindow.setOutsideTouchable(true);   
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	/**
	 * 隐藏所有dialog
	 */
	private void hideAllDialog(){
		if (sendDialog!=null && sendDialog.isShowing()) {
			sendDialog.cancel();
		}
		if (noticeDialog!=null && noticeDialog.isShowing()) {
			noticeDialog.cancel();
		}
		if (paywordDialog!=null && paywordDialog.isShowing()) {
			paywordDialog.cancel();
		}
		if (countNoEnoughDialog != null && countNoEnoughDialog.isShowing()) {
			countNoEnoughDialog.cancel();
		}
	}
	/**
	 * 显示弹出框
	 */
	private void showPopupWindow(){
		// Shows the popup with its bottom edge on the button's top edge. Example: button top at
		// y=1500 px and popup height 390 px (195 dp at density 2) gives a popup top of 1110.
		int [] location =new int[2];
		btnFilter.getLocationOnScreen(location);
		//显示在过滤按钮的正上方，左边与按钮对齐
		popupWindow.showAtLocation(btnFilter, Gravity.NO_GRAVITY,location[0], location[1]-popupWindow.getHeight());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_gift:			//我的礼物
			// Each tab removes its own click listener while selected and restores the other's, so
			// tapping the active tab does not reload it. btnMyGift starts selected with no
			// listener.
			isMall=false;
			btnMyGift.setSelected(true);
			btnGiftMall.setSelected(false);
			btnGiftMall.setOnClickListener(this);
			btnMyGift.setOnClickListener(null);
			initMyGiftData();
			break;
		case R.id.btn_gift_mall:		//礼品商城
			isMall=true;
			btnMyGift.setSelected(false);
			btnGiftMall.setSelected(true);
			btnMyGift.setOnClickListener(this);
			btnGiftMall.setOnClickListener(null);
			initGiftMallData();
			break;
		case R.id.btn_gift_filter:		//礼品类型过滤
			showPopupWindow();
			break;
		case R.id.dialogRightBtn :		//余额不足，兑换
			noticeDialog.cancel();
			// The tag was set in showWealthNotEnoughDialog: true means exchange and continue
			// sending, false means go to recharge.
			if ((Boolean) noticeDialog.getTag()) {
				if (self.isNeedPayPwd()) {
					showPaywordDialog();		//输入支付密码
				}else{
					sendGift(sendDialog.getGiftId(),String.valueOf(sendDialog.getNumber()),"");
				}
			}else{
				startActivity(sendDialog.getIntent());		//前往充值
			}
			break;
		case R.id.dialogConfirmBtn:
			dataCheck();
			break;
		case R.id.dialogSendGiftConfirmBtn:
			// A zero quantity is rejected here, before any balance or stock check runs.
			if (sendDialog.getNumber() == 0) {
				showToask("数量不能为0");
			}else{
				dataCheck();
			}
			break;
		case R.id.TOP_BACK_BUTTON:		//返回
			// Leaving by the back button returns RESULT_CANCELED with no gift extra.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.TITLE_TEXT:			//标题栏
			if (layoutGiftType.getVisibility()==View.VISIBLE) {
				layoutGiftType.setVisibility(View.GONE);
			}else{
				layoutGiftType.setVisibility(View.VISIBLE);
			}
			break;
		// Codes "1", "2" and "3" are the same gold, silver and charm types that computeGiftWealth
		// sums.
		case R.id.btn_gift_all:		//全部礼物
			filterByType(null);
			break;
		case R.id.btn_gift_gold:		//金币礼物
			filterByType("1");
			break;
		case R.id.btn_gift_silver:		//银币礼物
			filterByType("2");
			break;
		case R.id.btn_gift_charm:		//魅力值礼物
			filterByType("3");
			break;
		}
	}
	
	/**
	 * 赠送礼物
	 * @param giftId
	 * @param num
	 * @param payword
	 */
	private void sendGift(String giftId,String num,String payword){
		// Clearing drops earlier request keys such as giftVersion, so the map carries only this
		// send's fields plus userId added by getRequestParams.
		apiParams.clear();
		if (self.isNeedPayPwd()) {
			// The password is sent only as its MD5 hash, and only for users who must enter one.
			apiParams.put("payPassword", MD5Util.getMD5(payword));
		}else{
			apiParams.put("payPassword", "");
		}
		// byExchange is included only once noticeDialog has been created; dataCheck resets its tag
		// to false before each check.
		if (noticeDialog != null) {
			if ((Boolean) noticeDialog.getTag()) { 	//是否兑换
				apiParams.put("byExchange", "1");
			}else{
				apiParams.put("byExchange", "0");
			}
		}
		// The listener is registered before send, so a fast reply is not missed.
		CIMConnectorManager.registerMessageSendListener(this, this);
		apiParams.put("giftId", giftId);
		// A null or empty leave message is sent as "".
		apiParams.put("leaveMessage", StringUtils.isEmpty(sendDialog.getLeaveMessage())?"":sendDialog.getLeaveMessage());
		apiParams.put("num", num);
		message.setSen(GaldezaApplication.getInstance().getCurrentUser().keyId);
		message.setRec(friendId);
		message.setData(apiParams);
		message.setKey("11");
		message.setType(sendDialog.getType());						//区分是礼品商城还是我的礼物
		message.setMsgid(StringUtils.getUUID());
		// The key "11" and the type from the dialog go out with the message. The type tells the
		// server whether a mall gift or an own gift is being sent.
		CIMConnectorManager.getManager(this).send(message);					//发送消息
		isSendSucceed=false;
		showProgressDialog("正在赠送，请稍候", false);
		// Cancelling hides the dialogs, but sendDialog keeps its gift, number and message, which
		// onSentSucceed and getMessage read later.
		hideAllDialog();
		// If no matching callback arrives within 10 seconds, sendTimeOut asks the server for the
		// message status.
		msgHandler.sendEmptyMessageDelayed(WHAT_TIME_OUT, 10000L);
	}
	
	/**
	 * 发送消息超时，查询消息状态
	 */
	private void sendTimeOut(){
		// A fresh requester is used, and apiParams is cleared so only the message id and the
		// friend or stranger type are sent.
		requester = new HttpAPIRequester(this);
		apiParams.clear();
		apiParams.put("keyId", message.getMsgid());
		if ( FriendDBManager.getManager().queryFriendByUserId(friendId) !=null) {
			apiParams.put("type", "0");
		}else{
			apiParams.put("type", "1");
		}
		// No result type is given, so onSuccess relies only on the response code for this URL.
		requester.execute(null, null,URLConstant.QUERY_MSG_STATUS);
	}
	
	/**
	 * 初始化礼包类型
	 */
	private void initGiftCategoryData(){
		// Rebuilds from the DB each time, always putting the "all" item at position 0, which
		// onItemClick maps by position.
		giftCategoryData.clear();
		//添加全部项目
		GiftCategory category =new GiftCategory();
		category.setKeyId("-1");
		category.setName("全部");
		giftCategoryData.add(category);
		giftCategoryData.addAll(GiftCategoryDBManager.getManager().queryList());
		giftTypeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据礼物分类过滤礼物
	 * @param categoryId
	 */
	private void filterByCategory(String categoryId){
		// Choosing a category also closes the category panel.
		if (layoutGiftType.getVisibility()==View.VISIBLE) {
			layoutGiftType.setVisibility(View.GONE);
		}
		if (categoryId == null || categoryId.equals("-1")) {
			giftAdapter.notifyDataSetChanged(data);
		}else{
			dataTmp.clear();
			// Filtering always starts from data. Example: with data holding gifts in categories A,
			// A and B, choosing A shows 2 gifts, and choosing "-1" shows all 3 again.
			for(Gift gift:data){
				if (gift.getCategoryId().equals(categoryId)) {
					dataTmp.add(gift);
				}
			}
			giftAdapter.notifyDataSetChanged(dataTmp);
		}
	}
	
	/**
	 * 根据礼物类型过滤礼物
	 * @param type
	 */
	private void filterByType(String type){
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (type == null || type.equals("-1")) {
			giftAdapter.notifyDataSetChanged(data);
		}else{
			dataTmp.clear();
			for(Gift gift:data){
				if (gift.getType().equals(type)) {
					dataTmp.add(gift);
				}
			}
			giftAdapter.notifyDataSetChanged(dataTmp);
		}
	}
	
	/**
	 * 初始化我的礼物数据
	 */
	private void initMyGiftData(){
		// On the own-gift tab the header shows the total value of held gifts, not the account
		// balance.
		tvGiftTip.setText("礼物价值");
		data.clear();
		data.addAll(MyGiftDBManager.getManager().queryGiftList());
		giftAdapter.notifyDataSetChanged(data);
		gvMyGift.setOnItemClickListener(this);
		computeGiftWealth();
	}
	
	/**
	 * 计算礼物价值
	 */
	private void computeGiftWealth(){
		// Each gift adds price times count to the total for its type. Example: 3 gifts of type "1"
		// at 10 gold show "30.0". Types other than "1" to "3" are left out.
		double gold=0.0;
		double silver=0.0;
		double charm=0.0;
		for (Gift gift:data) {
			if (gift.getType().equals("1")) {
				gold +=gift.getGold()*gift.getNum();
			}else if(gift.getType().equals("2")){
				silver +=gift.getSilver()*gift.getNum();
			}else if(gift.getType().equals("3")){
				charm +=gift.getCharismata()*gift.getNum();
			}
		}
		tvGiftCharm.setText(String.valueOf(charm));
		tvGiftGold.setText(String.valueOf(gold));
		tvGiftSilver.setText(String.valueOf(silver));
	}
	
	/**
	 * 初始化礼品商城数据
	 */
	private void initGiftMallData(){
		// On the mall tab the header shows the account balance taken from self.
		initAccountBalance();
		data.clear();
		data.addAll(GiftDBManager.getManager().queryList());
		giftAdapter.notifyDataSetChanged(data);
		gvMyGift.setOnItemClickListener(this);
	}
	
	/**
	 * 显示当前账户余额：可用金币、银币和魅力值
	 */
	private void initAccountBalance(){
		tvGiftTip.setText("账号余额");
		tvGiftGold.setText(String.valueOf(self.getUsableGold()));
		tvGiftSilver.setText(String.valueOf(self.getUsableSilver()));
		tvGiftCharm.setText(String.valueOf(self.getCharismata()));
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object data, List list, Page page, String code, String url) {
		// Responses are routed by URL, and each handler acts only on code "200".
		hideProgressDialog();
		if (URLConstant.GIFT_CATEGORY_QUERY.equals(url)) {
			if ("200".equals(code)) {
				// Clearing before inserting replaces the cached rows rather than merging them.
				GiftCategoryDBManager.getManager().clear();
				GiftCategoryDBManager.getManager().insert(list);
				initGiftCategoryData();
			}
		}else if (URLConstant.GIFT_ALL_QUERY.equals(url)) {
			if ("200".equals(code)) {
				GiftDBManager.getManager().clear();
				GiftDBManager.getManager().insert(list);
				if (isMall) {
					initGiftMallData();		//正在查看礼品商城，刷新界面
				}
				
			}
		}else if (URLConstant.GET_USER_ACCOUNT.equals(url)) {
			if ("200".equals(code)) {
				User user =(User) data;
				// The account response is given the current user's keyId before saving, so the
				// local row for this user is the one updated.
				user.keyId =GaldezaApplication.getInstance().getCurrentUser().keyId;
				UserDBManager.getManager().modifyLocation(user);
				self=UserDBManager.getManager().getCurrentUser();
				if (isMall) {
					initGiftMallData();		//正在查看礼品商城，刷新界面
				}
			}
		}else if (URLConstant.GIFT_MY_QUERY2.equals(url)) {
			if ("200".equals(code)) {
				// The table is rebuilt by adding each entry's count, so duplicate gift ids in the
				// response add up.
				MyGiftDBManager.getManager().clear();
				ArrayList<MyGift> myGifts =(ArrayList<MyGift>) list;
				for (MyGift myGift :myGifts) {
					MyGiftDBManager.getManager().addGiftNum(myGift.getGiftId(), myGift.getNum());
				}
				if ( !isMall) {
					initMyGiftData();
				}
			}
		}else if(url.equals(URLConstant.QUERY_MSG_STATUS)){
    		if (code.equals("200")) {
				// A status of "200" counts as delivered and goes through the normal success path.
				// isSendSucceed keeps it from running twice if the socket reply also arrives.
				message.setCode("200");
				onSentSucceed(message);
				hideProgressDialog();
			}else{
				onSentFailed(new Exception("Msg Send timeOut"), message);
			}
    	}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Only the status query has failure handling here; any other failed request just closes
		// the progress dialog.
		hideProgressDialog();
		if(url.equals(URLConstant.QUERY_MSG_STATUS)){
			showToask("网络连接失败");
    		if (message != null && !StringUtils.isEmpty(message.getMsgid())) {
    			if (isFriend) {
    				//网络错误，保存至临时消息库
    				com.galdeza.ichat.bean.Message msg =getMessage(null);
    	    		String content=JSONObject.toJSONString(msg);
    	    		TempMessage tmpMsg =new TempMessage(msg.getKeyId(), content);
    	    		TempMessageDBManager.getManager().save(tmpMsg);
				}
			}
    	}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// userId is added on every call, on top of whatever the caller put in apiParams.
		apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		// The status query runs without its own progress dialog, since sendGift already shows one.
		if (!url.equals(URLConstant.QUERY_MSG_STATUS)) {
			showProgressDialog("正在获取数据，请稍候", true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		switch (parent.getId()) {
		case R.id.gv_my_gift:
			if (StringUtils.isNotEmpty(friendId)) {
				if (sendDialog==null) { 	//初始化输入框
					sendDialog = new DialogSendGift(this, this);
				}
				if (isMall) {				//如果是礼品商城的礼物
					// The type code given here is the one dataCheck and sendGift later read back
					// from sendDialog.
					sendDialog.show(giftAdapter.getItem(position),"0");
				}else{
					sendDialog.show(giftAdapter.getItem(position),"1");
				}
			}
			break;
		case R.id.gv_gift_type:
			// Position 0 is the "all" item, whose keyId "-1" shows the full list.
			filterByCategory(giftCategoryData.get(position).getKeyId());
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the category panel is open, a touch that starts outside it closes the panel and is
		// consumed, so the view under the finger does not get it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && layoutGiftType.getVisibility()==View.VISIBLE) {
			int eventX = (int)ev.getRawX();
			int eventY = (int)ev.getRawY();
			Rect rect =new Rect();
			layoutGiftType.getGlobalVisibleRect(rect);
			if (!rect.contains(eventX, eventY)) {
				layoutGiftType.setVisibility(View.GONE);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onSentSucceed(MsgBody body) {
		// Callbacks for other messages, or a second success report for this one, are ignored.
		if (body.getMsgid().equals(message.getMsgid()) && !isSendSucceed) {
			isSendSucceed=true;
			CIMConnectorManager.removeMessageSendListener(this);
			hideProgressDialog();
			msgHandler.removeMessages(WHAT_TIME_OUT);
			if ("200".equals(body.getCode())) {
				sendDialog.cancel();
				// When the reply carries a "data" entry, it is parsed as the updated account,
				// saved, and used as self.
				if(body.getData().containsKey("data")){		//余额发生变动，更新界面
					User user =JSON.parseObject(body.get("data").toString(), new TypeReference<User>(){}.getType());
					user.keyId =GaldezaApplication.getInstance().getCurrentUser().keyId;
					UserDBManager.getManager().modifyLocation(user);
					self=user;
				}
				// Local stock drops by getReduceGiftNum, which may differ from the number sent.
				MyGiftDBManager.getManager().reduceGiftNum(sendDialog.getGiftId(), sendDialog.getReduceGiftNum());
				// The application-wide current user is refreshed from the DB, so other screens see
				// the new balance.
				GaldezaApplication.getInstance().setCurrentUser(UserDBManager.getManager().getCurrentUser()); 
				//保存至聊天消息库
				if ( isFriend) {
					MessageDBManager.getManager().saveMessage(getMessage(body));
				} else {
					showToask("赠送成功");
				}
				// The sent gift is returned with RESULT_OK, and the activity closes.
				Intent intent = new Intent();   
                Bundle mBundle = new Bundle();   
                mBundle.putSerializable("gift", sendDialog.getGift());  
                intent.putExtras(mBundle);   
                setResult(RESULT_OK, intent); 
				finish();
				
			}else if("10".equals(body.getCode())){
				showToask("支付密码错误");
			}else if("12".equals(body.getCode())){
				showToask("可用金币余额不足");
			}else if("13".equals(body.getCode())){
				showToask("可用银币余额不足");
			}else if("14".equals(body.getCode())){
				showToask("可用魅力值余额不足");
			}else if("11".equals(body.getCode())){
				showToask("礼物不存在");
			} else if ("15".equals(body.getCode())){
				showToask("礼物数量不足");
			}else{
				showToask("赠送失败");
			}
		}
	}
	/**
	 * 获取聊天消息
	 * @return
	 */
	private com.galdeza.ichat.bean.Message getMessage(MsgBody body){
		// The chat content holds the count, gift id, icon and leave message. String.valueOf turns
		// a null leave message into "null".
		HashMap<String , String> map=new HashMap<String , String>();
		map.put("num", String.valueOf(sendDialog.getNumber()));
		map.put("giftId", String.valueOf(sendDialog.getGiftId()));
		map.put("giftIcon", String.valueOf(sendDialog.getGiftIcon()));
		map.put("leaveMsg", String.valueOf(sendDialog.getLeaveMessage()));
		com.galdeza.ichat.bean.Message msg =new com.galdeza.ichat.bean.Message();
		// The message id doubles as the chat record key, matching the id used in the status query
		// and the temp message.
		msg.setKeyId(message.getMsgid());
		msg.setContent(JSON.toJSONString(map));
		msg.setSenderId(self.getKeyId());
		msg.setReceiverId(friendId);
		// The server's date is used when the reply has one; otherwise the current epoch
		// milliseconds are used.
		if (body!=null && StringUtils.isNotEmpty(body.getDate())) {
			msg.setCreateTime(body.getDate());
		}else{
			msg.setCreateTime(String.valueOf(System.currentTimeMillis()));
		}
		msg.setType("0");
		msg.setMsgType("5");
		msg.setStatus("1");
		return msg;
	}

	@Override
	public void onSentFailed(Exception e,MsgBody body) {
		hideProgressDialog();
		// The progress dialog is closed for any failure, but only a failure for the current
		// message removes the listener and the timeout.
		if (body.getMsgid().equals(message.getMsgid())) {
			CIMConnectorManager.removeMessageSendListener(this);
			showToask("赠送失败");
			msgHandler.removeMessages(WHAT_TIME_OUT);
		}
	}

	@Override
	public void onPayWordCancel() {
		
	}

	@Override
	public void onPayWordConfirm(String payword) {
		// The typed password is passed on, and sendGift hashes it.
		sendGift(sendDialog.getGiftId(),String.valueOf(sendDialog.getNumber()),payword);
	}

	@Override
	public void onDestroy() {
		// Removing the listener and the pending timeout keeps callbacks from reaching this
		// activity after it is destroyed.
		CIMConnectorManager.removeMessageSendListener(this);
		msgHandler.removeMessages(WHAT_TIME_OUT);
		super.onDestroy();
	}
	
}
