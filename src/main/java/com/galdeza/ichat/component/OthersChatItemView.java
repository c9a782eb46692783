/*
 * Renders one chat message from another user. onFinishInflate looks up the balloon, the avatar,
 * the name and one content view per message kind. initMessage then fills in the avatar and name
 * and shows exactly one content view, chosen by the message's type string. Each initMessage call
 * first restores the balloon's background and click listener, so a view used for one message can
 * be given another. Long presses on the balloon and on some content views are routed to this view,
 * which is also the options dialog's operation listener, and a tap on the avatar opens the
 * sender's details.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

public class OthersChatItemView extends BaseChaItemView implements View.OnClickListener {

	/**
	 * Created once per view in onFinishInflate, with this view as its operation listener.
	 */
	private OptionsDialog optionsdialog;

	private View others_chat_balloon;
	private EmoticonsTextView others_text;
	private TextView othersName;
	private WebImageView others_headImageView;
	private ChatWebImageView others_image_layout;
	private ChatFaceShareView chatFaceShareView;
	private ChatVoiceViewOther others_voice_layout;
	private ChatFileView others_file_layout;
	private ChatWebGifImageView webGifImageView;
	private ChatLocationView others_location_layout;
	private ChatGiftView others_gift_layout;
	private ChatVideoView chatVideoView;
	private ChatBigVideoView chatBigVideoView;
	private Friend others;
	/**
	 * Background of the balloon as inflated, kept so initMessage can put it back after the kinds
	 * that make the balloon transparent.
	 */
	private Drawable balloonBackground;

	public OthersChatItemView(Context context) {
		super(context);
		// Set here, before onFinishInflate runs, because the options dialog is built from this
		// context there.
		this.context = context;
	}

	public OthersChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public OthersChatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void onFinishInflate() {

		others_chat_balloon = findViewById(R.id.others_chat_balloon);
		// Captured once, before any message can replace it with a transparent colour.
		balloonBackground = others_chat_balloon.getBackground();
		others_text = (EmoticonsTextView) findViewById(R.id.others_text);
		othersName = (TextView) findViewById(R.id.othersName);
		others_headImageView = (WebImageView) findViewById(R.id.others_headImageView);
		others_image_layout = (ChatWebImageView) findViewById(R.id.others_image_layout);
		others_voice_layout = (ChatVoiceViewOther) findViewById(R.id.others_voice_layout);
		others_file_layout = (ChatFileView) findViewById(R.id.others_file_layout);
		others_location_layout = (ChatLocationView) findViewById(R.id.others_location_layout);
		others_gift_layout = (ChatGiftView) findViewById(R.id.others_gift_layout);

		webGifImageView = (ChatWebGifImageView) findViewById(R.id.layout_chat_face);
		chatFaceShareView = (ChatFaceShareView) findViewById(R.id.layout_face_share);
		chatVideoView = (ChatVideoView) findViewById(R.id.layout_chat_video);
		chatBigVideoView = (ChatBigVideoView) findViewById(R.id.layout_chat_big_video);
		// A long press on the balloon reaches this view for every message kind; some kinds below
		// also attach this view to their inner content view.
		others_chat_balloon.setOnLongClickListener(this);

		optionsdialog = new OptionsDialog(context);
		optionsdialog.setOperationListener(this);
		super.onFinishInflate();
	}

	/**
	 * Hides every content view but leaves the avatar, name and balloon alone; each branch of
	 * initMessage calls it before showing its own view, so only one content view is visible at a
	 * time.
	 */
	private void hideAll() {
		others_text.setVisibility(GONE);
		others_image_layout.setVisibility(GONE);
		others_voice_layout.setVisibility(GONE);
		others_file_layout.setVisibility(GONE);
		others_location_layout.setVisibility(GONE);
		others_gift_layout.setVisibility(GONE);
		webGifImageView.setVisibility(GONE);

		chatFaceShareView.setVisibility(GONE);
		chatVideoView.setVisibility(GONE);
		chatBigVideoView.setVisibility(GONE);
	}

	/**
	 * others must be non-null, since its icon, name and id are read here and in onClick; message
	 * and position are kept in fields for later use.
	 */
	public void initMessage(Message message, User self, Friend others, int position) {
		this.message = message;
		this.others = others;
		this.position = position;

		// Resets state left by the previous message: without it a text message shown after a gift
		// message would keep the transparent balloon, and a balloon tap would still go to an
		// earlier image or file view.
		others_chat_balloon.setOnClickListener(null);
		others_chat_balloon.setBackgroundDrawable(balloonBackground);
		others_headImageView.load(Constant.BuildIconUrl.getIconUrl(others.getWebIcon()), others.getDefaultIconRID());
		othersName.setText(others.getName());
		others_headImageView.setOnClickListener(this);

		// The type string picks the content view; any value not listed, including a null type,
		// falls through to the plain-text branch at the end, because "1".equals(null) is false.
		if ("1".equals(message.msgType)) {
			hideAll();
			others_image_layout.setVisibility(VISIBLE);
			others_image_layout.load(message);
			// For kinds 1, 2, 3 and 7 the content view itself becomes the click listener of the
			// whole balloon, so a tap anywhere on the balloon reaches it.
			others_chat_balloon.setOnClickListener(others_image_layout);
		} else if ("2".equals(message.msgType)) {
			hideAll();
			others_voice_layout.setVisibility(VISIBLE);
			others_voice_layout.initView(message);
			others_chat_balloon.setOnClickListener(others_voice_layout);
		} else if ("3".equals(message.msgType)) {
			hideAll();
			others_file_layout.setVisibility(VISIBLE);
			others_file_layout.initView(message);
			others_chat_balloon.setOnClickListener(others_file_layout);
		} else if ("4".equals(message.msgType)) {
			hideAll();
			// Kinds 4, 5 and 10 clear the balloon background; the restore at the top of
			// initMessage undoes this for the next message.
			others_chat_balloon.setBackgroundResource(android.R.color.transparent);
			others_location_layout.setVisibility(VISIBLE);
			others_location_layout.initView(message);
			// The location view listens for its own taps instead of the balloon's, and long
			// presses on it come back to this view.
			others_location_layout.setOnClickListener(others_location_layout);
			others_location_layout.setOnLongClickListener(this);
		} else if ("5".equals(message.msgType)) {
			hideAll();
			others_chat_balloon.setBackgroundResource(android.R.color.transparent);
			others_gift_layout.setVisibility(VISIBLE);
			others_gift_layout.initView(message);
		} else if ("6".equals(message.msgType)) {
			hideAll();
			webGifImageView.setVisibility(VISIBLE);
			webGifImageView.load(message);
			webGifImageView.setOnLongClickListener(this);
		} else if ("7".equals(message.getMsgType())) {
			hideAll();
			chatFaceShareView.setVisibility(VISIBLE);
			chatFaceShareView.initView(message);
			others_chat_balloon.setOnClickListener(chatFaceShareView);
		} else if ("8".equals(message.getMsgType())) {
			hideAll();
			chatVideoView.setVisibility(VISIBLE);
			chatVideoView.initMessage(message);
			chatVideoView.setOnLongClickListener(this);
		} else if ("9".equals(message.getMsgType())) {
			hideAll();
			chatBigVideoView.setVisibility(VISIBLE);
			chatBigVideoView.initMessage(message);
			chatBigVideoView.setOnLongClickListener(this);
		} else if ("10".equals(message.msgType)) {
			hideAll();
			others_chat_balloon.setBackgroundResource(android.R.color.transparent);
			others_gift_layout.setVisibility(VISIBLE);
			others_gift_layout.initView(message);
		} else {
			hideAll();
			others_text.setVisibility(VISIBLE);
			// Text branch: the content goes through the emoticon text view at face size 30, and
			// long presses on the text also reach this view.
			others_text.setFaceSize(30);
			others_text.setText(message.content);
			others_text.setOnLongClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the avatar is handled here; its listener is set in initMessage after others is
		// assigned, so others is set before a tap can arrive.
		switch (v.getId()) {
		case R.id.others_headImageView:
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.putExtra("friendId", others.getId());
			context.startActivity(intent);
			break;
		}
	}

}
