/*
 * Extends the basic chat input bar with voice, emoticon and tool modes, switching among them
 * through one onClick switch that sets the visibility of the edit text, the voice button, the two
 * switch buttons, the send button and the two panels. Opening the emoticon panel closes the tool
 * panel and the other way round, and onFocusChange closes both panels when focus is gained.
 * onTextChanged swaps the tool button for the send button whenever typed text is non-empty. The
 * tool buttons launch activities for result from the hosting Activity, which receives the results.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.ui.chat.ChatImageChooseActivity;
import com.galdeza.ichat.ui.chat.FileChooseActivity;
import com.galdeza.ichat.ui.chat.SelectLocationActivity;
import com.galdeza.ichat.util.InputMethodUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class CustomInputPanelView extends SimpleInputPanelView implements EmoticoPanelView.OnEmoticoSelectedListener, View.OnFocusChangeListener {

	private Button   voiceBtn;
	private ImageButton keyboardSwitchBtn; // 键盘
	private ImageButton voiceSwitchBtn;    // 语音
	private ImageButton emotionBtn;        // 表情
	private ImageButton aioToolBtn;        // 聊天工具

	private ImageView cameraBtn; // 拍照
	private ImageView photoBtn;  // 图片
	private ImageView fileBtn;   // 文件
	private ImageView locationBtn; //位置
	private ImageView giftBtn; //礼物
	
	private LinearLayout aioToolPanl;
	
	private String friendId;

	/**
	 * The click handlers cast _context to Activity to start activities for result, so this view
	 * must sit inside an Activity.
	 */
	public CustomInputPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context = context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Skips the view lookups in the layout editor preview, where the listeners are not needed.
		if (isInEditMode())
			return;
		
		voiceBtn = (Button) this.findViewById(R.id.voiceButton);
        
		emotionBtn = (ImageButton) this.findViewById(R.id.chat_emotion);
		emotionBtn.setOnClickListener(this);
		
		aioToolBtn = (ImageButton) this.findViewById(R.id.chat_aio_tool);
		aioToolBtn.setOnClickListener(this);

		cameraBtn = (ImageView) this.findViewById(R.id.tool_camera);
		cameraBtn.setOnClickListener(this);
		
		photoBtn = (ImageView) this.findViewById(R.id.tool_photo);
		photoBtn.setOnClickListener(this);

		fileBtn = (ImageView) this.findViewById(R.id.tool_file);
		fileBtn.setOnClickListener(this);

		locationBtn = (ImageView) this.findViewById(R.id.tool_location);
		locationBtn.setOnClickListener(this);

		giftBtn = (ImageView) this.findViewById(R.id.tool_gift);
		giftBtn.setOnClickListener(this);

		voiceSwitchBtn = (ImageButton) this.findViewById(R.id.voiceSwitchButton);
		voiceSwitchBtn.setOnClickListener(this);
		
		keyboardSwitchBtn = (ImageButton) this.findViewById(R.id.keyboardSwitchButton);
		keyboardSwitchBtn.setOnClickListener(this);

		// The tool panel gets no listener of its own; onClick shows and hides it.
		aioToolPanl = (LinearLayout) this.findViewById(R.id.panelAioTool);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.voiceSwitchButton:
			voiceSwitch();
			break;
		case R.id.keyboardSwitchButton:
			// Returns to text mode; the send button replaces the tool button only when there is
			// already text, and otherwise the tool button keeps its current state.
			messageEditText.setVisibility(View.VISIBLE);
			keyboardSwitchBtn.setVisibility(View.GONE);
			voiceBtn.setVisibility(View.GONE);
			voiceSwitchBtn.setVisibility(View.VISIBLE);
			messageEditText.requestFocus();
			if (StringUtils.isNotEmpty(messageEditText.getText())) {
				sendButton.setVisibility(View.VISIBLE);
				aioToolBtn.setVisibility(View.GONE);
			}
			InputMethodUtil.getInstance().showInputMethod(_context, messageEditText);
			break;
		case R.id.chat_emotion:
			// Toggles the emoticon panel: a second tap closes it and gives focus back to the edit
			// text, while opening it hides the keyboard and the tool panel.
			if (emoticoPanelView.getVisibility() == View.VISIBLE) {
				emoticoPanelView.setVisibility(View.GONE);
				messageEditText.requestFocus();
			} else {
				inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
				messageEditText.clearFocus();
				emoticoPanelView.setVisibility(View.VISIBLE);
				aioToolPanl.setVisibility(View.GONE);
			}
			messageEditText.setVisibility(View.VISIBLE);
			keyboardSwitchBtn.setVisibility(View.GONE);
			voiceBtn.setVisibility(View.GONE);
			// The voice switch reappears only when the trimmed text is empty.
			if (StringUtils.isEmpty(messageEditText.getText().toString().trim())) {
				voiceSwitchBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.sendMessageButton:
			onOperationListener.onSendContent(messageEditText.getText().toString());
			break;
		case R.id.chat_aio_tool:
			// Same toggle as the emoticon case but for the tool panel; unlike that case, the voice
			// switch is shown afterwards whatever the text.
			if (aioToolPanl.getVisibility() == View.VISIBLE) {
				aioToolPanl.setVisibility(View.GONE);
			} else {
				inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
				messageEditText.clearFocus();
				aioToolPanl.setVisibility(View.VISIBLE);
				emoticoPanelView.setVisibility(View.GONE);
			}
			messageEditText.setVisibility(View.VISIBLE);
			keyboardSwitchBtn.setVisibility(View.GONE);
			voiceBtn.setVisibility(View.GONE);
			voiceSwitchBtn.setVisibility(View.VISIBLE);
			if (StringUtils.isNotEmpty(messageEditText.getText())) {
				sendButton.setVisibility(View.VISIBLE);
				aioToolBtn.setVisibility(View.GONE);
			}
			break;
		case R.id.messageEditText:
			emoticoPanelView.setVisibility(View.GONE);
			break;
		// Request codes 1 (image chooser), 2 (camera), 3 (file) and 4 (location) return to the
		// hosting activity, whose onActivityResult must use the same numbers.
		case R.id.tool_camera:
			takePhoto();
			break;
		case R.id.tool_photo:
			((Activity) _context).startActivityForResult(new Intent(_context, ChatImageChooseActivity.class), 1);
			break;
		case R.id.tool_file:
			((Activity) _context).startActivityForResult(new Intent(_context, FileChooseActivity.class), 3);
			break;
		case R.id.tool_location:
			Intent intentLocation = new Intent(_context, SelectLocationActivity.class);
			((Activity)_context).startActivityForResult(intentLocation, 4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Enters voice mode: hides text entry and the send button, shows the voice button, the
	 * keyboard switch and the tool button, closes both panels and hides the keyboard.
	 */
	private void voiceSwitch() {
		messageEditText.setVisibility(View.GONE);
		keyboardSwitchBtn.setVisibility(View.VISIBLE);
		voiceBtn.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		aioToolBtn.setVisibility(View.VISIBLE);
		messageEditText.setVisibility(View.GONE);
		voiceSwitchBtn.setVisibility(View.GONE);
		if (emoticoPanelView.getVisibility() == View.VISIBLE) {
			emoticoPanelView.setVisibility(View.GONE);
		}
		if (aioToolPanl.getVisibility() == View.VISIBLE) {
			aioToolPanl.setVisibility(View.GONE);
		}
		
		messageEditText.clearFocus();
		InputMethodUtil.getInstance().hideInputMethod(_context, messageEditText);
	}
	/**
	 * Closes both panels and the keyboard without changing between text and voice mode.
	 */
	public void hideAllLayout() {
		if (emoticoPanelView.getVisibility() == View.VISIBLE) {
			emoticoPanelView.setVisibility(View.GONE);
		}
		if (aioToolPanl.getVisibility() == View.VISIBLE) {
			aioToolPanl.setVisibility(View.GONE);
		}
		messageEditText.clearFocus();
		InputMethodUtil.getInstance().hideInputMethod(_context, messageEditText);
	}
	private void takePhoto() {
		// Needs mounted external storage; otherwise it only shows a toast and starts no camera.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(_context, "请先插入内存卡", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to this one path in the cache directory, so the same file is
			// reused for every capture.
			String IMAGE_FILE_LOCATION = Constant.CACHE_DIR + "/temp.jpg";
			File tmpFile = new File(IMAGE_FILE_LOCATION);
			if (!tmpFile.exists()) {
				try {
					// A failure here is only logged, and the camera is still launched.
					tmpFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
			intent.putExtra("return-data", true);
			((Activity) _context).startActivityForResult(intent, 2);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			emoticoPanelView.setVisibility(View.GONE);
			aioToolPanl.setVisibility(View.GONE);
		}
	}

	public boolean isMsgEditFouced() {
		return messageEditText.isFocused();
	}
	
	public boolean moreLayoutIsShown() {
		// isShown is true only if the panel and all of its ancestors are visible.
		return emoticoPanelView.isShown() || aioToolPanl.isShown();
	}

	@Override
	public void onTextChanged(CharSequence content, int start, int before, int count) {
		// The swap applies only in text mode; in voice mode the edit text is gone and the send
		// button stays hidden.
		if (messageEditText.getVisibility() == View.VISIBLE) {
			if (StringUtils.isEmpty(content)) {
				aioToolBtn.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
			} else {
				aioToolBtn.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	/** 该聊天为群聊时需要隐藏某些按钮 */
	public void setIsGroupChatMode() {
		// Removing the listener as well as hiding the button means a tap on the gift button is no
		// longer handled.
		findViewById(R.id.rel_gift).setVisibility(View.GONE);
		giftBtn.setVisibility(View.INVISIBLE);
		giftBtn.setOnClickListener(null);
	}
	
}
