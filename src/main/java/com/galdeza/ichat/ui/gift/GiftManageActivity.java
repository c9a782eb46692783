/*
 * Shows one gift grid in two modes: the user's owned gifts with summed gold, silver and charm
 * values, or the gift mall with the account balance. isMall decides which mode is reloaded on
 * resume and after network replies. Lists are read from local database managers. At startup, HTTP
 * requests fill only the tables that are empty, and onSuccess writes each result to the database
 * before reloading the grid. Tapping a mall item opens DialogBuyGift; its confirm runs dataCheck,
 * which may lead to a notice or pay-password dialog and then to buyGift, which sends the purchase
 * over the CIM connection and matches the reply by message id.
 */
package com.galdeza.ichat.ui.gift;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Gift;
import com.galdeza.ichat.bean.GiftCategory;
import com.galdeza.ichat.bean.MyGift;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.GiftCategoryDBManager;
import com.galdeza.ichat.db.GiftDBManager;
import com.galdeza.ichat.db.GiftVersionDBManager;
import com.galdeza.ichat.db.MyGiftDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.GuideDialog;
import com.galdeza.ichat.dialog.PayWordDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.gift.adapter.GiftTypeAdapter;
import com.galdeza.ichat.ui.gift.adapter.MyGiftAdapter;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 礼物管理界面,分所有礼物、我的礼物界面
 * @ClassName: GiftManageActivity 
 *
 */
public class GiftManageActivity extends CommonBaseActivity implements HttpAPIResponser,
		View.OnClickListener, AdapterView.OnItemClickListener, OnMessageSendListener, PayWordDialog.OnPayWordListener {

	/**
	 * Holds the four type-filter buttons; it is built once in initPopupWindow and shown above
	 * btnFilter.
	 */
	private PopupWindow popupWindow;
	/**
	 * Created lazily on first use; its tag is a Boolean telling the dialogRightBtn handler whether
	 * this notice is an exchange prompt or a top-up prompt.
	 */
	private CustomDialog noticeDialog;
	private PayWordDialog paywordDialog;
	/**
	 * Holds the chosen gift, quantity and exchange state; buyGift and onSentSucceed read them back
	 * after the user confirms.
	 */
	private DialogBuyGift dialog;
	private TextView tvTitle, tvGiftSilver, tvGiftGold, tvGiftTip, tvGiftCharm;
	private Button btnRight, btnMyGift, btnGiftMall, btnFilter;
	private Intent intent = new Intent();
	private GridView gvMyGift, gvGiftType;
	private MyGiftAdapter giftAdapter;
	/**
	 * Full list for the current mode; the adapter is handed either this list or the filtered copy
	 * in dataTmp, so filtering never alters it.
	 */
	private ArrayList<Gift> data = new ArrayList<Gift>();
	//记录当前礼物数据
	private ArrayList<Gift> dataTmp = new ArrayList<Gift>();
	private LinearLayout layoutGiftType;
	private HttpAPIRequester requester;
	
	private ArrayList<GiftCategory> giftCategoryData = new ArrayList<GiftCategory>();
	private GiftTypeAdapter giftTypeAdapter;
	//所有礼物界面的标志
	private boolean isMall = false;
	/**
	 * Reused for every purchase; its msgid is compared in the send callbacks so replies to other
	 * messages are ignored.
	 */
	private MsgBody message = new MsgBody();
	/**
	 * Cached user, read for balances and for whether a pay password is needed; it is replaced
	 * after the account query and after a successful purchase.
	 */
	private User self;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_manage);

		initViews();
		
		dialog = new DialogBuyGift(this, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//刷新当前界面，保持礼物列表数据为最新状态
		if(isMall){
			initGiftMallData();
		}else{
			initMyGiftData();
		}
	}

	private void initViews() {
		
		self = UserDBManager.getManager().getCurrentUser();
		
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.gift_manage));
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_over_flow), null);
		tvTitle.setOnClickListener(this);
		
		tvGiftTip = (TextView) findViewById(R.id.tv_gift_tip);
		tvGiftGold = (TextView) findViewById(R.id.tv_gift_gold);
		tvGiftSilver = (TextView) findViewById(R.id.tv_gift_silver);
		tvGiftCharm = (TextView) findViewById(R.id.tv_gift_charm);

		btnRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		btnRight.setText(getString(R.string.gift_record));

		btnMyGift = (Button) findViewById(R.id.btn_my_gift);
		btnGiftMall = (Button) findViewById(R.id.btn_gift_mall);
		btnGiftMall.setOnClickListener(this);
		
		layoutGiftType = (LinearLayout)findViewById(R.id.layout_gift_type);
		
		btnFilter = (Button)findViewById(R.id.btn_gift_filter);
		btnFilter.setOnClickListener(this);
		
		// The popup must exist before any filter click reaches showPopupWindow or filterByType.
		initPopupWindow();
		
		gvMyGift = (GridView) findViewById(R.id.gv_my_gift);
		giftAdapter = new MyGiftAdapter(this, data);
		gvMyGift.setAdapter(giftAdapter);
		//设置空界面
		gvMyGift.setEmptyView(findViewById(R.id.layout_no_data));
		//初始化我的礼物数据
		initMyGiftData();
		
		gvGiftType = (GridView)findViewById(R.id.gv_gift_type);
		giftTypeAdapter = new GiftTypeAdapter(this, giftCategoryData);
		gvGiftType.setAdapter(giftTypeAdapter);
		initGiftCategoryData();
		gvGiftType.setOnItemClickListener(this);
		
		//发起所有礼物的请求
		requester = new HttpAPIRequester(this);
		//只有当数据库中的数据为空时，才需要获取
		if(GiftCategoryDBManager.getManager().queryList().isEmpty()){
			requester.execute(null, new TypeReference<List<GiftCategory>>(){}.getType(), URLConstant.GIFT_CATEGORY_QUERY);
		}
		
		if(GiftDBManager.getManager().queryList().isEmpty()){
			requester.execute(null, new TypeReference<List<Gift>>(){}.getType(), URLConstant.GIFT_ALL_QUERY);
		}
		
		if(MyGiftDBManager.getManager().queryGiftList().isEmpty()){
			// Uses GIFT_MY_QUERY2, whose handler rebuilds owned counts per gift id instead of
			// inserting rows.
			requester.execute(null, new TypeReference<ArrayList<MyGift>>(){}.getType(), URLConstant.GIFT_MY_QUERY2);
		}
		requester.executeBackground(new TypeReference<User>(){}.getType(), null, URLConstant.GET_USER_ACCOUNT);
	}
	
	private void checkAndShowTips(){
		//如果是第一次打开该Activity，则显示功能提示
		if(PreferenceUtils.getPrefBoolean(this, "isFirstGiftManager", true)){
			PreferenceUtils.setPrefBoolean(this, "isFirstGiftManager", false);
			Rect rect = new Rect();
			tvTitle.getGlobalVisibleRect(rect);
			int statusBarHeight = PixelUtil.getStatusHeight(this);
			int width = PixelUtil.getWidth(this);
			(new GuideDialog(this)).showMagrinTopAndRight(
					rect.bottom-statusBarHeight, width - rect.right, R.drawable.tip_gift_manager);
		}
	}
	
	private void showNoticeDialog(String notice, boolean isExchange){
		// Built once with a fixed title; only the message and tag change between calls.
		if(noticeDialog == null){
			noticeDialog = new CustomDialog(this, this);
			noticeDialog.setTitle("余额不足");
		}
		noticeDialog.setMessage(notice);
		noticeDialog.setTag(isExchange);
		noticeDialog.show();
	}
	
	private void dataCheck(){
		//如果资金不足，则提示客户不足信息
		if( !dialog.isWealthEnough(self)){
			showNoticeDialog(dialog.getWealthNotEnoughHint(), false);
		}
		//如果需要兑换，则提示客户需要兑换
		else if(dialog.isNeedExchange()){
			showNoticeDialog(dialog.getWealthNotEnoughHint(), true);
		}
		//如果无需兑换，而且不需要密码，则直接发送购买请求
		else if( !self.isNeedPayPwd()){
			buyGift("");
		}
		//检验完成，显示支付框
		else{
			showPaywordDialog();
		}
	}
	
	private void showPaywordDialog(){
		//显示支付窗口
		if(paywordDialog == null){
			paywordDialog = new PayWordDialog(this);
			paywordDialog.setOnPayWordListener(this);
		}
		paywordDialog.show();
	}
	
	private void initPopupWindow(){
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popwindow_gift_manager_filter, null);
        
		v.findViewById(R.id.btn_gift_all).setOnClickListener(this);
		v.findViewById(R.id.btn_gift_gold).setOnClickListener(this);
		v.findViewById(R.id.btn_gift_silver).setOnClickListener(this);
		v.findViewById(R.id.btn_gift_charm).setOnClickListener(this);
		
		// 150 by 200 dp; a background drawable together with outside-touchable lets a touch
		// outside the popup dismiss it.
		popupWindow = new PopupWindow(v, PixelUtil.dp2px(this, 150), PixelUtil.dp2px(this, 200), true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void showPopupWindow(){
		int[] location = new int[2];
		btnFilter.getLocationOnScreen(location);
		// Gravity 0 with y set to the button's top minus the popup height puts the popup directly
		// above the button, e.g. top 1500 px and height 600 px give y = 900.
		popupWindow.showAtLocation(btnFilter, 0, location[0], location[1]-popupWindow.getHeight());
	}
	
	/**
	 * Makes the guide check run on the first focus gain only, when the title has been laid out and
	 * its visible rect is valid.
	 */
	private boolean isFirst = true;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && isFirst){
			//检查是第一次打开界面，如果是，则显示提示
			checkAndShowTips();
			isFirst = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_gift:
			isMall = false;
			//如果是打开我的礼物页面，则刷新界面
			btnMyGift.setSelected(true);
			btnGiftMall.setSelected(false);
			
			// The active tab's button loses its listener so repeated taps do not reload, and the
			// other tab's button gets one; at start only btnGiftMall has a listener, matching the
			// initial my-gifts mode.
			btnGiftMall.setOnClickListener(this);
			btnMyGift.setOnClickListener(null);
	
			initMyGiftData();
			break;
		case R.id.btn_gift_mall:
			isMall = true;
			//如果是打开所有礼物页面，则刷新界面
			btnMyGift.setSelected(false);
			btnGiftMall.setSelected(true);
			
			btnMyGift.setOnClickListener(this);
			btnGiftMall.setOnClickListener(null);
			
			initGiftMallData();
			break;
		case R.id.btn_gift_filter:
			showPopupWindow();
			break;
		case R.id.dialogRightBtn:
			noticeDialog.cancel();
			//如果兑换确认框保存的标志为true,则继续购买,否则显示充值窗口
			if((Boolean)noticeDialog.getTag()){
				if( !self.isNeedPayPwd()){
					buyGift("");
				}else{
					showPaywordDialog();
				}
			}else{
				//跳转到充值界面
				startActivity(dialog.getIntent());
			}
			break;
		case R.id.dialogConfirmBtn: //确定按钮
			//发送购买请求
			dataCheck();
			break;
		case R.id.TOP_BACK_BUTTON:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.TITLE_TEXT:
			//点击标题实现显示不同的礼物分类
			if(layoutGiftType.getVisibility() == View.VISIBLE){
				layoutGiftType.setVisibility(View.GONE);
			}else{
				layoutGiftType.setVisibility(View.VISIBLE);
			}
			break;
		//打开领取记录界面
		case R.id.TOP_RIGHT_BUTTON:
			intent.setClass(getApplicationContext(), GiftRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_gift_all:
			// Null shows every gift; "1", "2" and "3" are the same type codes computeGiftWealth
			// sums as gold, silver and charm.
			filterByType(null);
			break;
		case R.id.btn_gift_gold:
			filterByType("1");
			break;
		case R.id.btn_gift_silver:
			filterByType("2");
			break;
		case R.id.btn_gift_charm:
			filterByType("3");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送购买请求
	 */
	private void buyGift(String payWord){
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		
		// The map is shared with getRequestParams, so clearing it keeps userId and giftVersion
		// from an earlier HTTP request out of the purchase message.
		apiParams.clear();
		
		//如果帐号设置支付密码,则传递支付密码参数
		if(self.isNeedPayPwd()){
			// Only the MD5 hash of the password is sent; accounts without a password send an empty
			// string.
			apiParams.put("payPassword", MD5Util.getMD5(payWord));
		}else{
			apiParams.put("payPassword", "");
		}
		
		//如果需要兑换，则传递兑换参数
		if(dialog.isNeedExchange()){
			apiParams.put("byExchange", "1"); //是否自动兑换
		}
		else{
			//如果是不需要兑换，则删除上一次可能的兑换参数
			apiParams.remove("byExchange");
		}
		
		apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
		apiParams.put("giftId", String.valueOf(dialog.getGiftId()));
		apiParams.put("giftNum", String.valueOf(dialog.getNumber()));
		
		// A fresh UUID per purchase means only the reply to the latest purchase matches in
		// onSentSucceed or onSentFailed.
		message.setData(apiParams);
		message.setKey("10");//礼物购买
		message.setMsgid(StringUtils.getUUID());
		message.setSen(GaldezaApplication.getInstance().getCurrentUser().keyId);
		
		// Registered before sending so the result callback cannot be missed; both callbacks remove
		// it once the matching reply arrives.
		CIMConnectorManager.registerMessageSendListener(this, this);
		CIMConnectorManager.getManager(this).send(message);
		
		//显示网络等待对话框
		showProgressDialog("正在购买，请稍候", false);
	}
	
	/**
	 * 初始化数据库中的分类数据到数据源
	 */
	private void initGiftCategoryData(){
		giftCategoryData.clear();
		
		//添加"全部"分类
		GiftCategory category = new GiftCategory();
		category.setKeyId("-1");
		category.setName("全部");
		giftCategoryData.add(category);
		//添加数据库中的分类
		giftCategoryData.addAll(GiftCategoryDBManager.getManager().queryList());
		
		giftTypeAdapter.notifyDataSetChanged();
	}
	
	private void filterByCategory(String categoryId){
		if(layoutGiftType.getVisibility() == View.VISIBLE){
			layoutGiftType.setVisibility(View.GONE);
		}
		
		//如果没有对此分类进行过滤
		if(categoryId == null || categoryId.equals("-1")){
			giftAdapter.notifyDataSetChanged(data);
			return;
		}
		
		dataTmp.clear();
		for(Gift gift : data){
			if(gift.getCategoryId().equals(categoryId)){
				dataTmp.add(gift);
			}
		}
		giftAdapter.notifyDataSetChanged(dataTmp);
	}
	
	private void filterByType(String type){
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		
		//如果没有对此分类进行过滤
		if(type == null || type.equals("-1")){
			giftAdapter.notifyDataSetChanged(data);
			return;
		}
		
		dataTmp.clear();
		for(Gift gift : data){
			// Calling equals on type, not on the gift's type, lets gifts with a null type be
			// skipped rather than fail.
			if(type.equals(gift.getType())){
				dataTmp.add(gift);
			}
		}
		giftAdapter.notifyDataSetChanged(dataTmp);
	}
	
	/**
	 * 初始化我的礼物数据
	 */
	private void initMyGiftData(){
		//修改按钮状态和现实的标题
		btnMyGift.setSelected(true);
		tvGiftTip.setText("礼物价值");
		
		// Replaces the mall list with the owned gifts from the database.
		data.clear();
		data.addAll(MyGiftDBManager.getManager().queryList());
		
		giftAdapter.notifyDataSetChanged(data);
		
		//主动移除礼物全部界面的监听，方长我的礼物界面的数据不被破坏
		gvMyGift.setOnItemClickListener(null);
		
		//统计我的礼物界面资金
		computeGiftWealth();
	}
	
	private void computeGiftWealth(){
		//统计我的礼物界面的资产
		double gb = 0.0, silver = 0.0, charm = 0.0;
		for(Gift gift : data){
			
			// Gifts without a type add to no total.
			if(gift.getType() == null)continue;
			
			//如果是金币资产，则累加金币
			if(gift.getType().equals("1")){
				gb += gift.getGold() * gift.getNum();
			}
			//如果是银币资产，则累加银币
			else if(gift.getType().equals("2")){
				silver += gift.getSilver() * gift.getNum();
			}
			//如果是魅力值，则累加魅力值
			else if(gift.getType().equals("3")){
				charm += gift.getCharismata() *gift.getNum();
			}
		}
		tvGiftCharm.setText(String.valueOf(charm));
		tvGiftGold.setText(String.valueOf(gb));
		tvGiftSilver.setText(String.valueOf(silver));
	}
	
	/**
	 * 初始化所有礼物界面
	 */
	private void initGiftMallData(){
		//修改按钮状态和现实的标题
		initAccountBalance();
		
		data.clear();
		data.addAll(GiftDBManager.getManager().queryList());
		
		giftAdapter.notifyDataSetChanged(data);
		
		//用户所有礼物界面的单击监听
		gvMyGift.setOnItemClickListener(this);
	}
	
	/**
	 * Shows the cached balances in self rather than gift totals, so it only reflects what self
	 * held when last refreshed.
	 */
	private void initAccountBalance(){
		tvGiftTip.setText("账号余额");
		tvGiftGold.setText(String.valueOf(self.getUsableGold()));
		tvGiftSilver.setText(String.valueOf(self.getUsableSilver()));
		tvGiftCharm.setText(String.valueOf(self.getCharismata()));
	}

	@Override
	public void onSuccess(Object result, List resultList, Page page,
			String code, String url) {
		//网络请求成功，关闭网络等待对话框
		hideProgressDialog();
		// Each branch is chosen by request URL; only code "200" changes the database, and other
		// codes leave local data as it was.
		if(URLConstant.GIFT_CATEGORY_QUERY.equals(url)){
			//礼物分类数据请求成功
			if("200".equals(code)){
				//保存礼物分类到数据库，并保存到内存
				GiftCategoryDBManager.getManager().clear();
				GiftCategoryDBManager.getManager().insert(resultList);
				
				initGiftCategoryData();
			}
		}
		else if(URLConstant.GIFT_ALL_QUERY.equals(url)){
			//所有礼物数据请求成功
			if("200".equals(code)){
				//保存到礼物数据库，并显示
				GiftDBManager.getManager().clear();
				GiftDBManager.getManager().insert(resultList);
				if(isMall){
					initGiftMallData();
				}
			}
		}
		else if(URLConstant.GET_USER_ACCOUNT.equals(url)){
			//账号余额数据请求成功
			if("200".equals(code)){
				//保存到用户数据库，并显示
				User user = (User)result;
				// The key of the logged-in user is set on the response before saving, so the
				// update goes to that user's row.
				user.keyId = GaldezaApplication.getInstance().getCurrentUser().keyId;
				UserDBManager.getManager().modifyLocation(user);
				// self is reread from the database instead of taking the response object directly.
				self = UserDBManager.getManager().getCurrentUser();
				
				if(isMall){
					initGiftMallData();
				}
			}
		}
		else if(URLConstant.GIFT_MY_QUERY.equals(url)){
			//我的所有礼物数据请求成功
			if("200".equals(code)){
				//保存到礼物数据库，并显示
				MyGiftDBManager.getManager().clear();
				MyGiftDBManager.getManager().insert(resultList);
				if( ! isMall){
					initMyGiftData();
				}
			}
		}
		else if(URLConstant.GIFT_MY_QUERY2.equals(url)){
			//我的所有礼物数据请求成功
			if("200".equals(code)){
				//保存到礼物数据库，并显示
				MyGiftDBManager.getManager().clear();
				// The counts are rebuilt by adding each gift's quantity per gift id after the
				// clear; a null list leaves the table empty.
				ArrayList<MyGift> ls = (ArrayList<MyGift>)resultList;
				if(ls != null){
					for(MyGift gs : ls){
						MyGiftDBManager.getManager().addGiftNum(gs.getGiftId(), gs.getNum());
					}
				}
				if( ! isMall){
					initMyGiftData();
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Every HTTP request from this screen gets userId, plus giftVersion when a version is
		// stored for the user's phone.
		apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);//当前登陆用户id
		
		String version = GiftVersionDBManager.getManager().
				queryVersionByPhone(GaldezaApplication.getInstance().getCurrentUser().phone);
		if(version != null){
			apiParams.put("giftVersion", version);//礼物版本号
		}
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		// Cancelable progress shown per request; onSuccess and onFailed hide it.
		showProgressDialog("正在获取数据，请稍候", true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves both grids, so the parent id selects the action.
		switch (parent.getId()) {
		case R.id.gv_my_gift:
			//显示购买礼物的界面
			dialog.show(giftAdapter.getItem(position));
			break;
		case R.id.gv_gift_type:
			// Position 0 is the "全部" entry, which clears the category filter.
			filterByCategory(giftCategoryData.get(position).getKeyId());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//当礼物分类显示时拦截单击事件，实现单击隐藏礼物分类的功能
		if(ev.getAction() == MotionEvent.ACTION_DOWN && layoutGiftType.getVisibility() == View.VISIBLE){
			int eventX=(int)ev.getRawX();
	        int eventY=(int)ev.getRawY();
	        Rect rect = new Rect();
	        layoutGiftType.getGlobalVisibleRect(rect);
	        //如果触摸点不在范围内，则隐藏分类面板
	        if(!rect.contains(eventX,eventY)){
	        	layoutGiftType.setVisibility(View.GONE);
	        	return true;
	        }
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onSentSucceed(MsgBody body) {
		hideProgressDialog();
		// The listener can see other outgoing messages; only the one with this purchase's id is
		// handled.
		if(body.getMsgid().equals(message.getMsgid())){
			//移除监听
			CIMConnectorManager.removeMessageSendListener(this);
			if("200".equals(body.getCode())){
				dialog.cancel();
				showToask("购买成功");
				
				MyGift myGift = new MyGift();
				// A local row keyed by the current time in milliseconds records the purchase, so
				// the owned list shows it without a new fetch.
				myGift.setKeyId(String.valueOf(System.currentTimeMillis()));
				myGift.setGift(dialog.getGift());
				myGift.setNum(dialog.getNumber());
				MyGiftDBManager.getManager().insert(myGift);
				
				//解析最新用户信息，并保存到本地
				User user = JSON.parseObject(body.get("data").toString(), new TypeReference<User>(){}.getType());
				user.keyId = GaldezaApplication.getInstance().getCurrentUser().keyId;
				UserDBManager.getManager().modifyLocation(user);
				self = user;
				//刷新全局用户信息
				
				GaldezaApplication.getInstance().setCurrentUser(UserDBManager.getManager().getCurrentUser());
				
				//改变礼物余额界面状态
				initAccountBalance();
			}
			else if("10".equals(body.getCode())){
				//支付密码错误	
				showToask("支付密码错误");
			}
			else if("12".equals(body.getCode())){
				//可用金币余额不足	
				showToask("可用金币余额不足");
			}
			else if("13".equals(body.getCode())){
				//可用银币余额不足	
				showToask("可用银币余额不足");
			}
			else if("14".equals(body.getCode())){
				//可用魅力值余额不足	
				showToask("可用魅力值余额不足");
			}
			else if("11".equals(body.getCode())){
				//礼物不存在	
				showToask("礼物不存在");
			}
			else{
				showToask("购买失败");
			}
		}
	}

	@Override
	public void onSentFailed(Exception exception, MsgBody body) {
		hideProgressDialog();
		
		// Same msgid check as onSentSucceed, so failures of unrelated messages show no toast.
		if(body.getMsgid().equals(message.getMsgid())){
			//移除监听
			CIMConnectorManager.removeMessageSendListener(this);
			showToask("购买失败");
		}
	}

	@Override
	public void onPayWordCancel() {
		//nothing
	}

	@Override
	public void onPayWordConfirm(String payWord) {
		// The plain password is passed on, and buyGift hashes it before sending.
		buyGift(payWord);
	}
}
