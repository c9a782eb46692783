/*
 * Base fragment that keeps each instance registered as a CIM message listener for its lifetime and
 * offers progress dialog and custom toast helpers. onCreate registers it with CIMConnectorManager,
 * and onDestroy removes it, dismisses any open dialog and clears apiParams. The listener callbacks
 * are empty, so subclasses override only the events they need.
 */
package com.galdeza.ichat.ui.base;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnCIMMessageListener;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomProgressDialog;

import java.util.HashMap;

public abstract class ChatBaseFragment extends Fragment implements OnCIMMessageListener {
	
	private CustomProgressDialog progressDialog;
	
	/**
	 * Shared request-parameter map for subclasses; it is emptied in onDestroy, so nothing stored
	 * here outlives the fragment.
	 */
	public HashMap<String, Object> apiParams = new HashMap<String,Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CIMConnectorManager.registerMessageListener(this,getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		CIMConnectorManager.removeMessageListener(this);
		hideProgressDialog();
		apiParams.clear();
	}
	
	/**
	 * Delegates to the fragment's root view, which is null before onCreateView returns one and
	 * after the view is destroyed, so call this only while the view exists.
	 */
	public View findViewById(int id) {
		return getView().findViewById(id);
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
	
	/**
	 * Each call builds a new dialog and overwrites the field, so hideProgressDialog can only
	 * dismiss the most recent one.
	 */
	public void showProgressDialog(String content,boolean cancancelable){
		progressDialog = new CustomProgressDialog(getActivity());
		progressDialog.setMessage(content);
		progressDialog.setCancelable(cancancelable);
		progressDialog.show();
	}
	
	public void showProgressDialog(String content){
		showProgressDialog(content, false);
	}
	
	public void hideProgressDialog(){
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * Inflates a fresh toast_view layout on every call and writes the hint into its toaskMessage
	 * view before showing it for the long duration.
	 */
	public void showToask(String hint){
		View toaskView = LayoutInflater.from(getActivity()).inflate(R.layout.toast_view, null);
		Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		toast.setView(toaskView);
		TextView toaskMessage = (TextView) toaskView.findViewById(R.id.toaskMessage);
		toaskMessage.setText(hint);
		toast.show();
	}

}
