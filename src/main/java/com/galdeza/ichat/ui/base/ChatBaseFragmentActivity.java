/*
 * Base fragment activity that receives CIM connection events while it is alive and offers progress
 * dialog and toast helpers. onCreate registers the message listener and initializes
 * GlobalExceptionListener before the framework's own onCreate runs. It then adds a weak reference
 * to itself to the application's alive list. finish drops the listener at once and onRestart adds
 * it back. onDestroy removes both the listener and the alive-list entry and dismisses any open
 * dialog, and subclasses override the empty callbacks they need.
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

/**
 * Base activity that listens for connection events and lists itself in
 * GaldezaApplication.aliveActivitys while it exists.
 */
public abstract class ChatBaseFragmentActivity extends FragmentActivity implements OnCIMMessageListener {

	private CustomProgressDialog progressDialog;
	View toaskView;
	Toast toast;
	/**
	 * Held weakly so the application-wide list does not keep a finished activity in memory; the
	 * same reference object is added and later removed, and WeakReference compares by identity, so
	 * removal finds it.
	 */
	public WeakReference<Activity> wrActivity = new WeakReference<Activity>(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CIMConnectorManager.registerMessageListener(this, this);
		GlobalExceptionListener.getInstance().init(this);
		super.onCreate(savedInstanceState);
		GaldezaApplication.aliveActivitys.add(wrActivity);
		// The toast and its custom view are built once here and reused by showToask, which only
		// swaps the text.
		toaskView = LayoutInflater.from(this).inflate(R.layout.toast_view, null);
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		toast.setView(toaskView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CIMConnectorManager.removeMessageListener(this);
		GaldezaApplication.aliveActivitys.remove(wrActivity);
		hideProgressDialog();
	}

	@Override
	public void finish() {
		super.finish();
		// Unregisters as soon as finishing starts, so no more CIM callbacks reach an activity on
		// its way out; onDestroy removes it again.
		CIMConnectorManager.removeMessageListener(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Registers again when the activity comes back from being stopped, so callbacks resume
		// after the user returns to it.
		CIMConnectorManager.registerMessageListener(this, this);
	}

	@Override
	public void onConnectionSucceed() {

	}

	@Override
	public void onConnectionFailed(Exception exception) {

	}

	@Override
	public void onConnectionClosed() {

	}

	@Override
	public void onReplyReceived(MsgBody msg) {

	}

	@Override
	public void onMessageReceived(MsgBody msg) {

	}

	@Override
	public void onSentSucceed(MsgBody sentbody) {

	}

	@Override
	public void onSentFailed(Exception exception, MsgBody sentbody) {

	}

	@Override
	public void onUncaughtException(Throwable exception) {

	}

	@Override
	public void onNetworkChanged(NetworkInfo info) {

	}

	public void showProgressDialog(String content, boolean cancancelable) {
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setMessage(content);
		progressDialog.show();
	}

	public void showProgressDialog(String content) {
		showProgressDialog(content, false);
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public boolean dialogIsShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public void showToask(String hint) {
		TextView toaskMessage = (TextView) toaskView.findViewById(R.id.toaskMessage);
		toaskMessage.setText(hint);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

}
