/*
 * Shows a packet message and handles taps on it. initView stores the message's leave text and
 * packageId. A tap first looks up the packet's locally stored status: for three status codes it
 * shows the open dialog or the detail screen without a network call. For any other status it
 * requests the status, shows a progress dialog on the host GroupChatActivity and schedules a retry
 * check. onSuccess acts only while that progress dialog is still showing, and the context must be
 * a GroupChatActivity for the casts to hold.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.JcoinPackageInfo;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.JcoinPackageInfoDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;
import com.galdeza.ichat.ui.more.newwallet.redpacket.OpenPacketDialog;
import com.galdeza.ichat.ui.more.newwallet.redpacket.PacketDetailActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGpageView extends LinearLayout implements View.OnClickListener, HttpAPIResponser {

	private Context context;
	private TextView tvContent;
	private OpenPacketDialog dialog;
	private String packageId;
	private HttpAPIRequester mRequester = HttpAPIRequester.getInstance();
	/**
	 * Returned by getRequestParams; filled in onClick before the request, and the retry reuses it
	 * unchanged.
	 */
	private Map<String,Object> apiParams = new HashMap<String,Object>();
	private BaseMessage message;
	private JcoinPackageInfo jpi;

	public ChatGpageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChatGpageView(Context context) {
		super(context);
		this.context = context;
	}

	public ChatGpageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void initView(BaseMessage message) {
		this.message = message;
		tvContent = (TextView) findViewById(R.id.tv_gpage_content);
		JSONObject json = JSONObject.parseObject(message.getContent());
		if (json.containsKey("leaveMsg")) { // if priseinfo has leavemsg
			String leaveMsg = json.getString("leaveMsg");
			if (StringUtils.isNotEmpty(leaveMsg)) {
				tvContent.setText(leaveMsg);
			}
		}
		// Reset so that a view bound to a message without packageId does not keep the previous
		// packet's id.
		packageId = null;
		if(json.containsKey("packageId")){
			packageId = json.getString("packageId");
		}
		dialog = new OpenPacketDialog(context);
	}

	@Override
	public void onClick(View v) {
		// Nothing happens without a packageId, or when no local record exists for it.
		if(!StringUtils.isEmpty(packageId)){
			
			((GroupChatActivity)context).setPackageId(packageId);//setPackageId
			
			jpi = JcoinPackageInfoDBManager.getInstance().getInfoByPackageId(packageId);
			if(jpi != null){
				String dbPagSta = jpi.getPackStatus();
				if("1040".equals(dbPagSta)){//已拆红包,不再请求服务器
					this.dialog.setPackageStatus("1040", packageId);
					this.dialog.show();
				}else if("1041".equals(dbPagSta)){//已抢过当前红包,不再请求服务器
					this.dialog.setPackageStatus("1041", packageId);
					this.dialog.show();
				}else if("1042".equals(dbPagSta)){//当前红包已抢完,不再请求服务器
					Intent intent = new Intent(context, PacketDetailActivity.class);
					intent.putExtra("packageId", packageId);
					context.startActivity(intent);
				}else{
					// Reached only when the stored status matches none of the three codes; the
					// msgId sent comes from the stored record.
					apiParams.clear();
					apiParams.put("packageId", this.packageId);
					apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
					apiParams.put("msgId", jpi.getMsgId());
					mRequester.execute(URLConstant.JCOINPACKAGEROBSTATUS, this);
					((GroupChatActivity)context).showProgressDialog("正在加载...");
					requesteAgain();
				}
			}
		}
	}
	
	private void requesteAgain(){
		// Timeline: at 10 s, if the progress dialog still shows, the request is sent again and the
		// check is rescheduled. At 20 s, if it still shows, the dialog is hidden and a failure
		// toast appears. If a reply closes the dialog earlier, each check does nothing. The first
		// flag belongs to this Runnable, so each tap gets its own pair of checks.
		tvContent.postDelayed(new Runnable() {
			boolean first=true;
			
			@Override
			public void run() {
				boolean isShow = ((GroupChatActivity)context).dialogIsShowing();
				if(isShow&&first){
					mRequester.execute(URLConstant.JCOINPACKAGEROBSTATUS, ChatGpageView.this);
					tvContent.postDelayed(this, 10000);
					first = false;
				}else if(isShow){
					((GroupChatActivity)context).hideProgressDialog();
					((GroupChatActivity)context).showToask("网络请求失败");
				}
			}
		}, 10000);
	}

	@Override
	public void onRequest(String url) {
		
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		if (URLConstant.JCOINPACKAGEROBSTATUS.equals(url)) {
			// A reply that arrives after the progress dialog has closed, for example after the 20
			// s failure, is ignored.
			if (!((GroupChatActivity)context).dialogIsShowing()) {
				return;
			}
			((GroupChatActivity)context).hideProgressDialog();
			// Only this code is written back to the local table, so later taps on this packet skip
			// the network.
			if ("1042".equals(code)) { //已抢完
				try {
					JcoinPackageInfoDBManager.getInstance().updatePackageStatus("1042", packageId);
				} catch (Exception e) {
					F.e("存入礼包状态至表出错");
				}
				Intent intent = new Intent(context, PacketDetailActivity.class);
				intent.putExtra("packageId", packageId);
				context.startActivity(intent);
			} else {
				// Every other code is passed to the dialog, which shows it for this packet.
				dialog.setPackageStatus(code, packageId);
				dialog.show();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

}
