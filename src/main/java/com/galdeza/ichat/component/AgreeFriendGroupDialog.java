/*
 * Builds the dialog in code through DialogLayout: a scrollable radio group with one button per
 * stored friend group, a remark field and two buttons. Radio ids are the list index plus one, and
 * getSelectedFriendGroupId maps them back to the group's keyId. Clicks go to a CustomDialog
 * listener; the dialog dismisses itself only when none is set.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdeza.ichat.bean.FriendGroup;
import com.galdeza.ichat.db.FriendGroupDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 同意好友请求时选择分组并填写备注：列出本地的好友分组（默认选中 "我的好友"，没有时选第一个），
 * 下面是备注输入框。按钮回调 CustomDialog.OnOperationListener，未设监听时只关闭。
 */
public class AgreeFriendGroupDialog extends Dialog implements View.OnClickListener {

	private final TextView titleView;
	private final RadioGroup groupChoices;
	private final EditText remarkText;
	private final Button leftButton;
	private final Button rightButton;
	/**
	 * A snapshot of the groups read when the dialog is built; its order fixes the radio ids.
	 */
	private final List<FriendGroup> groups = new ArrayList<FriendGroup>();
	private CustomDialog.OnOperationListener operationListener;

	public AgreeFriendGroupDialog(Context context) {
		super(context);
		LinearLayout panel = DialogLayout.panel(context);
		titleView = DialogLayout.title(context);
		groupChoices = new RadioGroup(context);
		List<FriendGroup> stored = FriendGroupDBManager.getManager().queryFriendGroupList();
		// A null result from the database is treated as no groups.
		if (stored != null) {
			groups.addAll(stored);
		}
		String defaultId = FriendGroupDBManager.getManager().queryDefaultGroupId();
		for (int i = 0; i < groups.size(); i++) {
			RadioButton choice = new RadioButton(context);
			// Id i + 1 ties the button to groups[i]; -1 stays free as RadioGroup's "nothing
			// checked".
			choice.setId(i + 1);
			choice.setText(groups.get(i).friendGroupName);
			choice.setTextColor(Color.parseColor("#333333"));
			groupChoices.addView(choice);
			if (groups.get(i).keyId != null && groups.get(i).keyId.equals(defaultId)) {
				groupChoices.check(i + 1);
			}
		}
		// When no group matches the default id, the first group is checked; with no groups nothing
		// is checked and the selected id is null.
		if (groupChoices.getCheckedRadioButtonId() == -1 && !groups.isEmpty()) {
			groupChoices.check(1);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(groupChoices);
		remarkText = DialogLayout.edit(context);
		remarkText.setSingleLine(true);
		remarkText.setHint("备注名（选填）");
		leftButton = DialogLayout.button(context, "取消", false);
		rightButton = DialogLayout.button(context, "确定", true);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		panel.addView(titleView);
		panel.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Math.min(DialogLayout.dp(context, 48) * Math.max(groups.size(), 1), DialogLayout.dp(context, 240))));
		panel.addView(remarkText);
		panel.addView(DialogLayout.buttonRow(context, leftButton, rightButton));
		DialogLayout.install(this, panel);
	}

	public void setOperationListener(CustomDialog.OnOperationListener listener) {
		this.operationListener = listener;
	}

	public void setButtonsText(String left, String right) {
		leftButton.setText(left);
		rightButton.setText(right);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	/** 选中分组的 keyId；没有分组时为 null。 */
	public String getSelectedFriendGroupId() {
		int checked = groupChoices.getCheckedRadioButtonId();
		// Guards the -1 "nothing checked" id and any id outside 1..groups.size().
		if (checked < 1 || checked > groups.size()) {
			return null;
		}
		return groups.get(checked - 1).keyId;
	}

	/** 备注（去掉首尾空格）。 */
	public String getRemark() {
		return remarkText.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// With a listener set, the dialog stays open unless the listener dismisses it.
		if (operationListener == null) {
			dismiss();
		} else if (v == leftButton) {
			operationListener.onLeftClick();
		} else {
			operationListener.onRightClick();
		}
	}
}
