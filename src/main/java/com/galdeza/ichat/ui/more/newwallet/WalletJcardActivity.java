/*
 * Shows the user's card balance and a list of card packages, and lets the user buy one through
 * Alipay or WeChat. Tapping a price stores that package in mBean and opens the payment-way dialog,
 * whose wayback callback builds the shared apiParams map and starts an order request. onSuccess
 * routes the order response by uri to the matching payment helper. Alipay results come back as
 * messages to mHandler. A WeChat order sets isWxPay, so the activity closes the next time it
 * resumes.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.OtherContants;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.AliOrderBean;
import com.galdeza.ichat.bean.JcardBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.WxOrderBean;
import com.galdeza.ichat.dialog.WalletWay2PayDialog;
import com.galdeza.ichat.framework.tools.alipay.AlipayUtils;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.newwallet.newpay.PayResult;
import com.galdeza.ichat.ui.more.newwallet.newpay.WxPayUtils;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WalletJcardActivity extends CommonBaseActivity implements View.OnClickListener,
		WalletWay2PayDialog.WalletWay2Pay, HttpAPIResponser {

	/**
	 * Read once when the activity object is built; its keyId is sent as userId with every order
	 * request, so a current user must exist by then.
	 */
	private User mSelft = GaldezaApplication.getInstance().getCurrentUser();
	private ListView mLvJcard;
	TextView mTvValutLeft;
	/**
	 * Balance string from the "wallet_jcard" extra; when it is absent the balance view keeps its
	 * layout text.
	 */
	private String mJcardValue;
	private WalletWay2PayDialog mWay2pay;
	/**
	 * Package chosen by the last price tap; sendPayReq reads its keyId, and the dialog is only
	 * shown from JcardItemClick after this is set.
	 */
	private JcardBean mBean;

	/**
	 * Set only after a successful WeChat order response, so that the next onResume closes this
	 * screen.
	 */
	private boolean isWxPay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_jcard);
		mJcardValue = getIntent().getStringExtra("wallet_jcard");
		isWxPay = false;
		// Must be set before any payment way can be chosen, since sendPayReq calls it.
		mRequester = HttpAPIRequester.getInstance();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on first start, when isWxPay is still false from onCreate, so only a
		// resume after a WeChat order finishes the activity.
		if(isWxPay) {
			finish();
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT))
				.setText(getString(R.string.wallet_jcard_title));
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);

		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.TOP_RIGHT_BUTTON)).setText("账单明细");
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);

        ((ImageView) findViewById(R.id.img_wallet_jtop_left))
                .setImageResource(R.drawable.icon_wallet_jcard);
		findViewById(R.id.img_wallet_jtop_right).setVisibility(View.GONE);

		((TextView) findViewById(R.id.tv_wallet_jtop_title_left))
				.setText(getString(R.string.wallet_jcard_title));
        findViewById(R.id.tv_wallet_jtop_title_right).setVisibility(View.GONE);
        mTvValutLeft = (TextView) findViewById(R.id.tv_wallet_jtop_value_left);
		findViewById(R.id.tv_wallet_jtop_value_right).setVisibility(View.GONE);

		mLvJcard = (ListView) findViewById(R.id.lv_wallet_jcard);
		mLvJcard.setAdapter(new JcardAdapter(OtherContants.getJcard()));

		if (mJcardValue != null) {
			mTvValutLeft.setText(StringUtils.NumFormat(mJcardValue));
		}

		// One dialog is reused for every tap; setWayBack routes the chosen way to wayback.
		mWay2pay = new WalletWay2PayDialog(this);
		mWay2pay.setWayBack(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON :
			Intent intent = new Intent(this, JCoinDetailActivity.class);
			intent.putExtra("details", "jcardDetail");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Rows are built straight from the list in getView; the click target is each row's price text,
	 * not the ListView item.
	 */
	class JcardAdapter extends BaseAdapter {
		ArrayList<JcardBean> jcards;

		public JcardAdapter(ArrayList<JcardBean> jcards) {
			this.jcards = jcards;
		}

		@Override
		public int getCount() {
			return jcards.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHandler handle;
			// Recycled rows reuse the ViewHandler stored in their tag, so findViewById runs once
			// per inflated row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.layout_wallet_jcard_item, null);
				handle = new ViewHandler(convertView);
				convertView.setTag(handle);
			} else {
				handle = (ViewHandler) convertView.getTag();
			}
			JcardBean bean = jcards.get(position);
			handle.tvValue.setText(bean.getJcard());
			handle.tvPrice.setText("￥" + bean.getRmb());
			// A new listener is set on every bind, so a recycled row's price always points at the
			// bean now shown in it.
			handle.tvPrice.setOnClickListener(new JcardItemClick(bean));
			return convertView;
		}

	}

	class ViewHandler {
		TextView tvValue;
		TextView tvPrice;

		public ViewHandler(View v) {
			tvValue = (TextView) v.findViewById(R.id.tv_wallet_item_value);
			tvPrice = (TextView) v.findViewById(R.id.tv_wallet_item_price);
		}
	}

	/**
	 * Captures one row's bean; on click it becomes mBean before the dialog opens, so the later
	 * payment uses the package tapped last.
	 */
	class JcardItemClick implements View.OnClickListener {
		JcardBean bean;

		public JcardItemClick(JcardBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			mBean = this.bean;
			// Cancelling first makes a dialog that is already open be shown again rather than
			// stacked.
			if (mWay2pay.isShowing()) {
				mWay2pay.cancel();
			}
			mWay2pay.show();
		}

	}

	/**
	 * way 0 is Alipay and 1 is WeChat, matching sendPayReq's switch. For WeChat without package
	 * com.tencent.mm installed, only a toast appears and no request is made. Otherwise a progress
	 * dialog opens, which onSuccess or onFailed hides.
	 */
	@Override
	public void wayback(int way) {
		if (way == 1 && !AppTools.checkApkExist(this, "com.tencent.mm")) {
			showToask("未安装微信");
		} else {
			showProgressDialog("正在获取订单中，请稍等...");
			sendPayReq(way);
		}

	}

	private HttpAPIRequester mRequester;

	/**
	 * Clears and refills the shared apiParams map, which getRequestParams hands out; the null
	 * argument to execute means no separate parameter map is passed.
	 */
	private void sendPayReq(int way) {
		apiParams.clear();
		apiParams.put("userId", mSelft.keyId);
		apiParams.put("jcardId", mBean.getKeyId());
		apiParams.put("sources", "A");

        apiParams.put("device_info",AppTools.getIMEI(this));


		// A way other than 0 or 1 sends no request.
		switch (way) {
		case 0:// 支付宝
			// The TypeReference subclass keeps the generic type at runtime so the response can be
			// parsed into an AliOrderBean.
			mRequester.execute(new TypeReference<AliOrderBean>() {
			}.getType(), null, URLConstant.JCARDALIPAY_ORDER, this);
			break;
		case 1:// 微信
			if (checkApkExist(this, "com.tencent.mm")) {
				mRequester.execute(new TypeReference<WxOrderBean>() {
				}.getType(), null, URLConstant.JCARDWECHAT_ORDER, this);
			} else {
				Toast.makeText(this, "未安装微信", 1000).show();
			}
			break;
		}
	}

	@Override
	public void onSuccess(Object result, List<?> results, Page page,
			String responseCode, String uri) {
		// The progress dialog is hidden first, whatever the uri or code.
		hideProgressDialog();
		if (URLConstant.JCARDWECHAT_ORDER.endsWith(uri)) {
			// Only "200" means an order was returned; any other code is turned into a message by
			// ReturnCodeUtil.
			if ("200".equals(responseCode)) {
				// Set before launching payment, so that returning to this screen closes it through
				// onResume.
				isWxPay = true;
				WxPayUtils.payOrder(this, (WxOrderBean) result);
			} else {
				ReturnCodeUtil.showToast(responseCode);
			}
		} else if (URLConstant.JCARDALIPAY_ORDER.equals(uri)) {
			if ("200".equals(responseCode)) {
				// mHandler is passed so that the payment result arrives later as a message rather
				// than as a return value.
				AlipayUtils.payOrder3(this, (AliOrderBean) result, mHandler);
			} else {
				ReturnCodeUtil.showToast(responseCode);
			}
		}
	}

	/**
	 * Message 1 carries the raw result string, which PayResult parses. Status "9000" closes the
	 * screen with a success toast. "8000" keeps it open with a pending toast. Any other status,
	 * null included, shows the failure toast. Message 2 just shows its payload.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					finish();
					showToask("支付成功");
				} else if (TextUtils.equals(resultStatus, "8000")) {
					showToask("支付结果确认中");
				} else {
					showToask("支付失败");
				}
				break;
			}
			case 2: {
				showToask("检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Any transport failure on either order uri ends the same way: the dialog is hidden and a
	 * generic toast is shown.
	 */
	@Override
	public void onFailed(Exception exception, String uri) {
		hideProgressDialog();
		showToask("获取订单失败!");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String uri) {
	}

	/**
	 * Returns false for a null or empty name. Otherwise it returns true when PackageManager finds
	 * application info and false on NameNotFoundException.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName, 8192);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
