/*
 * Reuses the gold exchange screen for silver gifts by overriding its type, data source, request
 * key and reply handling. View setup, selection and the pay password flow are inherited unchanged
 * from GiftExchangeGoldActivity.
 */
package com.galdeza.ichat.ui.wealth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.bean.GiftSellApplicationItem;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.MyGiftDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

public class GiftExchangeSilverActivity extends GiftExchangeGoldActivity{
	
	@Override
	protected void setView() {
		tvTitle.setText("银币礼物兑换");
		tvTips.setText("银币礼物兑换一个工作日内到账");
		// Type "2" tells the shared adapter to show silver gifts.
		adapter.setGiftType("2");
	}
	
	@Override
	protected void initData() {
		data.clear();
		// Same reload as the parent, but from the silver gift list.
		data.addAll(MyGiftDBManager.getManager().querySilverGiftList());
		adapter.notifyDataSetChanged();
		checkIsNoData();
	}
	
	
	@Override
	protected void submit(String payword) {
		CIMConnectorManager.registerMessageSendListener(this, this);
		message = new MsgBody();
		// Key "13" marks a silver exchange request; the other fields match the gold request.
		message.setKey("13");
		message.setMsgid(StringUtils.getUUID());
		message.put("userId", self.getKeyId());
		message.put("payPassword", MD5Util.getMD5(payword));
		message.put("applicationItemlist", applicationItemlist);
		CIMConnectorManager.getManager(this).send(message);
		
		showProgressDialog("正在申请,请稍后");
	}
	
	/**消息-发送成功*/
	@Override
	public void onSentSucceed(MsgBody msgBody) {
		if (message != null && msgBody.getMsgid().equals(message.getMsgid())) {
			CIMConnectorManager.removeMessageSendListener(this);
			hideProgressDialog();
			if ("200".equals(msgBody.getCode())) {
				showToask("兑换申请已受理，等待后台审核");
				// Same local stock reduction and account refresh as the gold screen after an
				// accepted request.
				for (GiftSellApplicationItem giftSellApplicationItem:applicationItemlist) {
					MyGiftDBManager.getManager().reduceGiftNum(giftSellApplicationItem.getGiftId(), giftSellApplicationItem.getNum());
					initData();
				}
				
				if (msgBody.getData().containsKey("account")) {
					try {
						String string = ((JSONObject)msgBody.get("account")).toJSONString();
						User user = JSON.parseObject(string, new TypeReference<User>() {}.getType());
						UserDBManager.getManager().modifyProfile(user);
					} catch (Exception e) {
						
					}
				}
			}else{
				// Codes 38 and 39, which the gold screen names, are not listed here and fall to
				// the generic failure text.
				if ("10".equals(msgBody.getCode())) {
					showToask("支付密码错误");
				} else if("24".equals(msgBody.getCode())){
					showToask("兑换数量不能为空");
				}else if("25".equals(msgBody.getCode())){
					showToask("兑换的礼物不存在");
				}else if("26".equals(msgBody.getCode())){
					showToask("礼物兑换数量不足");
				}else{
					showToask("兑换失败");
				}
			}
		}
	}

	/**消息-发送失败*/
	@Override
	public void onSentFailed(Exception e, MsgBody msgBody) {
		// Matches the inherited handling: only the pending request's failure is acted on.
		if (msgBody.getMsgid().equals(message.getMsgid())) {
			hideProgressDialog();
			CIMConnectorManager.removeMessageSendListener(this);
			showToask("兑换失败");
		}
	}
}
