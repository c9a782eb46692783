/*
 * Finds the input widgets by id after inflation, or builds a default row and a hidden emoticon
 * panel when the layout has no edit text. One onClick handles the send button, the emoticon button
 * and the edit text. A text watcher keeps the send button enabled only while the trimmed text is
 * not blank. The emoticon panel and the emoticon button are optional, while the edit text and the
 * send button are not.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GaldezaApplication;

/**
 * 文字输入栏：输入框、表情按钮（R.id.chat_emotion）、发送按钮和表情面板。布局里没有给出子视图时
 * 自己搭出这几样。点发送把输入框中的文字交给 OnOperationListener.onSendContent；选中的表情以
 * "[标记]" 文字插入并画成表情图，"DELETE" 退格（光标前是完整标记时整段删除）。
 */
public class SimpleInputPanelView extends LinearLayout implements View.OnClickListener, TextWatcher,
		EmoticoPanelView.OnEmoticoSelectedListener {

	protected Context _context;
	protected EditText messageEditText;
	protected View sendButton;
	protected EmoticoPanelView emoticoPanelView;
	protected InputMethodManager inputMethodManager;
	protected OnOperationListener onOperationListener;

	public SimpleInputPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		setOrientation(VERTICAL);
		// Fetched once here and used by show, hide and the emoticon toggle to move the soft
		// keyboard.
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Only the edit text decides whether defaults are built. A layout that has messageEditText
		// must also have sendMessageButton, which is used below without a null check.
		if (findViewById(R.id.messageEditText) == null) {
			buildDefaultViews();
		}
		messageEditText = (EditText) findViewById(R.id.messageEditText);
		sendButton = findViewById(R.id.sendMessageButton);
		emoticoPanelView = (EmoticoPanelView) findViewById(R.id.emoticoPanelView);
		messageEditText.addTextChangedListener(this);
		messageEditText.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// The panel and the emoticon button may be missing from a custom layout, so they are wired
		// only when found.
		if (emoticoPanelView != null) {
			emoticoPanelView.setOnEmoticoSelectedListener(this);
		}
		View emotion = findViewById(R.id.chat_emotion);
		if (emotion != null) {
			emotion.setOnClickListener(this);
		}
	}

	private void buildDefaultViews() {
		Context context = getContext();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageButton emotion = new ImageButton(context);
		emotion.setId(R.id.chat_emotion);
		emotion.setImageResource(android.R.drawable.ic_menu_gallery);
		row.addView(emotion);
		EditText edit = new EditText(context);
		edit.setId(R.id.messageEditText);
		// Zero width with weight 1 lets the edit text take the width left between the two buttons.
		row.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button send = DialogLayout.button(context, "发送", true);
		send.setId(R.id.sendMessageButton);
		row.addView(send);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		EmoticoPanelView panel = new EmoticoPanelView(context);
		panel.setId(R.id.emoticoPanelView);
		// The panel starts hidden; a click on chat_emotion shows it.
		panel.setVisibility(GONE);
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnOperationListener(OnOperationListener listener) {
		this.onOperationListener = listener;
	}

	/** 显示输入栏并弹出键盘。 */
	public void show() {
		setVisibility(VISIBLE);
		// Focus comes first so the soft keyboard has a view to type into.
		messageEditText.requestFocus();
		inputMethodManager.showSoftInput(messageEditText, 0);
	}

	/** 收起输入栏、表情面板和键盘。 */
	public void hide() {
		hideEmoticoPanel();
		// The keyboard is hidden through the window token before the bar goes GONE.
		inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
		setVisibility(GONE);
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	public void hideEmoticoPanel() {
		if (emoticoPanelView != null) {
			emoticoPanelView.setVisibility(GONE);
		}
	}

	public void setHint(String hint) {
		messageEditText.setHint(hint);
	}

	public void setContent(String content) {
		messageEditText.setText(content == null ? "" : content);
		// The cursor moves to the end, so typing or an emoticon lands after the new content.
		messageEditText.setSelection(messageEditText.getText().length());
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			String content = messageEditText.getText().toString();
			// Blank or whitespace-only text is not sent. The text goes out untrimmed, and this
			// method does not clear the field.
			if (content.trim().length() > 0 && onOperationListener != null) {
				onOperationListener.onSendContent(content);
			}
		} else if (v.getId() == R.id.chat_emotion && emoticoPanelView != null) {
			if (emoticoPanelView.getVisibility() == VISIBLE) {
				emoticoPanelView.setVisibility(GONE);
				// Each press swaps between the panel and the keyboard, so this button never leaves
				// both showing.
				inputMethodManager.showSoftInput(messageEditText, 0);
			} else {
				inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
				emoticoPanelView.setVisibility(VISIBLE);
			}
		} else if (v == messageEditText) {
			hideEmoticoPanel();
		}
	}

	@Override
	public void onEmoticoSelected(String key) {
		Editable text = messageEditText.getText();
		// getSelectionStart can be -1 when there is no cursor; the delete branch skips that case
		// and the insert clamps it to 0.
		int selection = messageEditText.getSelectionStart();
		if ("DELETE".equals(key)) {
			if (selection > 0) {
				int start = selection - 1;
				// With "hi[smile]" and the cursor at 9, the character at 8 is ']',
				// lastIndexOf('[', 8) gives 2, and 2..9 is deleted, leaving "hi". With no '[' only
				// the ']' is removed.
				if (text.charAt(start) == ']') {
					int open = text.toString().lastIndexOf('[', start);
					if (open >= 0) {
						start = open;
					}
				}
				text.delete(start, selection);
			}
			return;
		}
		SpannableString ss = new SpannableString(key);
		Integer id = GaldezaApplication.emoticonsIdMap.get(key);
		// A key with no drawable id, or id 0, is inserted as plain text.
		if (id != null && id != 0) {
			Drawable drawable = getResources().getDrawable(id);
			// 20dp rounded to pixels; at density 1.5 this is 30.5, which truncates to 30.
			int side = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
			drawable.setBounds(0, 0, side, side);
			// The span covers the whole key, so its characters show as one image;
			// EXCLUSIVE_EXCLUSIVE keeps text typed beside it out of the span.
			ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.insert(Math.max(selection, 0), ss);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence content, int start, int before, int count) {
		sendButton.setEnabled(content.toString().trim().length() > 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public interface OnOperationListener {
		void onSendContent(String content);
	}
}
