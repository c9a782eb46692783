/*
 * Lists stored notices that a followed user posted a short video, and lets the user open one or
 * clear them all. On creation it marks messages from sender "-100001" as read, binds an adapter
 * over the data list, and then fills that list from the message database. Each row parses its
 * message content into a VideoFollowNotice and shows the sender by their friend name when one
 * exists. Incoming messages that pass the test in onMessageReceived reload the list from the
 * database.
 */
package com.galdeza.ichat.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.json.VideoFollowNotice;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *         <ul>
 *         <li>Type: HotVideoFollowNoticeActivity</li>
 *         <li>Description: 热门视频关注通知</li>
 *         </ul>
 */
public class HotVideoFollowNoticeActivity extends CommonBaseActivity implements
		View.OnClickListener {
	protected ListView lvMessage;
	protected CommonAdapter<Message> adapter;

	private ArrayList<Message> data = new ArrayList<Message>();
	/**
	 * Caches friend names by user id for this screen. An empty string marks an id with no friend
	 * entry, so the database is asked only once per id.
	 */
	private HashMap<String, String> remarks = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_follow_notice);
		// initViews must run first, because loadMessageRecord notifies the adapter created there.
		initViews();
		loadMessageRecord();
	}

	public void initViews() {
		lvMessage = $(R.id.lv_message);

		$(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		$(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		$(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		$(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		$(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		$(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
		((TextView) $(R.id.TOP_RIGHT_BUTTON)).setText("清空");
		((TextView) $(R.id.TITLE_TEXT)).setText("关注热门视频通知");
		MessageDBManager.getManager().readBySenderId("-100001");

		adapter = new CommonAdapter<Message>(this, data, R.layout.item_message) {
			@Override
			public void convert(final CommonViewHolder helper, Message item) {
				VideoFollowNotice notice = JSONObject.parseObject(item
						.getContent(), VideoFollowNotice.class);
				String remark = getRemeark(notice.getUserId());
				// When no friend name is found, the name carried inside the notice is shown
				// instead.
				if (!StringUtils.isNotEmpty(remark)) {
					remark = notice.getName();
				}
				String icon = notice.getIcon();

				helper.setText(R.id.senderName, remark);
				helper.setText(R.id.msgPreview, "您关注的" + remark
						+ "发了一段小视频");
				// createTime is parsed from a string to a long, and a non-numeric value throws
				// NumberFormatException.
				helper.setText(R.id.timeText, DateUtil
						.getConversationDate(Long.valueOf(item.getCreateTime())));

				HeadPictureView headPictureView = helper
						.getView(R.id.itemMsgHead);
				headPictureView.load(Constant.BuildIconUrl.getIconUrl(icon),
						R.drawable.default_avatar);
			}
		};
		lvMessage.setAdapter(adapter);

		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoFollowNotice notice = JSONObject.parseObject(data.get(
						position).getContent(), VideoFollowNotice.class);
				
				Intent intent = new Intent(HotVideoFollowNoticeActivity.this,
						VideoDetailActivity.class);
				intent.putExtra("objectId", notice.getVideoId());
				// The notice's string userId is parsed to an int for the detail screen's
				// "objectUserId" extra.
				intent.putExtra("objectUserId", Integer.parseInt(notice.getUserId()));
				startActivity(intent);
			}
		});
	}

	private String getRemeark(String userId) {
		if (remarks.containsKey(userId)) {
			return remarks.get(userId);
		} else {
			Friend friend = FriendDBManager.getManager().queryFriendByUserId(
					userId);
			if (friend != null) {
				remarks.put(userId, friend.getName());
				return friend.getName();
			} else {
				remarks.put(userId, "");
				return "";
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_RIGHT_BUTTON:
			deleteAll();
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

	/**
	 * The database delete runs synchronously on this thread between showing and hiding the dialog.
	 * The in-memory list is then emptied to match.
	 */
	private void deleteAll() {
		showProgressDialog("正在删除，请稍候");
		MessageDBManager.getManager().deleteBySenderId("-100001");
		data.clear();
		adapter.notifyDataSetChanged();
		hideProgressDialog();
	}

	/**
	 * Loads the hot video follow notices from the database.
	 */
	public void loadMessageRecord() {
		List<Message> dataTmp = MessageDBManager.getManager()
				.queryHotVideoFollowNoticeMessage();
		// A null or empty result leaves the rows already shown unchanged.
		if (dataTmp != null && !dataTmp.isEmpty()) {
			data.clear();
			data.addAll(dataTmp);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMessageReceived(MsgBody message) {
		if (message.getType() != null) {
			Message msg = MessageUtil.transform(message);
			// Reloads for a message whose userId is "1" and is meant to be shown, or for any
			// message of type "7". The reload happens before that message's status is set to "1".
			if ((msg.userId.equals("1") && !msg
					.isNoNeedShow())
					|| (msg.getType()
							.equals("7"))) {
				loadMessageRecord();
				MessageDBManager.getManager().updateStatus(msg.keyId,
						"1");
			}
		}
	}

}
