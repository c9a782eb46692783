/*
 * Screen for sending a jcoin gift package to a group, checking the package count and coin amount
 * as they are typed and then paying through a server order plus a socket request. onResume loads
 * the wallet balance into currentJcoin, each edit runs isNumQualified and enables the send button
 * only when both fields pass, and tapping send calls preOrder. The order reply fills info and
 * opens the password dialog, pwdback hands the password to send2mina, and a key "28" reply stores
 * the message and package record and closes the screen. While the progress dialog stays visible,
 * requesteAgain treats the request as unanswered.
 */
package com.galdeza.ichat.ui.more.newwallet.redpacket;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.JcoinPackageInfo;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.JcoinPackageInfoDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.ChatPwdDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 聚币插件
 */
public class PlugJBeanActivity extends CommonBaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, HttpAPIResponser, ChatPwdDialog.IChatPwdBack, OnMessageSendListener {

	private EditText packetNum;
	private EditText jbeanNum;
	private TextView needSendNum;
	private TextView sendPacket;
	private EditText myWish;
	private TextView notice;

	/**
	 * Id of the EditText that last gained focus, -1 until one does; afterTextChanged validates the
	 * changed text as that field.
	 */
	private int getFocusView = -1;
	/**
	 * Both flags must be true for the send button to be enabled.
	 */
	private boolean isPacketQualified;
	private boolean isJbeanQualified;
	private User mSelf;
	private Group group;
	private String sendId;
	private HttpAPIRequester mRequester = HttpAPIRequester.getInstance();
	private ChatPwdDialog pwdDialog;
	/**
	 * Order returned by the order request; send2mina and onReplyReceived read it, so they need a
	 * successful order first.
	 */
	private JcoinPackageInfo info;
	/**
	 * Kept between sends so the watchdog can resend the same message id.
	 */
	private MsgBody body;
	/**
	 * Wallet balance from the wallet reply; it is 0 until that reply arrives, so any nonzero coin
	 * amount fails the balance check before then.
	 */
	private float currentJcoin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_jbean);
		mSelf = UserDBManager.getManager().getCurrentUser();
		Intent intent = getIntent();
		// A missing or wrong extra makes getKeyId throw; finish() only schedules the close, so
		// initUI still runs afterwards.
		try {
			group = (Group) intent.getSerializableExtra("group");
			sendId = group.getKeyId();
		} catch (Exception e) {
			finish();
		}
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the balance check uses a fresh value.
		getCurrentJcoin();
	}

	private void getCurrentJcoin() {
		// apiParams is the map returned by getRequestParams for every request, so it is cleared
		// before each new set of parameters.
		apiParams.clear();
		apiParams.put("userId", mSelf.getKeyId());
		mRequester.execute(URLConstant.WALLET_WALLET, this);
	}

	private void initUI() {
		LinearLayout headLayout = (LinearLayout) findViewById(R.id.LAYOUT_TOP_HEADER);
		TextView TITLE = (TextView) findViewById(R.id.TITLE_TEXT);

		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		headLayout.setBackgroundResource(R.color.plugjbean_headbg);
		TITLE.setText("聚币礼包");

		notice = (TextView) findViewById(R.id.tv_notice);
		packetNum = (EditText) findViewById(R.id.tv_packetNum);
		TextView groupMember = (TextView) findViewById(R.id.tv_groupMeb);
		jbeanNum = (EditText) findViewById(R.id.tv_jbeanNum);
		needSendNum = (TextView) findViewById(R.id.tv_currentjbean);
		sendPacket = (TextView) findViewById(R.id.tv_sendpacket);
		myWish = (EditText) findViewById(R.id.et_mywish);

		String meberTex = "查询不到该群成员数量";
		try {
			// If the query throws, the fallback text stays.
			List<GroupMember> groupsize = GroupMemberDBManager.getManager().queryMemberList(sendId);
			meberTex = "本群共" + groupsize.size() + "人";
		} catch (Exception e) {

		}
		groupMember.setText(meberTex);

		findViewById(R.id.rl_inputPacketNum).setOnClickListener(this);
		findViewById(R.id.rl_inputJbeanNum).setOnClickListener(this);
		packetNum.addTextChangedListener(this);
		jbeanNum.addTextChangedListener(this);
		packetNum.setOnFocusChangeListener(this);
		jbeanNum.setOnFocusChangeListener(this);
		// Stays disabled until afterTextChanged finds both fields valid.
		sendPacket.setEnabled(false);
		sendPacket.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.TOP_BACK_BUTTON:
				finish();
				break;
			case R.id.rl_inputPacketNum:
				getFocusAndShowinputsoft(packetNum);
				break;
			case R.id.rl_inputJbeanNum:
				getFocusAndShowinputsoft(jbeanNum);
				break;
			case R.id.tv_sendpacket:
				preOrder();
				break;
		}
	}

	private void preOrder() {
		apiParams.clear();
		apiParams.put("userId", mSelf.getKeyId());
		// totalFee is the displayed total (coins times 10), not the raw coin field; splitNum is
		// the package count.
		apiParams.put("totalFee", needSendNum.getText().toString());
		apiParams.put("splitNum", packetNum.getText().toString());
		apiParams.put("sendId", sendId);
		apiParams.put("leaveMsg", myWish.getText().toString());
		mRequester.execute(URLConstant.JCOINPACKAGEORDER, this);
		showProgressDialog("正在加载...");
		// Type 0 makes the watchdog resend this order request if no answer arrives in time.
		requesteAgain(0);
	}

	private void getFocusAndShowinputsoft(EditText et) {
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			getFocusView = v.getId();
		}
	}

	private void showNotice(String text) {
		notice.setVisibility(View.VISIBLE);
		notice.setText(text);
	}

	/**
	 * Returns true only when the text is an integer that passes every rule for the given field; an
	 * empty or non-numeric value returns false and, for the coin field, resets the total to "0".
	 */
	private boolean isNumQualified(String str, int viewId) {
		int redcolor = Color.parseColor("#fb3937");
		int num;
		try {
			num = Integer.valueOf(str);
		} catch (Exception e) {
			if (viewId == R.id.tv_jbeanNum) {
				needSendNum.setText("0");
			}
			return false;
		}
		switch (viewId) {
			case R.id.tv_packetNum:
				// -2 marks an empty coin field so the packages-versus-coins check below is
				// skipped.
				int jbeanValue = -2;
				String jbeanTex = jbeanNum.getText().toString();
				if (StringUtils.isNotEmpty(jbeanTex)) {
					jbeanValue = Integer.valueOf(jbeanTex);
				}

				// Checked in order: zero packages, more packages than coins, then more than 200
				// packages; only the first failing rule sets the notice.
				if (num == 0) {// 礼包不得少于1个
					packetNum.setTextColor(redcolor);
					showNotice("至少需要设置一个礼包");
				} else if (jbeanValue > 0 && num > jbeanValue) {
					jbeanNum.setTextColor(redcolor);
					// 礼包个数>聚币数量
					showNotice("总聚币数不得少于礼包个数");
				} else if (num > 200) {
					packetNum.setTextColor(redcolor);
					showNotice("一次最多发200个礼包");
				} else {
					if (isJbeanQualified) {
						jbeanNum.setTextColor(Color.BLACK);
					}
					packetNum.setTextColor(Color.BLACK);
					notice.setVisibility(View.GONE);
					return true;
				}
				break;
			case R.id.tv_jbeanNum:
				// Displayed total is ten times the entry, e.g. 30 coins shows "300".
				needSendNum.setText(new StringBuilder().append(num * 10).toString());
				// Stays 0 when the package field is empty or not a number, which turns off the
				// packages-versus-coins check.
				int packInt = 0;
				try {
					String packTex = packetNum.getText().toString();
					packInt = Integer.valueOf(packTex);
				} catch (Exception e) {

				}
				// Zero coins turns the field red but shows no notice.
				if (num == 0) {
					jbeanNum.setTextColor(redcolor);
				} else if (num > 0 && num < packInt) {
					jbeanNum.setTextColor(redcolor);
					// 礼包个数>聚币数量
					showNotice("总聚币数不得少于礼包个数");
				} else if (num * 10 > currentJcoin) {
					jbeanNum.setTextColor(redcolor);
					// 当前聚币不足
					showNotice("当前聚币不足");
				} else if (num > 50000) {
					jbeanNum.setTextColor(redcolor);
					showNotice("单礼包总聚币数不能大于50W");
				} else {
					jbeanNum.setTextColor(Color.BLACK);
					notice.setVisibility(View.GONE);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// The shown text is checked as whichever field holds focus; a pass then rechecks the other
		// field, because the rule that coins must not be fewer than packages depends on both. With
		// 5 packages and 3 coins the coin field is red, and changing packages to 3 rechecks coins
		// and clears it.
		boolean numQualified = isNumQualified(text, getFocusView);
		switch (getFocusView) {
			case R.id.tv_packetNum:
				isPacketQualified = numQualified;
				if (isPacketQualified) {
					isJbeanQualified = isNumQualified(jbeanNum.getText().toString(), R.id.tv_jbeanNum);
				}
				break;
			case R.id.tv_jbeanNum:
				isJbeanQualified = numQualified;
				if (isJbeanQualified) {
					isPacketQualified = isNumQualified(packetNum.getText().toString(), R.id.tv_packetNum);
				}
				break;
		}
		// 都达标，发送可点击
		sendPacket.setEnabled(isPacketQualified && isJbeanQualified);
	}

	private void showPwdDialog(String values) {
		// Created once and reused; clearPwd removes digits from an earlier attempt.
		if (pwdDialog == null) {
			pwdDialog = new ChatPwdDialog(this);
			pwdDialog.setWayBack(this);
		}
		pwdDialog.setWay("1", values);
		pwdDialog.clearPwd();
		pwdDialog.show();
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		if (URLConstant.JCOINPACKAGEORDER.equals(url)) {
			// A late answer to a request the watchdog already sent again is dropped.
			if (!ProgressIsShow()) {
				return;
			}
			hideProgressDialog();
			if ("200".equals(code)) {
				if (data != null) {
					// If data is null, info keeps any earlier order.
					info = JSONObject.parseObject(data.toString(), JcoinPackageInfo.class);
				}
				if (info != null && info.getTotalFee() != 0) {
					// The dialog opens only for an order with a nonzero total.
					showPwdDialog(new StringBuilder().append(info.getTotalFee()).toString());
				}
			} else {
				ReturnCodeUtil.showToast(code);
			}
		} else if (URLConstant.WALLET_WALLET.equals(url)) {
			if ("200".equals(code)) {
				if (data != null) {
					JSONObject ob = JSONObject.parseObject(data.toString());
					if (ob.containsKey("jcoin")) {
						String mJcoin = ob.getString("jcoin");
						try {
							// The balance may be fractional, so it is parsed as a float; a bad
							// value sets it to 0.
							currentJcoin = Float.valueOf(mJcoin);
						} catch (Exception e) {
							currentJcoin = 0;
						}
					}
				}
			} else {
				ReturnCodeUtil.showToast(code);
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

	@Override
	public void onRequest(String url) {

	}

	@Override
	public void pwdback(String pwd) {
		send2mina(pwd);
	}

	private void send2mina(String pwd) {
		if (body == null) {
			body = new MsgBody();
		}
		body.setKey(CIMConstant.RequestKey.JCOINPACKAGE_CREATEHANDLER);
		// Each password entry gets a new message id, and the send listener is registered under it.
		body.setMsgid(StringUtils.getUUID());
		body.setSen(mSelf.getKeyId());
		body.setDate(new StringBuilder().append(System.currentTimeMillis()).toString());
		body.put("orderId", info.getKeyId());
		// Only the MD5 hash of the password is sent.
		body.put("payPassword", MD5Util.getMD5(pwd));
		CIMConnectorManager.registerMessageSendListener(this, this, body.getMsgid());
		CIMConnectorManager.getManager(this).basesend(body);
		// Type 1 makes the watchdog resend this socket message if the progress dialog is still
		// showing.
		requesteAgain(1);
		showProgressDialog();
	}

	private void requesteAgain(final int requestType) {
		// Two timed checks 10 seconds apart: at the first, a still-visible progress dialog causes
		// one resend and a reschedule; at the second, a still-visible dialog is hidden and a
		// failure toast shown. A hidden dialog at either check ends the watchdog.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			boolean first = true;

			@Override
			public void run() {
				boolean isShow = ProgressIsShow();
				if (isShow && first) {// 第一次重发
					if (requestType == 0) {
						// The resent order uses whatever apiParams holds at that moment.
						mRequester.execute(URLConstant.JCOINPACKAGEORDER, PlugJBeanActivity.this);
					} else if (requestType == 1) {
						// The resend keeps the message id and only refreshes the timestamp.
						body.setDate(new StringBuilder().append(System.currentTimeMillis()).toString());
						CIMConnectorManager.getManager(PlugJBeanActivity.this).basesend(body);
					}
					handler.postDelayed(this, 10000);
					first = false;
				} else if (isShow) {
					hideProgressDialog();
					showToask("网络请求失败");
				}
			}
		}, 10000);
	}

	@Override
	public void onSentSucceedbyr(MsgBody body) {
	}

	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body) {
	}

	@Override
	public void onReplyReceived(MsgBody body) {

		super.onReplyReceived(body);

		String code = body.getCode();
		String key = body.getKey();

		// Only replies with key "28" are handled; any code hides the progress dialog, which also
		// stops the watchdog.
		if ("28".equals(key)) {
			hideProgressDialog();
			if ("200".equals(code)) {
				Map<String, Object> msgData = body.getData();
				// Both ids stay empty when the reply data lacks them.
				String packageId = "";
				String msgId = "";
				if (msgData.containsKey("packageId")) {
					packageId = (String) msgData.get("packageId");
				}
				if (msgData.containsKey("msgId")) {
					msgId = (String) msgData.get("msgId");
				}

				// The package is stored as a sent group message of type "11" whose content is a
				// JSON object holding the wish text and package id.
				GroupMessage gMsg = MessageUtil.transToGroupMessage(sendId, body);
				gMsg.setMsgType("11");
				gMsg.isSend = 1;
				gMsg.setStatus("1");
				JSONObject ob = new JSONObject();
				ob.put("leaveMsg", info.getLeaveMsg());
				ob.put("packageId", packageId);
				gMsg.setContent(ob.toString());
				GroupMessageDBManager.getManager().saveMessage(gMsg);

				// info is filled with the reply's ids, the local time and the sender's icon and
				// name when present before it is stored.
				info.setMsgId(msgId);// msgId
				info.setPackageId(packageId);// 包的id
				info.setCreateTime(System.currentTimeMillis());
				String icon = mSelf.getIcon();
				String name = mSelf.getName();
				if (StringUtils.isNotEmpty(icon)) {
					info.setUserIcon(icon);
				}
				if (StringUtils.isNotEmpty(name)) {
					info.setUserName(name);
				}

				JcoinPackageInfoDBManager.getInstance().insert(info);
				Intent data = new Intent();
				// RESULT_OK tells the caller the package was created; the Intent carries no
				// extras.
				setResult(RESULT_OK, data);
				finish();
			} else {
				ReturnCodeUtil.showToast(body);
			}
		}
	}

}
