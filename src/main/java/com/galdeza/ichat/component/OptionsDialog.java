/*
 * Dialog offering copy, delete, forward, save face and save video actions for a message. Each of
 * these five buttons calls the one OnOperationListener with the clicked View, so the listener
 * tells the actions apart by view id. Callers can hide or show single options by id and keep an
 * object on the title view through setTag and getTag. show() vibrates the device briefly before
 * opening.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;

public class OptionsDialog extends Dialog implements View.OnClickListener {

	Context context;
	OnOperationListener operationListener;

	public OptionsDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.custom_options_dialog);
		findViewById(R.id.copy).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.forward).setOnClickListener(this);
		findViewById(R.id.save_face).setOnClickListener(this);
		findViewById(R.id.save_video).setOnClickListener(this);
		this.context = context;
		// A tap outside the dialog closes it.
		setCanceledOnTouchOutside(true);
	}

	public void setOperationListener(OnOperationListener operationListener) {
		this.operationListener = operationListener;
	}

	/**
	 * Overload taking a view id; it only changes that option's visibility and does not dismiss the
	 * dialog.
	 */
	public void hide(int id) {
		findViewById(id).setVisibility(View.GONE);
	}

	public void show(int id) {
		findViewById(id).setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	/**
	 * Stores the object on the title view, so it is kept until replaced and the next user of the
	 * dialog can read it.
	 */
	public void setTag(Object tag) {
		findViewById(R.id.title).setTag(tag);
	}

	public Object getTag() {
		return findViewById(R.id.title).getTag();
	}

	@Override
	public void show() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 15 ms before the dialog opens.
		vibrator.vibrate(15);
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Needs setOperationListener to have been called before any option is tapped.
		operationListener.onItemClick(v);
	}

	public static interface OnOperationListener {
		public void onItemClick(View v);
	}
}
