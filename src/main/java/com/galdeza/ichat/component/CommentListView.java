/*
 * Vertical list of comment rows built as plain TextViews, so it can sit inside another list's item
 * without nested scrolling. setCommentList rebuilds every row and appendComment adds one row at
 * the end. Both pass through format, which turns a comment into a coloured "name reply target:
 * text" line. A click on a row reports the row's own comment to the listener.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.bean.Comment;

import java.util.List;

/**
 * 动态下的评论列表（放在列表项里，所以是竖排的 LinearLayout 而非 ListView）。每条一行：
 * "名字 回复 对方: 内容"。评论的 content 是 JSON（name、replyName、content），不是 JSON 时原样显示。
 * 点一条回调 OnCommentItemClickListener。
 */
public class CommentListView extends LinearLayout {

	private static final int NAME_COLOR = Color.parseColor("#576B95");

	private OnCommentItemClickListener onItemClickListener;

	public CommentListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnItemClickListener(OnCommentItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** 换成 comments 的全部评论；null 或空时不显示。 */
	public void setCommentList(List<Comment> comments) {
		removeAllViews();
		if (comments != null) {
			for (Comment comment : comments) {
				addView(createRow(comment));
			}
		}
		// The whole view is hidden when there are no rows, so an item with no comments takes up no
		// space.
		setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
	}

	/** 在末尾加一条评论。 */
	public void appendComment(Comment comment) {
		addView(createRow(comment));
		// Always shown afterwards, since it now holds at least one row.
		setVisibility(VISIBLE);
	}

	private View createRow(final Comment comment) {
		TextView row = new TextView(getContext());
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		row.setTextColor(Color.parseColor("#333333"));
		int pad = (int) (3 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setText(format(comment));
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// Each row's handler captures its own Comment, so the listener receives the
					// clicked comment and not one looked up by position.
					onItemClickListener.onCommentClick(CommentListView.this, comment);
				}
			}
		});
		return row;
	}

	static CharSequence format(Comment comment) {
		// The account is the default name; a "name" field in JSON content replaces it. When the
		// JSON has no "content" field, text ends up null and is shown as empty. For
		// {"name":"A","replyName":"B","content":"hi"} the row reads "A 回复 B: hi" with A and B in
		// the name colour.
		String name = comment.account;
		String replyName = null;
		String text = comment.content;
		try {
			JSONObject json = JSON.parseObject(comment.content);
			if (json != null) {
				if (json.getString("name") != null) {
					name = json.getString("name");
				}
				replyName = json.getString("replyName");
				text = json.getString("content");
			}
		} catch (Exception e) {
			// 不是 JSON：整段作为内容
		}
		SpannableStringBuilder sb = new SpannableStringBuilder();
		appendColored(sb, name == null ? "" : name);
		if (replyName != null && replyName.length() > 0) {
			sb.append(" 回复 ");
			appendColored(sb, replyName);
		}
		sb.append(": ").append(text == null ? "" : text);
		return sb;
	}

	private static void appendColored(SpannableStringBuilder sb, String text) {
		int start = sb.length();
		sb.append(text);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text appended right after
		// the name.
		sb.setSpan(new ForegroundColorSpan(NAME_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public interface OnCommentItemClickListener {
		void onCommentClick(CommentListView parent, Comment comment);
	}
}
