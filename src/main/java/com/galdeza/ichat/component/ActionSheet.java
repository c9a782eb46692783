/*
 * A bottom sheet dialog whose panel slides up when shown and slides down before the dialog really
 * closes. create builds it and sets the window animations. Callers then set titles, the cell
 * listener and buttons, or replace the button area with setContentView, and call show. The cancel
 * button, Back, Menu and a tap above the panel all go through the overridden dismiss, so each of
 * these paths plays the slide-out first.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;

public class ActionSheet extends Dialog {

	private View actionContentView, dialogContentView;
	private LinearLayout operateContentView;
	private LayoutInflater layoutInflater;
	private Animation mAnimation;
	private Context _context;
	private View.OnClickListener cellOnClickListener;
	private TextView titleTextView, secondTitleTextView;

	/**
	 * Inflates the whole sheet once and keeps references to the panel, the button container and
	 * both titles. The cancel button is wired to the animated dismiss.
	 */
	protected ActionSheet(Context context) {
		super(context, R.style.MenuDialogStyle);
		_context = context;
		layoutInflater = LayoutInflater.from(_context);
		dialogContentView = layoutInflater.inflate(R.layout.action_sheet_view,
				null);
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
		// Calls the Dialog version directly, because this class's own setContentView only swaps
		// the children of the button container.
		super.setContentView(dialogContentView);
	}

	public static ActionSheet create(Context context) {
		ActionSheet as = new ActionSheet(context);
		as.getWindow().setWindowAnimations(R.style.MenuDialogAnimation);
		return as;
	}

	public void setOnCellClickListener(View.OnClickListener onCellClickListener) {
		cellOnClickListener = onCellClickListener;
	}

	public void setTitle(CharSequence title) {
		titleTextView.setText(title);
		titleTextView.setVisibility(View.VISIBLE);
	}

	public void setSecondaryTitle(CharSequence title) {
		secondTitleTextView.setText(title);
		secondTitleTextView.setVisibility(View.VISIBLE);
	}

	public void addButton(CharSequence text, int layouId, int vid) {
		// Each button gets its own inflated layout, which must hold a Button with id
		// action_sheet_button. That button takes the caller's id, so a shared cell listener can
		// tell the buttons apart by v.getId().
		View view = layoutInflater.inflate(layouId, null);
		Button button = (Button) view.findViewById(R.id.action_sheet_button);
		button.setText(text);
		button.setId(vid);
		operateContentView.addView(view);
		// The listener is read when addButton runs, so setOnCellClickListener must come first.
		// Later calls to it do not reach buttons already added.
		button.setOnClickListener(cellOnClickListener);
	}

	/**
	 * Returns at once. The dialog stays showing until the slide-out ends and onAnimationEnd calls
	 * Dialog.dismiss.
	 */
	public void dismiss() {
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
				ActionSheet.super.dismiss();
			}
		});
		actionContentView.startAnimation(mAnimation);
	}

	/**
	 * Replaces all the buttons, not the dialog's content.
	 */
	public void setContentView(View view) {
		operateContentView.removeAllViews();
		operateContentView.addView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowing()) {
				dismiss();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int location[] = new int[2];
		actionContentView.getLocationInWindow(location);
		// Uses window coordinates, with a 10 pixel margin above the panel. With the panel top at
		// 800, an ACTION_UP at 785 dismisses and one at 795 does not.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getY() < location[1] - 10) {
			if (isShowing()) {
				dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	public void show() {
		super.show();
		mAnimation = AnimationUtils.loadAnimation(_context,
				R.anim.slide_in_from_bottom);
		actionContentView.startAnimation(mAnimation);
	}

	public void hideCancelButton() {
		dialogContentView.findViewById(R.id.action_sheet_cancel_button)
				.setVisibility(View.GONE);
	}

}
