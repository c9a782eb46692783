/*
 * Lets the current user pick owned gifts and apply to exchange them, confirmed by a pay password
 * sent to the server over the CIM connection. Creation builds the views and loads gifts from the
 * local gift database into the adapter. If the user has no pay password, it shows a dialog that
 * ends the screen. Pressing submit gathers the adapter's selected entries into applicationItemlist
 * and asks for the pay password. submit then sends one message whose id is kept in message, and
 * onSentSucceed and onSentFailed act only on a reply with that id. setView, initData and submit
 * are overridable so a subclass can reuse the same flow for another gift type.
 */
package com.galdeza.ichat.ui.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.GiftSellApplicationItem;
import com.galdeza.ichat.bean.MyGift;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.MyGiftDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.PayWordDialog;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftExchangeGoldActivity extends CommonBaseActivity implements View.OnClickListener,OnMessageSendListener,PayWordDialog.OnPayWordListener{
	
	private Button btnBack,btnRight,btnSubmit;
	
	protected View noDataView;
	protected TextView tvTitle,tvTips,tvCount,tvValue;
	/**
	 * Captured when the instance is constructed, before onCreate runs; its key id goes into every
	 * request and its pay password flag is checked on creation.
	 */
	protected User self = UserDBManager.getManager().getCurrentUser();
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	protected ArrayList<MyGift> data = new ArrayList<MyGift>();
	/**
	 * Built by checkIsSelected and read later by submit and onSentSucceed, so it holds the
	 * request's items from the password dialog until the server reply.
	 */
	protected List<GiftSellApplicationItem> applicationItemlist = new ArrayList<GiftSellApplicationItem>();
	private ListView listview;
	protected GiftExchangeAdapter adapter;
	/**
	 * Last request sent; replies are matched against its message id.
	 */
	protected MsgBody message;
	protected PayWordDialog paywordDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_exchange);
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		btnRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		btnRight.setText("全选");
		
		btnSubmit = (Button) findViewById(R.id.btn_gift_exchange_submit);
		btnSubmit.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		noDataView = findViewById(R.id.layout_no_data);
		tvTips = (TextView) findViewById(R.id.tv_gift_tips);
		tvCount = (TextView) findViewById(R.id.tv_gift_count);
		tvValue = (TextView) findViewById(R.id.tv_gift_value);
		listview = (ListView) findViewById(R.id.lv_my_gift);
		
		// The adapter must exist before setView, which calls into it; it is also handed the count
		// and value text views to update.
		adapter = new GiftExchangeAdapter(this, data,tvCount,tvValue);
		listview.setAdapter(adapter);
		
		setView();
		
		initData();
		
		// Checked after loading so the list is already filled behind the dialog.
		if (!self.isHasSetPayPwd()) {
			showPaypwdNotSetDialog();
		}
	
	}

	/**
	 * Subclasses override this to retitle the screen and tell the adapter which gift type it
	 * shows, "1" here.
	 */
	protected void setView(){
		tvTitle.setText("金币礼物兑换");
		tvTips.setText("金币礼物兑换一个工作日内到账");
		adapter.setGiftType("1");
	}

	protected void initData(){
		data.clear();
		data.addAll(MyGiftDBManager.getManager().queryGBGiftList());
		adapter.notifyDataSetChanged();
		checkIsNoData();
	}

	/**
	 * Shows the empty view instead of the list when the adapter has no rows.
	 */
	protected void checkIsNoData(){
		
		if (adapter != null) {
			if (adapter.getCount() < 1) {
				noDataView.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	protected void showPaywordDialog(){
		// Created lazily once and reused for later submits, with this activity as its listener.
		if (paywordDialog == null) {
			paywordDialog = new PayWordDialog(this);
			paywordDialog.setOnPayWordListener(this);
		}
		paywordDialog.show();
	}
	
	private void showPaypwdNotSetDialog() {
		// Not cancelable, so the user must pick a button: the right one opens pay password setup,
		// and both close this screen.
		final CustomDialog noPayPwdDialog = new CustomDialog(this);
		noPayPwdDialog.setTitle("提示");
		noPayPwdDialog.setMessage(getString(R.string.dialog_tip_not_set_payword));
		noPayPwdDialog.setOperationListener(new CustomDialog.OnOperationListener() {

			@Override
			public void onRightClick() {
				noPayPwdDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(GiftExchangeGoldActivity.this, SetPayWordActivity.class);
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
	
	

	private void checkIsSelected(){
		// Rebuilt from scratch on each submit press, one item per selected entry with its gift id
		// and chosen count; two selected gifts with counts 3 and 1 give two items.
		applicationItemlist.clear();
		List<GiftExchangeAdapter.GiftExchange> list = adapter.getData();
		for (GiftExchangeAdapter.GiftExchange gift:list) {
			if (gift.isSelected) {
				GiftSellApplicationItem giftSellApplicationItem = new GiftSellApplicationItem();
				giftSellApplicationItem.setGiftId(gift.gift.getGiftId());
				giftSellApplicationItem.setNum(gift.selectedNum);
				applicationItemlist.add(giftSellApplicationItem);
			}
		}
		
		
		if (applicationItemlist.isEmpty()) {
			showToask("请先选择要兑换的礼物");
		}else{
			showPaywordDialog();
		}
		
		
	}
	
	protected void submit(String payword){
		// Registered before sending so the reply is delivered here; it is removed when the
		// matching reply arrives.
		CIMConnectorManager.registerMessageSendListener(this, this);
		message = new MsgBody();
		message.setKey("14");
		// A fresh UUID per request lets the callbacks ignore replies to other messages.
		message.setMsgid(StringUtils.getUUID());
		message.put("userId", self.getKeyId());
		// Only the MD5 hash of the password is put in the message.
		message.put("payPassword", MD5Util.getMD5(payword));
		message.put("applicationItemlist", applicationItemlist);
		CIMConnectorManager.getManager(this).send(message);
		
		showProgressDialog("正在申请,请稍后");
	}
	
	/**消息-发送成功*/
	@Override
	public void onSentSucceed(MsgBody msgBody) {
		// Replies to other messages are ignored, as is anything arriving before a request was
		// sent.
		if (message!=null&&msgBody.getMsgid().equals(message.getMsgid())) {
			CIMConnectorManager.removeMessageSendListener(this);
			hideProgressDialog();
			if ("200".equals(msgBody.getCode())) {
				showToask("兑换申请已受理，等待后台审核");
				// Subtracts each exchanged count from the locally stored gifts and reloads the
				// list so the screen matches the accepted request.
				for (GiftSellApplicationItem giftSellApplicationItem:applicationItemlist) {
					MyGiftDBManager.getManager().reduceGiftNum(giftSellApplicationItem.getGiftId(), giftSellApplicationItem.getNum());
					initData();
				}
			
				// If the reply carries an updated account, it is parsed into a User and saved; any
				// exception is swallowed and the success toast stands.
				if (msgBody.getData().containsKey("account")) {
					try {
						String string = ((JSONObject)msgBody.get("account")).toJSONString();
						User user = JSON.parseObject(string, new TypeReference<User>() {}.getType());
						UserDBManager.getManager().modifyProfile(user);
					} catch (Exception e) {
						
					}
				}
			}else{
				// Maps server result codes to messages; any code not listed gets the generic
				// failure text.
				if ("10".equals(msgBody.getCode())) {
					showToask("支付密码错误");
				} else if("24".equals(msgBody.getCode())){
					showToask("兑换数量不能为空");
				}else if("25".equals(msgBody.getCode())){
					showToask("兑换的礼物不存在");
				}else if("26".equals(msgBody.getCode())){
					showToask("礼物兑换数量不足");
				}else if("38".equals(msgBody.getCode())){
					showToask("金币提现额度超过可提现最大额度2000");
				}else if("39".equals(msgBody.getCode())){
					showToask("每日交易最多3笔");
				}else{
					showToask("兑换失败");
				}
			}
		}
	}

	/**消息-发送失败*/
	@Override
	public void onSentFailed(Exception e, MsgBody msgBody) {
		// Only the pending request's failure closes the progress dialog and unregisters the
		// listener.
		if (msgBody.getMsgid().equals(message.getMsgid())) {
			hideProgressDialog();
			CIMConnectorManager.removeMessageSendListener(this);
			showToask("兑换失败");
		}
	}
	
	@Override
	public void onPayWordCancel() {
		
	}

	@Override
	public void onPayWordConfirm(String payWord) {
		submit(payWord);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gift_exchange_submit:
			checkIsSelected();
			
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		// Selects every gift through the adapter.
		case R.id.TOP_RIGHT_BUTTON:
			adapter.setAllSelected();
			break;

		default:
			break;
		}
	}
	
}
