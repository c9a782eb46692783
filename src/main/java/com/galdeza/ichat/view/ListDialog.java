/*
 * A Dialog whose content is a DialogLayout panel holding the caller's list view at full width. An
 * optional confirm button goes underneath, and DialogLayout.install attaches the panel to the
 * dialog.
 */
package com.galdeza.ichat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galdeza.ichat.component.DialogLayout;

/**
 * 显示一个列表的对话框（选性别、职业等）。给出 onConfirm 时列表下多一个 "确定" 按钮（多选后确认）。
 */
public class ListDialog extends Dialog {

	public ListDialog(Context context, View listView) {
		this(context, listView, null);
	}

	public ListDialog(Context context, View listView, View.OnClickListener onConfirm) {
		super(context);
		LinearLayout panel = DialogLayout.panel(context);
		panel.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (onConfirm != null) {
			Button confirm = DialogLayout.button(context, "确定", true);
			// The caller's listener is set unchanged, so closing the dialog after confirming is up
			// to that listener.
			confirm.setOnClickListener(onConfirm);
			panel.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		DialogLayout.install(this, panel);
	}
}
