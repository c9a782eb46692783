/*
 * Base for dialogs that share a progress spinner, a custom-layout toast, the creating context and
 * a mutable apiParams map that subclasses fill. The constructor inflates the toast view once, and
 * showToask rewrites its text each time, so one Toast instance is reused for every message. The
 * progress dialog is built on first use.
 */
package com.galdeza.ichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.component.CustomProgressDialog;

import java.util.HashMap;

public abstract class BaseDialog extends Dialog {
	public Context context;
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	// 进度框
	private CustomProgressDialog progressDialog;
	// ToastView
	private View toaskView;
	// Toast
	private Toast toast;
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		toaskView = LayoutInflater.from(context).inflate(R.layout.toast_view,
				null);
		toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		toast.setView(toaskView);
	}

	public void showProgressDialog(String content, boolean cancancelable) {
		// Created on the first call and reused afterwards; hideProgressDialog does nothing until
		// this has run once.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
		}
		progressDialog.setMessage(content);
		progressDialog.setCancelable(cancancelable);
		progressDialog.show();
	}

	public void showToask(String hint) {
		((TextView) toaskView.findViewById(R.id.toaskMessage)).setText(hint);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
