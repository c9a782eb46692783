/*
 * Builds an avatar prompt in code: a title, a message, a framed 80 dp "＋" box that serves as the
 * image target, and two buttons. Each of the three clickable views maps to its own
 * OnOperationListener callback; without a listener, any click only dismisses.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 聊天页提示当前用户还没有头像：点中间的头像框（onImageClic）去设置头像，左右按钮回调
 * onLeftClick / onRightClick，未设监听时只关闭。
 */
public class ChatCustomDialog extends Dialog implements View.OnClickListener {

	private final TextView imageView;
	private final Button leftButton;
	private final Button rightButton;
	private OnOperationListener operationListener;

	public ChatCustomDialog(Context context) {
		super(context);
		LinearLayout panel = DialogLayout.panel(context);
		TextView title = DialogLayout.title(context);
		title.setText("设置头像");
		TextView message = DialogLayout.text(context, 15, Color.parseColor("#666666"));
		message.setText("你还没有头像，上传一张头像，好友更容易认出你");
		// A TextView styled as the image box; the frame drawable below gives it a grey fill, a
		// blue border and rounded corners.
		imageView = DialogLayout.text(context, 36, Color.parseColor("#3399FF"));
		imageView.setText("＋");
		imageView.setGravity(Gravity.CENTER);
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.parseColor("#F2F2F2"));
		frame.setStroke(DialogLayout.dp(context, 1), Color.parseColor("#3399FF"));
		frame.setCornerRadius(DialogLayout.dp(context, 6));
		imageView.setBackgroundDrawable(frame);
		imageView.setOnClickListener(this);
		leftButton = DialogLayout.button(context, "以后再说", false);
		rightButton = DialogLayout.button(context, "知道了", true);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		panel.addView(title);
		panel.addView(message);
		int side = DialogLayout.dp(context, 80);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		panel.addView(imageView, lp);
		panel.addView(DialogLayout.buttonRow(context, leftButton, rightButton));
		DialogLayout.install(this, panel);
	}

	/** 宽度按 activity 屏幕宽度的 5/6。 */
	public void setLayoutWh(Activity activity) {
		DialogLayout.setWidth(this, activity);
	}

	public void setOperationListener(OnOperationListener listener) {
		this.operationListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (operationListener == null) {
			dismiss();
		} else if (v == imageView) {
			operationListener.onImageClic();
		} else if (v == leftButton) {
			operationListener.onLeftClick();
		} else {
			operationListener.onRightClick();
		}
	}

	/**
	 * Besides the left and right callbacks, it adds one for a click on the image box.
	 */
	public interface OnOperationListener {
		void onLeftClick();

		void onRightClick();

		void onImageClic();
	}
}
