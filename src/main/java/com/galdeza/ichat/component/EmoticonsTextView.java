/*
 * Each setText call scans the text for bracketed tags and looks each one up in the shared emoticon
 * id map. Every tag that maps to a drawable is covered by an image span, scaled to a square
 * faceSize dp wide. Text with no matches, or set while the map is null, is shown unchanged. A
 * faceSize change only affects text that is set afterwards.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galdeza.ichat.app.GaldezaApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示带表情的文字：文字中的 "[标记]"（GaldezaApplication.emoticonsIdMap 的键）画成对应的表情图，
 * 大小为 setFaceSize 给出的 dp 数；不认识的标记原样显示。
 */
public class EmoticonsTextView extends TextView {

	/**
	 * Matches '[', then one or more characters that are not brackets, then ']'; in "[[a]" only
	 * "[a]" matches.
	 */
	private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * The default is 20 dp. The fallback below covers setText calls made before this initializer
	 * has run.
	 */
	private int faceSize = 20;

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 表情边长（dp），在 setText 之前设置。 */
	public void setFaceSize(int faceSizeDp) {
		this.faceSize = faceSizeDp;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null || text.length() == 0 || GaldezaApplication.emoticonsIdMap == null) {
			super.setText(text, type);
			return;
		}
		SpannableString spannable = new SpannableString(text);
		// TextView 的构造函数会先用布局里的文字调用 setText，那时 faceSize 尚未赋值（为 0）
		int side = (int) ((faceSize > 0 ? faceSize : 20) * getResources().getDisplayMetrics().density + 0.5f);
		Matcher m = TAG.matcher(text);
		while (m.find()) {
			Integer id = GaldezaApplication.emoticonsIdMap.get(m.group());
			// Tags missing from the map, or mapped to 0, are left as plain text.
			if (id == null || id == 0) {
				continue;
			}
			Drawable drawable = getResources().getDrawable(id);
			if (drawable == null) {
				continue;
			}
			// The image is forced into a side x side square whatever its own size.
			drawable.setBounds(0, 0, side, side);
			// With exclusive edges, text inserted at either end of a tag does not become part of
			// its image span.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Even when no tag matched, the text is passed on as a spannable.
		super.setText(spannable, BufferType.SPANNABLE);
	}
}
