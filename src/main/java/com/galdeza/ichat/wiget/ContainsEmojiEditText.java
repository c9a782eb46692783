/*
 * Every constructor appends one InputFilter after the existing ones, so limits set in XML still
 * apply; it drops from inserted text each char that isEmoji flags.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不接受 emoji 的输入框：输入或粘贴的 emoji（补充平面字符、杂项符号和装饰符号）被去掉。
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		super(context);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Stays null while no emoji is seen; returning null keeps the input unchanged,
				// while a builder replaces it, so "a", two surrogate halves, "b" becomes "ab".
				StringBuilder kept = null;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (isEmoji(c)) {
						if (kept == null) {
							kept = new StringBuilder(source.subSequence(start, i));
						}
					} else if (kept != null) {
						kept.append(c);
					}
				}
				return kept;
			}
		};
		setFilters(filters);
	}

	static boolean isEmoji(char c) {
		// Both surrogate halves count, so any character beyond the basic plane goes; 0xFE0F is the
		// emoji variation selector and 0x200D the zero-width joiner.
		return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
	}
}
