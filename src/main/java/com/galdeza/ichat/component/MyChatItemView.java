/*
 * Renders one outgoing chat message row, picking a content view by the message's msgType string
 * and a send indicator by its status string. initMessage binds the current user's avatar, shows
 * exactly one content view and wires click and long-click handlers on it. sendMessage marks the
 * message as "-1" in the database and in memory, registers this view as the send listener for the
 * message's key id and starts a SendMessageHandler. The success callback then sets status "1",
 * stores the server date, updates the row's timestamp and unregisters the listener.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.network.SendMessageHandler;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.StringUtils;

public class MyChatItemView extends BaseChaItemView implements OnMessageSendListener, View.OnClickListener {
	private String TAG = getClass().getSimpleName();
	private View my_chat_balloon;
	private ImageView sendProgressbar;
	private View erroricon;
	private WebImageView my_headImageView;

	private EmoticonsTextView my_text;// 文本
	private ChatWebImageView my_image_layout;// 图片
	private ChatVoiceViewSelf my_voice_layout;// 语音
	private ChatFileView my_file_layout;// 文件
	private ChatLocationView my_location_layout;// 地址
	private ChatFaceShareView chatFaceShareView;// 表情分享
	private ChatVideoView chatVideoView;// 小视频
	private ChatBigVideoView chatBigVideoView;// 大视频
	private ChatGiftView my_gift_layout;// 礼物

	private ChatWebGifImageView webGifImageView;// gif表情
	private TextView tvDatetime;

	/**
	 * Set to the key id in sendMessage.
	 */
	private String oldMessageId;

	public MyChatItemView(Context context) {
		super(context);
		this.context = context;
	}

	public MyChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyChatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void setOnMessageDeleteListenter(ChatListView.OnMessageDeleteListenter onMessageDeleteListenter) {
		OnMessageDeleteListenter = onMessageDeleteListenter;
	}

	@Override
	public void onFinishInflate() {
		my_chat_balloon = findViewById(R.id.my_chat_balloon);
		// Cleared here so the balloon has no click handler until initMessage picks one for the
		// message type.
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
		webGifImageView = (ChatWebGifImageView) findViewById(R.id.layout_chat_face);
		chatFaceShareView = (ChatFaceShareView) findViewById(R.id.layout_face_share);
		chatVideoView = (ChatVideoView) findViewById(R.id.layout_chat_video);
		chatBigVideoView = (ChatBigVideoView) findViewById(R.id.layout_chat_big_video);
		// Runs after every child view has been looked up, before the long-click and dialog setup.
		super.onFinishInflate();
		my_chat_balloon.setOnLongClickListener(this);
		optionsDialog = new OptionsDialog(context);
		optionsDialog.setCanceledOnTouchOutside(true);
		optionsDialog.setOperationListener(this);
	}

	/**
	 * Called at the start of every msgType branch so a reused row shows only the view for the
	 * current message type.
	 */
	private void hideAll() {
		webGifImageView.setVisibility(View.GONE);
		my_text.setVisibility(View.GONE);
		my_image_layout.setVisibility(View.GONE);// 图片
		my_voice_layout.setVisibility(View.GONE);// 语音
		my_file_layout.setVisibility(View.GONE);// 文件
		my_location_layout.setVisibility(View.GONE);// 地址
		my_gift_layout.setVisibility(View.GONE);// 礼物
		chatFaceShareView.setVisibility(View.GONE);
		chatVideoView.setVisibility(View.GONE);
		chatBigVideoView.setVisibility(View.GONE);
	}

	/**
	 * tvDatetime is kept so onSentSucceedbyr can later rewrite this row's time with the server
	 * date.
	 */
	public void initMessage(Message message, TextView tvDatetime, int position) {
		this.position = position;
		this.message = message;
		this.tvDatetime = tvDatetime;
		my_headImageView.load(Constant.BuildIconUrl.getIconUrl(GaldezaApplication.getInstance().getCurrentUser().getIcon()), R.drawable.default_avatar);
		my_headImageView.setOnClickListener(this);
		// Reset on every bind so a recycled row does not keep the previous message type's click
		// handler.
		my_chat_balloon.setOnClickListener(null);
		// Image, voice, file and face-share messages ("1", "2", "3", "7") route balloon taps to
		// their content view; the other types leave the balloon with no click handler.
		if ("1".equals(message.msgType)) {
			hideAll();
			my_image_layout.setVisibility(View.VISIBLE);
			my_image_layout.load(message);
			my_chat_balloon.setOnClickListener(my_image_layout);
		} else if ("2".equals(message.msgType)) {
			hideAll();
			my_voice_layout.setVisibility(View.VISIBLE);
			my_voice_layout.initView(message);
			my_chat_balloon.setOnClickListener(my_voice_layout);
		} else if ("3".equals(message.msgType)) {
			hideAll();
			my_file_layout.setVisibility(View.VISIBLE);
			my_file_layout.initView(message);
			my_chat_balloon.setOnClickListener(my_file_layout);
		} else if ("4".equals(message.msgType)) {
			hideAll();
			my_location_layout.setVisibility(View.VISIBLE);
			my_location_layout.initView(message);
			my_location_layout.setOnClickListener(my_location_layout);
			my_location_layout.setOnLongClickListener(this);
		} else if ("5".equals(message.msgType)) {
			hideAll();
			my_gift_layout.setVisibility(View.VISIBLE);
			my_gift_layout.initView(message);
			my_chat_balloon.setOnClickListener(null);
		} else if ("6".equals(message.msgType)) {
			hideAll();
			webGifImageView.setVisibility(View.VISIBLE);
			webGifImageView.load(message);
			webGifImageView.setOnLongClickListener(this);
		} else if ("7".equals(message.getMsgType())) {// 表情分享
			hideAll();
			chatFaceShareView.setVisibility(View.VISIBLE);
			chatFaceShareView.initView(message);
			my_chat_balloon.setOnClickListener(chatFaceShareView);
		} else if ("8".equals(message.getMsgType())) {// 小视频
			hideAll();
			chatVideoView.setVisibility(View.VISIBLE);
			chatVideoView.initMessage(message);
			chatVideoView.setOnLongClickListener(this);
		} else if ("9".equals(message.getMsgType())) {// 大视频
			hideAll();
			chatBigVideoView.setVisibility(View.VISIBLE);
			chatBigVideoView.initMessage(message);
			chatBigVideoView.setOnLongClickListener(this);
		} else if ("10".equals(message.msgType)) {
			hideAll();
			my_gift_layout.setVisibility(View.VISIBLE);
			my_gift_layout.initView(message);
			my_chat_balloon.setOnClickListener(null);
		} else {
			hideAll();
			my_text.setVisibility(View.VISIBLE);
			my_text.setFaceSize(30);
			my_text.setText(message.content);
			my_location_layout.setVisibility(View.GONE);// 地址
			my_text.setOnLongClickListener(this);
		}

		// "-2" and "-1" show the animated progress dots and hide the error icon, "-3" shows only
		// the error icon, and any other status hides both.
		if ("-2".equals(message.status) || "-1".equals(message.status)) {
			erroricon.setVisibility(View.GONE);
			sendProgressbar.setVisibility(View.VISIBLE);
			sendProgressbar.setImageResource(R.drawable.progress_point);
			// The cast works only because progress_point was set as the image just before.
			AnimationDrawable mAnimationDrawablePoint = (AnimationDrawable) sendProgressbar.getDrawable();
			mAnimationDrawablePoint.start();
		} else if ("-3".equals(message.status)) {
			erroricon.setVisibility(View.VISIBLE);
			sendProgressbar.setVisibility(View.GONE);
		} else {
			sendProgressbar.setVisibility(View.GONE);
			erroricon.setVisibility(View.GONE);
		}
	}

	private void sendMessage() {
		// The status is written to the database before sending, so a reloaded list also shows this
		// message as in progress.
		MessageDBManager.getManager().updateStatus(message.getKeyId(), "-1");
		erroricon.setVisibility(View.GONE);
		sendProgressbar.setVisibility(View.VISIBLE);
		sendProgressbar.setImageResource(R.drawable.progress_point);
		AnimationDrawable mAnimationDrawablePoint = (AnimationDrawable) sendProgressbar.getDrawable();
		mAnimationDrawablePoint.start();
		message.setStatus("-1");
		oldMessageId = message.getKeyId();
		// The listener is registered under the key id before the handler runs, so the send result
		// can be routed back to this view.
		CIMConnectorManager.registerMessageSendListener(this, context, message.getKeyId());
		SendMessageHandler msgHandler = new SendMessageHandler(context, message);
		msgHandler.execute();

	}

	@Override
	public void onSentSucceedbyr(MsgBody body) {
		// Only a MESSAGE_SEND acknowledgement whose msgid equals this message's key id is handled;
		// results for other messages reach this listener and are ignored.
		if (!StringUtils.isEmpty(body.getKey()) && body.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND) && !StringUtils.isEmpty(body.getMsgid()) && body.getMsgid().equals(message.getKeyId())) {
			// The status check stops a repeated acknowledgement from replaying the sound and
			// rewriting the database.
			if (!message.getStatus().equals("1")) {
				message.setStatus("1");
				message.setCreateTime(body.getDate());
				MessageDBManager.getManager().updateStatusAndDate(message.getKeyId(), "1", message.getCreateTime());
				erroricon.setVisibility(View.GONE);
				GlobalMediaPlayer.getPlayer().start(R.raw.sent_message);
				sendProgressbar.setVisibility(View.GONE);
				// body.getDate() must hold a numeric string, because Long.parseLong throws on
				// anything else.
				tvDatetime.setText(DateUtil.getChatDate(Long.parseLong(body.getDate())));
				CIMConnectorManager.removeMessageSendListener(body.getMsgid());
			}
		}
	}

	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body) {
		// On failure only the listener is removed; the status and indicators are left as they are.
		if (!StringUtils.isEmpty(body.getKey()) && body.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND) && !StringUtils.isEmpty(body.getMsgid()) && body.getMsgid().equals(message.getKeyId())) {
			CIMConnectorManager.removeMessageSendListener(body.getMsgid());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the avatar uses this listener, opening the profile screen with the current user's
		// id as "friendId".
		if (v.getId() == R.id.my_headImageView) {
			Intent intent = new Intent(context, MyProfileActivity.class);
			intent.putExtra("friendId", GaldezaApplication.getInstance().getCurrentUser().getId());
			context.startActivity(intent);
		}
	}
}
