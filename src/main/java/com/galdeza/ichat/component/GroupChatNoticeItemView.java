/*
 * Shows one outgoing message row for the current user. initMessage picks which content view is
 * visible from msgType, loads the user's avatar and shows send status. sendMessage marks the
 * message "-1" in memory and in the database, registers this view as the send listener for its
 * keyId and runs SendMessageHandler. The send callbacks act only on bodies whose key and message
 * id match, and unregister the listener. A long press opens OptionsDialog, whose copy and delete
 * choices return through onItemClick, with delete passed on to the list's listener together with
 * the row position.
 */
package com.galdeza.ichat.component;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.network.SendMessageHandler;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.util.ToastManager;

/**
 * Serves as the dialog's operation listener, the long-click and click listener for its own views,
 * and the send-result listener for its message.
 */
public class GroupChatNoticeItemView extends RelativeLayout implements OptionsDialog.OnOperationListener, View.OnLongClickListener, View.OnClickListener, OnMessageSendListener {

	private Context context;

	private WebImageView my_headImageView;
	private EmoticonsTextView my_text;
	private ChatWebImageView my_image_layout;
	private ChatVoiceViewSelf my_voice_layout;
	private ChatGiftView my_gift_layout;
	private ChatFileView my_file_layout;
	private ChatLocationView my_location_layout;
	private View my_chat_balloon;

	private ImageView sendProgressbar;
	private View erroricon;

	/**
	 * Shared with the send callbacks, which change its status and createTime in place.
	 */
	public StrangerMessage message;
	private TextView tvDatetime;
	private ChatListView.OnMessageDeleteListenter onMessageDeleteListenter;
	/**
	 * Row index handed back unchanged to the delete listener.
	 */
	private int position;

	/**
	 * Created on the first long press and reused afterwards.
	 */
	private OptionsDialog optionsDialog;

	public GroupChatNoticeItemView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
	}

	public GroupChatNoticeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		my_chat_balloon = findViewById(R.id.my_chat_balloon);
		// The balloon gets no click action until initMessage assigns one for the message type.
		my_chat_balloon.setOnClickListener(null);

		erroricon = findViewById(R.id.erricon);

		sendProgressbar = (ImageView) findViewById(R.id.sendinProgressbar);

		my_headImageView = (WebImageView) findViewById(R.id.my_headImageView);

		my_text = (EmoticonsTextView) findViewById(R.id.my_text);

		my_image_layout = (ChatWebImageView) findViewById(R.id.my_image_layout);

		my_voice_layout = (ChatVoiceViewSelf) findViewById(R.id.my_voice_layout);

		my_file_layout = (ChatFileView) findViewById(R.id.my_file_layout);

		my_location_layout = (ChatLocationView) findViewById(R.id.my_location_layout);

		my_gift_layout = (ChatGiftView) findViewById(R.id.my_gift_layout);

		my_chat_balloon.setOnLongClickListener(this);
	}

	/**
	 * Every branch sets the visibility of all six content views and the balloon's click listener.
	 * Calling it again with another message therefore hides whatever the previous call showed.
	 */
	public void initMessage(StrangerMessage message, TextView tvDatetime, int position) {
		this.message = message;
		this.tvDatetime = tvDatetime;
		this.position = position;

		// The avatar is always the current user's icon, with default_avatar as the fallback.
		my_headImageView.load(Constant.BuildIconUrl.getIconUrl(GaldezaApplication.getInstance().getCurrentUser().getIcon()), R.drawable.default_avatar);
		my_headImageView.setOnClickListener(this);

		if ("1".equals(message.msgType)) {// 图片消息
			my_text.setVisibility(View.GONE);
			my_image_layout.setVisibility(View.VISIBLE);
			my_voice_layout.setVisibility(View.GONE);
			my_file_layout.setVisibility(View.GONE);
			my_image_layout.load(message);
			my_location_layout.setVisibility(View.GONE);
			my_gift_layout.setVisibility(View.GONE);
			// A tap anywhere on the balloon is handled by the image view itself.
			my_chat_balloon.setOnClickListener(my_image_layout);
		} else if ("2".equals(message.msgType)) {// 语音消息
			my_text.setVisibility(View.GONE);
			my_voice_layout.setVisibility(View.VISIBLE);
			my_image_layout.setVisibility(View.GONE);
			my_file_layout.setVisibility(View.GONE);
			my_location_layout.setVisibility(View.GONE);
			my_gift_layout.setVisibility(View.GONE);
			my_voice_layout.initView(message);
			my_chat_balloon.setOnClickListener(my_voice_layout);
		} else if ("3".equals(message.msgType)) {// 文件传输消息
			my_text.setVisibility(View.GONE);
			my_voice_layout.setVisibility(View.GONE);
			my_image_layout.setVisibility(View.GONE);
			my_location_layout.setVisibility(View.GONE);
			my_gift_layout.setVisibility(View.GONE);
			my_file_layout.setVisibility(View.VISIBLE);
			my_file_layout.initView(message);
			my_chat_balloon.setOnClickListener(my_file_layout);
		} else if ("4".equals(message.msgType)) {// 位置消息
			my_text.setVisibility(View.GONE);
			my_voice_layout.setVisibility(View.GONE);
			my_image_layout.setVisibility(View.GONE);
			my_file_layout.setVisibility(View.GONE);
			my_gift_layout.setVisibility(View.GONE);

			my_location_layout.setVisibility(View.VISIBLE);
			my_location_layout.initView(message);
			// The location view takes its own taps and long presses, so the balloon's click
			// listener is cleared.
			my_location_layout.setOnClickListener(my_location_layout);
			my_location_layout.setOnLongClickListener(this);
			my_chat_balloon.setOnClickListener(null);
		}else if ("5".equals(message.msgType)) {// 赠送礼物
			my_gift_layout.setVisibility(View.VISIBLE);
			my_text.setVisibility(View.GONE);
			my_voice_layout.setVisibility(View.GONE);
			my_image_layout.setVisibility(View.GONE);
			my_file_layout.setVisibility(View.GONE);
			my_location_layout.setVisibility(View.GONE);
			my_gift_layout.initView(message);
			my_chat_balloon.setOnClickListener(null);
		}else {
			my_image_layout.setVisibility(View.GONE);
			my_voice_layout.setVisibility(View.GONE);
			my_file_layout.setVisibility(View.GONE);
			my_text.setVisibility(View.VISIBLE);
			my_gift_layout.setVisibility(View.GONE);

			my_text.setFaceSize(30);
			my_text.setText(message.content);
			my_location_layout.setVisibility(View.GONE);
			// The text view handles long presses itself, so copy and delete work when the text is
			// held down.
			my_text.setOnLongClickListener(this);
			my_chat_balloon.setOnClickListener(null);
		}

		// "-1" or "-2" shows the animated progress dots and "-3" shows the error icon. Any other
		// status, such as "1" after a successful send, hides both.
		if ("-1".equals(message.status) || "-2".equals(message.getStatus())) {
			erroricon.setVisibility(View.GONE);
			sendProgressbar.setVisibility(View.VISIBLE);
			sendProgressbar.setImageResource(R.drawable.progress_point);
			((AnimationDrawable) sendProgressbar.getDrawable()).start();
		} else if("-3".equals(message.status)){
			erroricon.setVisibility(View.VISIBLE);
			sendProgressbar.setVisibility(View.GONE);
		}else {
			sendProgressbar.setVisibility(View.GONE);
			erroricon.setVisibility(View.GONE);
		}
	}

	/**
	 * The listener is registered before the handler executes, so a reply that arrives during
	 * sending still finds this view.
	 */
	private void sendMessage() {
		erroricon.setVisibility(View.GONE);
		sendProgressbar.setVisibility(View.VISIBLE);
		sendProgressbar.setImageResource(R.drawable.progress_point);
		((AnimationDrawable) sendProgressbar.getDrawable()).start();

		// Setting "-1" makes a later initMessage call redraw the row with the progress animation.
		message.status = "-1";
		StrangerMessageDBManager dbManager = StrangerMessageDBManager.getManager();
		dbManager.updateStatus(message.keyId, "-1");
		CIMConnectorManager.registerMessageSendListener(GroupChatNoticeItemView.this, context, message.keyId);
		SendMessageHandler msgHandler = new SendMessageHandler(context, message);
		msgHandler.execute();
	}

	// 发送成功：将status值设为1，更新时间并移除发送监听
	public void onSentSucceedbyr(MsgBody body) {
		// Acts only on MESSAGE_SEND bodies whose msgid equals this message's keyId. The status
		// check turns repeated acknowledgements into no-ops. The server date replaces createTime
		// in memory and in the database, and must parse as a long for the time label.
		if (StringUtils.isNotEmpty(body.getKey()) && body.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND)) {
			if (StringUtils.isNotEmpty(body.getMsgid()) && body.getMsgid().equals(message.keyId)) {
				if (!message.status.equals("1")) {
					message.status = "1";
					message.createTime = body.getDate();
					StrangerMessageDBManager dbManager = StrangerMessageDBManager.getManager();
					dbManager.updateStatusAndDate(message.keyId, "1", message.createTime);
					erroricon.setVisibility(View.GONE);
					GlobalMediaPlayer.getPlayer().start(R.raw.sent_message);
					sendProgressbar.setVisibility(View.GONE);
					tvDatetime.setText(DateUtil.getChatDate(Long.parseLong(body.getDate())));
					// Unregistered last, after the row and the database reflect the successful
					// send.
					CIMConnectorManager.removeMessageSendListener(body.getMsgid());
				}
			}
		}
	}

	/**
	 * Matches the body by key and msgid the same way as the success path, then only unregisters;
	 * the status and icons are left as they are.
	 */
	public void onSentFailedbyr(Exception e, MsgBody body) {
		if (!StringUtils.isEmpty(body.getKey()) && body.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND)) {
			if (!StringUtils.isEmpty(body.getMsgid()) && body.getMsgid().equals(message.keyId)) {
				// 去除绑定的发送监听
				CIMConnectorManager.removeMessageSendListener(body.getMsgid());
			}
		}
	}
	private void showOptionsDialog() {
		if (optionsDialog == null) {
			optionsDialog = new OptionsDialog(context);
			optionsDialog.setOperationListener(this);
		}
		optionsDialog.show();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.my_headImageView) {
			Intent intent = new Intent(context, MyProfileActivity.class);
			intent.putExtra("friendId", GaldezaApplication.getInstance().getCurrentUser().getId());
			context.startActivity(intent);
		}
	}

	/**
	 * Hides the copy entry for every msgType other than "0". Returning true consumes the press so
	 * no click follows.
	 */
	public boolean onLongClick(View v) {
		showOptionsDialog();
		if (!message.msgType.equals("0"))
			optionsDialog.hide(R.id.copy);
		return true;
	}

	/**
	 * The dialog is dismissed before acting. Copy puts the raw message content on the clipboard,
	 * and delete reports this row's position, so setOnMessageDeleteListenter must have been called
	 * before the user chooses delete.
	 */
	public void onItemClick(View v) {
		if (optionsDialog != null)
			optionsDialog.dismiss();

		if (v.getId() == R.id.copy) {
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(message.content);
			showToask("复制成功!");
		}
		if (v.getId() == R.id.delete) {
			onMessageDeleteListenter.onDelete(position);
		}
	}

	private void showToask(String hint) {
		ToastManager.getManager().show(hint);
	}

	public void setOnMessageDeleteListenter(ChatListView.OnMessageDeleteListenter onMessageDeleteListenter) {
		this.onMessageDeleteListenter = onMessageDeleteListenter;
	}
}
