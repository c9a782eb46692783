/*
 * Base screen that, in onCreate, installs the global exception listener, registers itself as a CIM
 * message listener and adds its weak reference to GaldezaApplication.aliveActivitys; onDestroy
 * undoes both, hides any wait dialog and clears apiParams. The CIM callbacks are empty, so
 * subclasses override only those they need. The wait dialog and toast helpers reuse one dialog
 * field and one Toast with a custom view built in onCreate, so they expect onCreate to have run.
 */
package com.galdeza.ichat.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.GlobalExceptionListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 普通界面的基类（聊天界面用 ChatBase）：收听 CIM 连接事件，登记在 GaldezaApplication.aliveActivitys，
 * 提供请求参数 apiParams、提示、等待框等。
 */
public abstract class CommonBaseActivity extends FragmentActivity implements OnCIMMessageListener {

	private CustomProgressDialog progressDialog;

	private Toast toast;

	private View toaskView;

	public HashMap<String, Object> apiParams = new HashMap<String, Object>();

	public Intent intent = new Intent();

	public WeakReference<Activity> wrActivity;

	public CommonBaseActivity() {
		// Made once so onDestroy removes the same reference object that onCreate added; a new
		// WeakReference would not match.
		this.wrActivity = new WeakReference<Activity>(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalExceptionListener.getInstance().init(this);
		// 注册CIM消息监听器
		CIMConnectorManager.registerMessageListener(this, this);
		GaldezaApplication.aliveActivitys.add(wrActivity);
		// The toast_view layout supplies the toaskMessage text view that showToask fills.
		toaskView = LayoutInflater.from(this).inflate(R.layout.toast_view, null);
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		toast.setView(toaskView);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// 注册CIM消息监听器
		CIMConnectorManager.registerMessageListener(this, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消CIM消息监听器
		CIMConnectorManager.removeMessageListener(this);
		GaldezaApplication.aliveActivitys.remove(wrActivity);
		hideProgressDialog();
		// apiParams is public, so a subclass may have set it to null.
		if (apiParams != null) {
			apiParams.clear();
		}
	}

	/**
	 * findViewById 的简写，按接收的类型转换
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T $(int id) {
		return (T) findViewById(id);
	}

	/**
	 * 用 intent 字段（调用前放进去的 extra 一并带上）打开 cls
	 */
	public void startActivity(Class<?> cls) {
		// A subclass may have nulled the public field.
		if (intent == null) {
			intent = new Intent();
		}
		// The same Intent object is reused across calls, so extras from earlier calls stay on it
		// unless removed.
		intent.setClass(this, cls);
		startActivity(intent);
	}

	public boolean checkApkExist(Context context, String packageName) {
		return AppTools.checkApkExist(context, packageName);
	}

	/**
	 * 显示等待框
	 */
	public void showProgressDialog(String content, boolean cancancelable) {
		// Dismisses any dialog still showing before the field is overwritten, so at most one wait
		// dialog from this screen is visible.
		hideProgressDialog();
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setMessage(content);
		progressDialog.setCancelable(cancancelable);
		progressDialog.show();
	}

	public void showProgressDialog(String content) {
		showProgressDialog(content, false);
	}

	public void showProgressDialog() {
		showProgressDialog("请稍候...", false);
	}

	/**
	 * 隐藏等待框
	 */
	public void hideProgressDialog() {
		// Does nothing if no dialog was ever made or it is already dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 等待框是否显示着
	 */
	public boolean ProgressIsShow() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public void showToask(String hint) {
		TextView message = (TextView) toaskView.findViewById(R.id.toaskMessage);
		// Falls back to a plain system toast when the layout lacks toaskMessage.
		if (message == null) {
			Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
			return;
		}
		message.setText(hint);
		toast.setDuration(Toast.LENGTH_LONG);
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

	/**
	 * 以 OnMessageSendListener 登记的界面：发送结果交给 onSentSucceed / onSentFailed
	 */
	public void onSentSucceedbyr(MsgBody body) {
		// Lets subclasses handle both send paths by overriding only onSentSucceed and
		// onSentFailed.
		onSentSucceed(body);
	}

	public void onSentFailedbyr(Exception e, MsgBody body) {
		onSentFailed(e, body);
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
