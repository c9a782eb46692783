/*
 * Bottom action sheet dialog whose body is supplied by the caller, with optional titles and a
 * cancel button. The sheet slides in on show and slides out on every dismiss path: the cancel
 * button, the back or menu key, or a tap above the sheet. The window closes only when the
 * slide-out ends. Because setContentView is overridden to fill the inner content area, the
 * constructor calls the superclass version to install the whole sheet.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;

public class ShareActionSheetDialog extends Dialog {

	private Context _context;
	private TextView titleTextView;
	private TextView secondTitleTextView;
	private LinearLayout operateContentView;
	private View.OnClickListener cellOnClickListener;
	private View dialogContentView;
	private View actionContentView;
	private LayoutInflater layoutInflater;
	private Animation mAnimation;

	/**
	 * Callers go through create, which also sets the window's animation style.
	 */
	protected ShareActionSheetDialog(Context context) {
		super(context, R.style.MenuDialogStyle);
		_context = context;
		layoutInflater = LayoutInflater.from(_context);
		dialogContentView = layoutInflater.inflate(
				R.layout.share_action_sheet_view, null);
		actionContentView = dialogContentView
				.findViewById(R.id.action_sheet_actionView);
		operateContentView = (LinearLayout) dialogContentView
				.findViewById(R.id.action_sheet_contentView);
		titleTextView = (TextView) dialogContentView
				.findViewById(R.id.action_sheet_title);
		secondTitleTextView = (TextView) dialogContentView
				.findViewById(R.id.action_sheet_secondary_title);
		dialogContentView.findViewById(R.id.action_sheet_cancel_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// This must call super, because this class's setContentView only replaces the children of
		// the inner content area.
		super.setContentView(dialogContentView);
	}

	public static ShareActionSheetDialog create(Context context) {
		ShareActionSheetDialog actionSheet = new ShareActionSheetDialog(context);
		actionSheet.getWindow().setWindowAnimations(R.style.MenuDialogAnimation);
		return actionSheet;
	}

	public void setOnCellClickListener(View.OnClickListener listener) {
		this.cellOnClickListener = listener;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Setting a title also makes its view visible.
		titleTextView.setText(title);
		titleTextView.setVisibility(View.VISIBLE);
	}
	
	public void setSecondaryTitle(CharSequence title) {
		secondTitleTextView.setText(title);
		secondTitleTextView.setVisibility(View.VISIBLE);
	}
	
	public void addButton(CharSequence text,int layoutId,int viewId){
	}

	@Override
	public void dismiss() {
		// Dismiss is deferred: the slide-out runs on the sheet view, and Dialog.dismiss runs only
		// in onAnimationEnd, so the dialog stays showing during the animation.
		mAnimation = AnimationUtils.loadAnimation(_context,
				R.anim.slide_out_to_bottom);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ShareActionSheetDialog.super.dismiss();
			}
		});
		actionContentView.startAnimation(mAnimation);
	}

	@Override
	public void setContentView(View childView) {
		// Anything added earlier is removed, so only the latest view is shown.
		operateContentView.removeAllViews();
		operateContentView.addView(childView);
	}

	// 点击返回键 取消popView
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both keys are consumed and never reach the superclass; if the sheet is showing, they
		// start the animated dismiss.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowing())
				dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] location = new int[2];
		actionContentView.getLocationInWindow(location);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Releasing more than 10 px above the sheet's top dismisses it: with the top at 800, a
			// release at y 780 closes the sheet and one at 795 does not.
			if (event.getY() < location[1] - 10) {
				if (isShowing())
					dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void show() {
		// The window is shown first and then the slide-in starts on the sheet view.
		super.show();
		mAnimation = AnimationUtils.loadAnimation(_context,
				R.anim.slide_in_from_bottom);
		actionContentView.startAnimation(mAnimation);
	}
	
	public void hideCancelButton() {
		// Hiding the button removes it from the layout; the back key, the menu key and taps above
		// the sheet still dismiss.
		dialogContentView.findViewById(R.id.action_sheet_cancel_button).setVisibility(View.GONE);
	}
}
