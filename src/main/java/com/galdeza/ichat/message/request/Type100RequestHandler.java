/*
 * Handles a friend request whose data lives in the message's JSON content (userId, userAccount,
 * userName, userIcon, requestMsg). Refusing posts straight to the refuse endpoint; agreeing first
 * opens a group dialog whose confirm button posts to the add endpoint. Both replies come back
 * through onSuccess, which tells them apart by URL, updates the local friend and message tables,
 * and closes the page. The progress dialog opened in onRequest is closed again in onSuccess and
 * onFailed.
 */
package com.galdeza.ichat.message.request;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.SystemMsg;
import com.galdeza.ichat.component.AgreeFriendGroupDialog;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 好友申请
 */
public class Type100RequestHandler extends RequestHandler implements
		HttpAPIResponser, CustomDialog.OnOperationListener {

	private AgreeFriendGroupDialog dialog;

	public Type100RequestHandler() {
		requester = HttpAPIRequester.getInstance();
	}

	@Override
	public CharSequence getMessage() {
		// Only userName is highlighted: for "Tom" the text is "Tom请求加你为好友" and both spans cover
		// indices 0 to 3, in blue with style 3, which is bold italic in android.graphics.Typeface.
		String userName = com.alibaba.fastjson.JSON.parseObject(message.content)
				.getString("userName");
		StringBuffer sb = new StringBuffer();
		sb.append(userName).append("请求加你为好友");
		SpannableString str = new SpannableString(sb.toString());
		// 设置颜色
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#3C568B")), 0,
				userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(3), 0, userName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return str;
	}

	@Override
	public String getTitle() {
		return "好友申请";
	}

	@Override
	public MessageItemSource decodeMessageSource() {
		JSONObject json = JSON.parseObject(message.content);
		Friend friend = new Friend();
		// Only id, account and name are filled here; icon, group and remark are set only when the
		// friend is saved in onSuccess.
		friend.keyId = json.getString("userId");
		friend.account = json.getString("userAccount");
		friend.name = json.getString("userName");
		return friend;
	}

	@Override
	public
	void handleRefuse() {
		String friendId = JSON.parseObject(message.content).getString("userId");
		// Cleared first because the agree flow fills the same map with friendGroupId and remark.
		apiParams.clear();
		apiParams.put("userId", self.getKeyId());
		apiParams.put("friendId", friendId);
		requester
				.execute(apiParams, URLConstant.FRIEND_NOADD_URL, this);
	}

	@Override
	public
	void handleAgree() {
		dialog = null;
		if (dialog == null) {
			// The handler listens to the dialog buttons itself: onLeftClick just closes the
			// dialog, and onRightClick sends the add request.
			dialog = new AgreeFriendGroupDialog(context);
			dialog.setButtonsText("取消", "确定");
			dialog.setTitle("分组");
			dialog.setOperationListener(this);
		}
		dialog.show();
	}

	@Override
	public void handleIgnore() {
		
	}

	@Override
	public CharSequence getDescription() {
		JSONObject json = JSON.parseObject(message.content);
		return "验证消息："+json.getString("requestMsg");
	}

	@Override
	public void onSuccess(Object currentTime, List<?> list, Page page, String code,
			String url) {
		context.hideProgressDialog();
		// Any other code does nothing further, so the page stays open with its progress dialog
		// already hidden.
		if ("200".equals(code)) {
			if (url.equals(URLConstant.FRIEND_ADD_URL)) {
				JSONObject json = JSON.parseObject(message.content);
				Friend friend = new Friend();
				friend.keyId = json.getString("userId");
				friend.account = json.getString("userAccount");
				friend.name = json.getString("userName");
				friend.icon = json.getString("userIcon");
				friend.friendGroupId = dialog.getSelectedFriendGroupId();
				if (StringUtils.isNotEmpty(dialog.getRemark())) {
					friend.remark = dialog.getRemark();
				}
				// The friend row is skipped when the requester is the current user, but the local
				// greeting message and the agree update below still run.
				if (friend.keyId != null
						&& !friend.keyId.equals(GaldezaApplication.getInstance()
								.getCurrentUser().keyId)) {
					FriendDBManager.getManager().saveFriend(friend);
				}
				// 好友添加成功后，构建一条本地消息用于展示默认内容
				Message msg = new Message();
				msg.setStatus("0");
				msg.setKeyId(StringUtils.getUUID());
				msg.setUserId(friend.getKeyId());
				msg.setMsgType("0");
				msg.setType("0");
				// Uses the time passed back with the response and falls back to the device clock
				// in milliseconds.
				if (currentTime != null) {
					msg.setCreateTime(currentTime.toString());
				} else {
					msg.setCreateTime(String.valueOf(System.currentTimeMillis()));
				}
				msg.setContent("你已添加" + friend.getName() + "为好友，现在可以开始聊天了");
				MessageDBManager.getManager().saveMessage(msg);
				// -----------构建默认消息体结束----------------

				MessageDBManager.getManager().batchModifyAgree(
						json.getString("userAccount"), message.type);
				context.showToask("处理成功!");
				context.finish();
				BroadcastUtil.sendContactChanged(context);

			} else if (url.equals(URLConstant.FRIEND_NOADD_URL)) {
				JSONObject json = JSON.parseObject(message.content);
				// The refusal is recorded inside the stored JSON content under
				// SystemMsg.HANDLE_RESULT, and then the whole content of the row is rewritten.
				json.put(SystemMsg.HANDLE_RESULT, SystemMsg.RESULT_REFUSE);
				message.content = json.toJSONString();
				MessageDBManager.getManager().modifyMsgContent(message);
				context.showToask("处理成功");
				context.finish();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		context.hideProgressDialog();
		context.showToask("处理失败，请重试!");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		JSONObject json = JSON.parseObject(message.content);

		// Adds to apiParams without clearing it, so after onRightClick the map holds
		// friendGroupId, an optional remark, userId and friendId together.
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
		apiParams.put("friendId", json.getString("userId"));
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		context.showProgressDialog("正在处理,请稍后......");
	}

	@Override
	public void onLeftClick() {
		dialog.dismiss();
	}

	@Override
	public void onRightClick() {
		/*
		 * 参数检查----未实现
		 */

		apiParams.clear();
		// The remark is added only when it is non-empty, so the add request never carries a blank
		// remark.
		apiParams.put("friendGroupId", dialog.getSelectedFriendGroupId());
		if (StringUtils.isNotEmpty(dialog.getRemark())) {
			apiParams.put("remark", dialog.getRemark());
		}
		dialog.dismiss();
		// Passes null params with this handler as responser; at this point apiParams holds only
		// friendGroupId and the optional remark.
		requester.execute(null,null,URLConstant.FRIEND_ADD_URL,this);
	}
}
