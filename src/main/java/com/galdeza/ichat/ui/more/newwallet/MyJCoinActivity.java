/*
 * Top-up screen with two modes, chosen by the "toMyAccountItem" extra. In "jcoin" mode it lists
 * coin packages that can be paid by Alipay, by WeChat, or from one of two wallet balances. In
 * "jscoin" mode it lists silver-coin packages that are paid for with coins. Tapping a row's price
 * stores the chosen bean and starts payment. The Alipay and WeChat routes request an order over
 * HTTP, and the reply launches the matching payment helper. The wallet routes open a password
 * dialog; its callback sends an MsgBody over the CIM connection, and the reply arrives in
 * onReplyReceived, which closes the screen on success. getIntentFromWallet must run before initUI,
 * because it sets the title, icon, balances and list that initUI reads.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.OtherContants;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.AliOrderBean;
import com.galdeza.ichat.bean.JcoinBean;
import com.galdeza.ichat.bean.JscoinBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.WxOrderBean;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.PayModePopWindow;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.WalletJcoin2payDialog;
import com.galdeza.ichat.framework.tools.alipay.AlipayUtils;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.newwallet.newpay.PayResult;
import com.galdeza.ichat.ui.more.newwallet.newpay.WxPayUtils;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值 页面
 */
public class MyJCoinActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser, PayModePopWindow.WalletWay2Pay,
		WalletJcoin2payDialog.WalletJcoinPasswordBack, OnMessageSendListener {
	private MsgBody message;
	private List<JcoinBean> jcoinList;
	private List<JscoinBean> jscoinList;
	private BaseAdapter mAdapter;
	private HttpAPIRequester mRequester;
	private String TITLE;
	private String subTITLE;
	private int imgResId;
	private JcoinBean mJBean;
	private JscoinBean mJsBean;
	private String mIntent;
	private String rightRemainMoney;
	private String remainMoney;
	private TextView lefemoney;
	private String jsondata;
	private int payMode;
	private User mSelf;
	private WalletJcoin2payDialog pswDialog;
	/**
	 * This field hides any map of the same name in the base class. getRequestParams returns it,
	 * and setApiparams refills it before each order request.
	 */
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	public MyJCoinActivity() {
		// The current user is read once at construction. Its keyId and payment-password flag are
		// used for every purchase on this screen. The single MsgBody created here is reused by
		// each wallet purchase.
		mSelf = UserDBManager.getManager().getCurrentUser();
		message = new MsgBody();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_jcoin);
		getIntentFromWallet();
		initUI();
		mRequester = HttpAPIRequester.getInstance();
		pswDialog = new WalletJcoin2payDialog(this);
		pswDialog.setPasswordCallback(this);
	}

	/**
	 * 读取钱包页面传来的数据
	 */
	public void getIntentFromWallet() {
		Intent walletIntent = getIntent();
		// Any value other than "jcoin" or "jscoin", including a missing extra, sets none of the
		// title, icon, balance or list fields.
		mIntent = walletIntent.getStringExtra("toMyAccountItem");
		jsondata = walletIntent.getStringExtra("jsondata");
		if (!StringUtils.isEmpty(mIntent)) {
			if ("jcoin".equals(mIntent)) {
				TITLE = "我的聚币";
				subTITLE = "当前聚币";
				imgResId = R.drawable.icon_wallet_jb;
				jcoinList = new ArrayList<JcoinBean>();
				jcoinList = OtherContants.getJcoins();
				if (StringUtils.isNotEmpty(jsondata)) {
					remainMoney = JSONObject.parseObject(jsondata).getString(
							"jcoin");
				}
			} else if ("jscoin".equals(mIntent)) {
				TITLE = "我的银币";
				subTITLE = "当前银币";
				imgResId = R.drawable.icon_wallet_yb;
				if (StringUtils.isNotEmpty(jsondata)) {
					JSONObject json = JSONObject.parseObject(jsondata);
					remainMoney = json.getString("jscoin");
					rightRemainMoney=json.getString("jcoin");
					// When "jcoin" is absent from the JSON, the right-hand balance is set to ""
					// and so shows blank. If jsondata itself is empty, the field stays null.
					if (rightRemainMoney==null) {
						rightRemainMoney="";
					}
				}
				jscoinList = new ArrayList<JscoinBean>();
				jscoinList = OtherContants.getJscoinBean();
			}
		}
	}

	private void initUI() {	
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(TITLE);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		Button billdetail = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		billdetail.setVisibility(View.VISIBLE);
		billdetail.setText(getString(R.string.myjcoinactivity_billingdetail));
		billdetail.setOnClickListener(this);

		ImageView leftImg = (ImageView) findViewById(R.id.img_wallet_jtop_left);
		TextView leftname = (TextView) findViewById(R.id.tv_wallet_jtop_title_left);
		lefemoney = (TextView) findViewById(R.id.tv_wallet_jtop_value_left);
		ImageView rightImg = (ImageView) findViewById(R.id.img_wallet_jtop_right);
		TextView rightName = (TextView) findViewById(R.id.tv_wallet_jtop_title_right);
		TextView rightMoney = (TextView) findViewById(R.id.tv_wallet_jtop_value_right);
		// The left balance label keeps its layout text when no balance was passed in.
		if (StringUtils.isNotEmpty(remainMoney)) {
			lefemoney.setText(remainMoney);
		}
		leftImg.setImageResource(imgResId);
		leftname.setText(subTITLE);
		ListView amountfull = (ListView) findViewById(R.id.listView_topup);
		// Only silver-coin mode fills the right-hand panel, with the coin balance, because silver
		// coins are bought with coins.
		if ("jcoin".equals(mIntent)) {
			mAdapter = new JcoinAdapter(MyJCoinActivity.this, jcoinList,
					R.layout.myjcoinactivity_listview_item);
		} else if ("jscoin".equals(mIntent)) {
			rightImg.setImageResource(R.drawable.icon_wallet_jb);
			rightName.setText("当前聚币");
			rightMoney.setText(rightRemainMoney);
			mAdapter = new JscoinAdapter(MyJCoinActivity.this, jscoinList,
					R.layout.myjcoinactivity_listview_item);
		}
		amountfull.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			Intent intent = new Intent(this, JCoinDetailActivity.class);
			// The detail screen is opened in the mode matching this page; any other mode sends no
			// "details" extra.
			if ("jcoin".equals(mIntent)) {
				intent.putExtra("details", "jcoinDetail");
			} else if ("jscoin".equals(mIntent)) {
				intent.putExtra("details", "jscoinDetail");
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	class JcoinAdapter extends CommonAdapter<JcoinBean> {

		private static final long serialVersionUID = 2852496859042077688L;

		public JcoinAdapter(Context context, List<JcoinBean> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, final JcoinBean item) {
			helper.setText(R.id.tv_number, item.getJcoin());
			helper.setText(R.id.tv_pay, "¥" + item.getRmb());
			helper.setText(R.id.tv_unit, "聚币");
			helper.setImageResource(R.id.iv_typeimg, imgResId);
			helper.getView(R.id.tv_pay).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mJBean = item;
							showPayPopwindow(item);
						}
					});
		}
	}

	/**
	 * 弹出支付方式选择，银币直接用聚币支付
	 */
	private void showPayPopwindow(Object bean) {
		View view = getLayoutInflater().inflate(R.layout.paymode, null);
		View parent = getWindow().getDecorView().findViewById(
				android.R.id.content);
		// Coin mode offers a choice of payment method in a popup. Silver-coin mode skips the popup
		// and goes straight to wayback(3), the password-protected wallet route.
		if ("jcoin".equals(mIntent)) {
			mJBean = (JcoinBean) bean;
			PayModePopWindow popwindow = new PayModePopWindow(view);
			// The popup receives the "jpetty" and "jcard" balances from the wallet JSON only when
			// that JSON was passed in.
			if (StringUtils.isNotEmpty(jsondata)) {
				JSONObject json = (JSONObject) JSONObject.parse(jsondata);
				popwindow.setdata(mJBean, json.getString("jpetty"),
						json.getString("jcard"));
			}
			popwindow.setWayBack(this);
			popwindow.showViewCenter(parent);
		} else if ("jscoin".equals(mIntent)) {
			wayback(3);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {

		// The progress dialog is hidden first, since wayback showed it before the order request
		// for Alipay and WeChat.
		hideProgressDialog();
		if (URLConstant.JCOINWECHAT_ORDER.endsWith(url)) {
			if ("200".equals(code)) {
				// The cast matches the TypeReference<WxOrderBean> used in sendPayReq, which tells
				// the requester what type to parse the reply into.
				WxOrderBean theWxOrderBean = (WxOrderBean) data;
				WxPayUtils.payOrder(this, theWxOrderBean);
			} else {
				ReturnCodeUtil.showToast(code);
			}
		} else if (URLConstant.JCOINALIPAY_ORDER.equals(url)) {
			if ("200".equals(code)) {
				AliOrderBean theAliOrderBean = (AliOrderBean) data;
				// mHandler is passed to the Alipay helper, and the payment outcome comes back to
				// it as message what 1.
				AlipayUtils.payOrder3(this, theAliOrderBean, mHandler);
			} else {
				ReturnCodeUtil.showToast(code);
			}
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		// Only the two order requests use this screen as responder, so every failure is reported
		// as a failed order fetch.
		showToask("获取订单失败!");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public void wayback(int way) {
		// The chosen route is kept in payMode for buySthAction. Routes 0 and 1 show progress for
		// the HTTP order. Routes 2 and 3 need a payment password, so a flag value of 2 shows the
		// set-password prompt instead. Integer.parseInt throws NumberFormatException if the flag
		// is null or not numeric.
		payMode = way;
		if (way != 2 && way != 3) {
			showProgressDialog("正在获取订单中，请稍等...");
		} else {
			int payPwdEnable = Integer.parseInt(mSelf.getPayPwdEnable());
			if (payPwdEnable == 2) {
				showPaypwdNotSetDialog();
				return;
			}
		}
		sendPayReq(way);
	}

	/**
	 * Requires mJBean to be set, which happens when a coin package row is tapped in coin mode.
	 */
	private void setApiparams() {
		apiParams.clear();
		apiParams.put("userId", mSelf.keyId);
		apiParams.put("jcoinId", mJBean.getKeyId());

		apiParams.put("sources", "A");
		// 获取手机id
		apiParams.put(
				"device_info",
				AppTools.getIMEI(MyJCoinActivity.this));
	}

	private void sendPayReq(int type) {
		switch (type) {
		case 0:// 支付宝
			setApiparams();
			// The anonymous TypeReference subclass carries the generic type at runtime, so the
			// requester can build an AliOrderBean from the reply.
			mRequester.execute(new TypeReference<AliOrderBean>() {
			}.getType(), null, URLConstant.JCOINALIPAY_ORDER, this);
			break;

		case 1:// 微信
			setApiparams();
			// The WeChat order is requested only when the WeChat app package is installed.
			// Otherwise the progress dialog from wayback is closed here, because no callback will
			// come to close it.
			if (AppTools.checkApkExist(MyJCoinActivity.this, "com.tencent.mm")) {
				mRequester.execute(new TypeReference<WxOrderBean>() {
				}.getType(), null, URLConstant.JCOINWECHAT_ORDER, this);
			} else {
				showToask("未安装微信");
				hideProgressDialog();
			}
			break;
		case 2:
			// Routes 2 and 3 both open the password dialog with a cleared input and mJsBean.
			// mJsBean is set only by silver-coin rows, so in coin mode it is null here.
			pswDialog.setway(2, mJsBean);
			pswDialog.clearPsw();
			pswDialog.show();
			break;

		case 3:
			pswDialog.setway(3, mJsBean);
			pswDialog.clearPsw();
			pswDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * The request key is set by a fixed precedence. With mJBean, payMode 2 gives the broken-buy
	 * key and payMode 3 gives the card-buy key. A non-null mJsBean, checked second, then overrides
	 * the key with the silver-coin key. The password is sent as its MD5 hash.
	 */
	private void buySthAction(String pwd) {
		if (mJBean != null) {
			switch (payMode) {
			case 2:
				message.setKey(CIMConstant.RequestKey.WALLET_BROKENBUYJCOIN);
				break;
			case 3:
				message.setKey(CIMConstant.RequestKey.WALLET_JCARDBUYJCOIN);
				break;
			default:
				break;
			}
			message.put("jcoinKeyId", mJBean.getKeyId());
		}

		if (mJsBean != null) {
			message.setKey(CIMConstant.RequestKey.WALLET_BUYJSCOIN);
			message.put("jscoinKeyId", mJsBean.getKeyId());
		}

		message.put("payPassword", MD5Util.getMD5(pwd));

		// Each send gets a fresh UUID. The reply listener is registered under that id before
		// basesend, so the reply can be routed back to this activity's onReplyReceived.
		message.setMsgid(StringUtils.getUUID());
		message.setDate(String.valueOf(System.currentTimeMillis()));
		message.setSen(mSelf.keyId);
		CIMConnectorManager.registerMessageSendListener(this, this,
				message.getMsgid());
		CIMConnectorManager.getManager(this).basesend(message);
	}

	@Override
	public void pwdback(String pwd) {
		boolean netWorkAvailable = AppTools
				.netWorkAvailable(GaldezaApplication.getInstance());
		// When offline, only a toast is shown and no message is sent, so the password dialog's
		// input is dropped.
		if (netWorkAvailable == false) {
			showToask("当前网络连接不可用，充值失败");
			return;
		} else {
			buySthAction(pwd);
		}
	}

	@Override
	public void onSentSucceedbyr(MsgBody body) {

	}

	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body) {

	}

	@Override
	public void onReplyReceived(MsgBody body) {
		// A code of 200 with one of the three purchase keys shows success and closes the screen.
		// Other keys with 200 are ignored. Any non-200 reply is passed to ReturnCodeUtil for its
		// message.
		super.onReplyReceived(body);
		String theCode = body.getCode();
		if ("200".equals(theCode)) {
			if (CIMConstant.RequestKey.WALLET_BROKENBUYJCOIN.equals(body.getKey())) {
				showToask("购买成功");
				finish();
			} else if (CIMConstant.RequestKey.WALLET_JCARDBUYJCOIN.equals(body.getKey())) {
				showToask("购买成功");
				finish();
			} else if (CIMConstant.RequestKey.WALLET_BUYJSCOIN.equals(body.getKey())) {
				showToask("购买成功");
				finish();
			}
		} else {
			ReturnCodeUtil.showToast(body);
		}
	}


	/**
	 * 设置去设置支付密码的弹窗
	 */
	private void showPaypwdNotSetDialog() {
		// The prompt cannot be cancelled, and both buttons close this screen. The right button
		// first opens SetPayWordActivity so the user can create a payment password before trying
		// again.
		final CustomDialog noPayPwdDialog = new CustomDialog(this);
		noPayPwdDialog.setTitle("提示");
		noPayPwdDialog
				.setMessage(getString(R.string.dialog_tip_not_set_payword));
		noPayPwdDialog
				.setOperationListener(new CustomDialog.OnOperationListener() {

					@Override
					public void onRightClick() {
						noPayPwdDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyJCoinActivity.this,
								SetPayWordActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onLeftClick() {
						noPayPwdDialog.dismiss();
						finish();
					}
				});
		noPayPwdDialog.setCancelable(false);
		noPayPwdDialog.show();
	}

	@Override
	public void clickChangePayWay() {
		// Reopens the method popup for the package already stored in mJBean.
		showPayPopwindow(mJBean);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// msg.obj must be the result string from the Alipay helper, since PayResult is
				// built from it directly.
				PayResult payResult = new PayResult((String) msg.obj);

				// 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					showToask("支付成功");
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						showToask("支付结果确认中");
					} else {
						// 其他值就可以认为支付失败，包括用户主动取消支付，或者系统返回的错误
						showToask("支付失败");
					}
				}
			}
				break;
			case 2: {
				// what 2 only echoes msg.obj in a toast.
				showToask("检查结果为：" + msg.obj);
			}
				break;
			default:
				break;
			}
		};
	};

	class JscoinAdapter extends CommonAdapter<JscoinBean> {

		private static final long serialVersionUID = 5723292856504271156L;

		public JscoinAdapter(Context context, List<JscoinBean> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, final JscoinBean item) {
			helper.setImageResource(R.id.iv_typeimg, imgResId);
			Log.e("jscoin", item.getJscoin());
			helper.setText(R.id.tv_number, item.getJscoin());
			// Silver-coin rows show their price in coins. Tapping stores the package in mJsBean,
			// and showPayPopwindow then goes straight to the password route in this mode.
			helper.setText(R.id.tv_pay, item.getJcoin() + "聚币");
			helper.setText(R.id.tv_unit, "银币");
			helper.getView(R.id.tv_pay).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mJsBean = item;
							showPayPopwindow(item);

						}
					});
		}
	}
}
