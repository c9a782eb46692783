/*
 * Base activity that connects each screen to the app's CIM message listener and to the
 * application's list of live activities. It also provides a progress dialog and a toast with a
 * custom layout. onCreate registers the listener and adds a weak reference to this activity to
 * GaldezaApplication.aliveActivitys; onDestroy undoes both and clears apiParams. The CIM and
 * network callbacks do nothing here, so subclasses override only the ones they need.
 */
package com.galdeza.ichat.ui.base;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnCIMMessageListener;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.util.GlobalExceptionListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 封装基础Activity需要的功能
 */

public abstract class BaseFragmentActivity extends FragmentActivity implements
		OnCIMMessageListener {

	private CustomProgressDialog progressDialog;

	private Toast toast;

	private View toaskView;

	public HashMap<String, Object> apiParams;

	/**
	 * Built in the constructor so the application-wide list holds this activity only weakly; the
	 * same reference object is added in onCreate and removed in onDestroy.
	 */
	public WeakReference<Activity> wrActivity;

	public BaseFragmentActivity() {
		this.apiParams = new HashMap<String, Object>();
		this.wrActivity = new WeakReference<Activity>(
				BaseFragmentActivity.this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalExceptionListener.getInstance().init(this);
		super.onCreate(savedInstanceState);
		// 注册CIM消息监听器
		CIMConnectorManager.registerMessageListener(this, this);
		GaldezaApplication.aliveActivitys.add(wrActivity);
		// One view and one Toast are built here and reused by every showToask, so a new message
		// replaces the text of the previous one instead of queuing a new toast.
		toaskView = LayoutInflater.from(BaseFragmentActivity.this).inflate(
				R.layout.toast_view, null);
		toast = Toast.makeText(BaseFragmentActivity.this, "",
				Toast.LENGTH_LONG);
		toast.setView(toaskView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消CIM消息监听器
		CIMConnectorManager.removeMessageListener(this);
		GaldezaApplication.aliveActivitys.remove(wrActivity);
		apiParams.clear();
	}

	@Override
	public void finish() {

		super.finish();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * 显示对话框
	 * 
	 * @param content
	 */
	public void showProgressDialog(String content, boolean cancancelable) {
		// A new dialog is built on each call and only the latest is kept, so hideProgressDialog
		// can reach only that one.
		progressDialog = new CustomProgressDialog(this);

		progressDialog.setMessage(content);
		progressDialog.show();
	}

	/**
	 * 显示对话框
	 * 
	 * @param content
	 */
	public void showProgressDialog(String content) {
		showProgressDialog(content, false);
	}

	/**
	 * 隐藏对话框
	 */
	public void hideProgressDialog() {
		// Does nothing when no dialog has been shown yet or the latest one is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public boolean dialogIsShowing() {
		if (progressDialog != null && progressDialog.isShowing()) {
			return true;
		}
		return false;
	}

	public void showToask(String hint) {
		showToask(hint, Toast.LENGTH_LONG);
	}

	public void showToask(String hint, int timer) {
		// The text goes into the toaskMessage TextView of the inflated layout, because the shared
		// Toast shows that custom view.
		TextView message = (TextView) toaskView.findViewById(R.id.toaskMessage);
		message.setText(hint);
		toast.setDuration(timer);
		toast.show();
	}

	// ===========================Override=====================

	public void onConnectionFailed(Exception e) {

	}

	public void onConnectionClosed() {

	}

	public void onConnectionSucceed() {

	}

	public void onSentSucceed(MsgBody cimMsg) {

	}

	public void onSentFailed(Exception e, MsgBody cimMsg) {

	}

	public void onReplyReceived(MsgBody cimMsg) {

	}

	public void onMessageReceived(MsgBody cimMsg) {

	}

	@Override
	public void onUncaughtException(Throwable thread) {

	}

	@Override
	public void onNetworkChanged(NetworkInfo info) {

	}

}
