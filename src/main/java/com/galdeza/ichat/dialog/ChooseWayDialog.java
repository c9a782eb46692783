/*
 * A dialog built in code with a title row, three option buttons and a cancel button. The title row
 * and the options stay hidden until setTitle and setData are called. All options share one click
 * handler that turns the clicked button into its index.
 */
package com.galdeza.ichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.component.DialogLayout;

/**
 * 至多三个选项的选择框（如 "相册"、"拍照"）：setData 给出选项文字（null 的不显示），点第 i 个回调
 * ChooseBack.wayback(i)，由调用方决定何时关闭；"取消" 只关闭。
 */
public class ChooseWayDialog extends Dialog implements View.OnClickListener {

	private final TextView titleView;
	/**
	 * Each button's array index is the position passed to wayback.
	 */
	private final Button[] options = new Button[3];
	private ChooseBack chooseBack;

	public ChooseWayDialog(Context context) {
		super(context);
		LinearLayout panel = DialogLayout.panel(context);
		titleView = DialogLayout.title(context);
		titleView.setVisibility(View.GONE);
		panel.addView(titleView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The three option buttons share this params object; the cancel button gets a copy of it.
		lp.topMargin = DialogLayout.dp(context, 8);
		for (int i = 0; i < options.length; i++) {
			options[i] = DialogLayout.button(context, "", true);
			options[i].setOnClickListener(this);
			options[i].setVisibility(View.GONE);
			panel.addView(options[i], lp);
		}
		Button cancel = DialogLayout.button(context, "取消", false);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		panel.addView(cancel, new LinearLayout.LayoutParams(lp));
		DialogLayout.install(this, panel);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		// A null or empty title hides the title row.
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Same as setTitle, under a lower-case name.
	 */
	public void settitle(String title) {
		setTitle(title);
	}

	public void setData(String first, String second, String third) {
		String[] texts = { first, second, third };
		for (int i = 0; i < options.length; i++) {
			options[i].setText(texts[i]);
			// Only null hides a button; "" still shows an empty button.
			options[i].setVisibility(texts[i] == null ? View.GONE : View.VISIBLE);
		}
	}

	public void setWayBack(ChooseBack chooseBack) {
		this.chooseBack = chooseBack;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < options.length; i++) {
			// Without a ChooseBack, clicks do nothing; the dialog stays open either way.
			if (v == options[i] && chooseBack != null) {
				chooseBack.wayback(i);
			}
		}
	}

	public interface ChooseBack {
		void wayback(int position);
	}
}
