/*
 * Shows the user's wallet: a balance line plus a six-cell grid of wallet entries, filled from one
 * network request and routed to detail screens on tap. onCreate stores the user id in apiParams,
 * builds the menu items, then binds the adapter. onResume fires the request each time the screen
 * becomes visible, and onSuccess writes the parsed values into the shared WalletMenu objects and
 * redraws the grid. Binding fields from the response are copied into the application-wide cacheMap
 * when the bind row is tapped, and are removed again in onDestroy.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewWalletActivity extends CommonBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, HttpAPIResponser {

	/**
	 * Backing list for the grid adapter. Its order must match the position cases in onItemClick,
	 * so index 0 is the jk entry and index 5 is the hb entry.
	 */
	private ArrayList<WalletMenu> datas = new ArrayList<WalletMenu>();
	private WalletMenu mWallet_jk;
	private WalletMenu mWallet_jd;
	private WalletMenu mWallet_jb;
	private WalletMenu mWallet_yb;
	private WalletMenu mWallet_jf;
	private WalletMenu mWallet_hb;
	private TextView tvBalance;
	private GridView gvMenu;
	private CommonAdapter<WalletMenu> adapter;
	private HttpAPIRequester requester = HttpAPIRequester.getInstance();
	/**
	 * Last "jpetty" value from the response, passed to WalletChangeActivity as the "wallet_change"
	 * extra; null until the first successful response.
	 */
	private String mWalletChang;

	/**
	 * These four stay null until a response contains the matching key, and each pair is only
	 * copied into cacheMap when both halves are set.
	 */
	private String mWx;
	private String mWxOpenId;
	private String mAlipayAccount;
	private String mAlipayRealName;
	/**
	 * Raw response text, forwarded as the "jsondata" extra to the coin and point screens; it is
	 * not attached while empty.
	 */
	private String Jsondata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_wallet);
		// getRequestParams returns apiParams, so the user id has to be in place before onResume
		// triggers the first request.
		this.apiParams.put("userId", GaldezaApplication.getInstance()
				.getCurrentUser().keyId);
		initViews();
		// initData must run before setAdapter, because the adapter is built over datas, and
		// onSuccess later updates those same WalletMenu objects in place.
		initData();
		setAdapter();
	}

	private void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT))
				.setText(getString(R.string.my_wallet));
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		tvBalance = (TextView) findViewById(R.id.tv_balance);
		findViewById(R.id.wallet_band).setOnClickListener(this);
		findViewById(R.id.lin_go2walletchange).setOnClickListener(this);
		gvMenu = (GridView) findViewById(R.id.gv_wallet_menu);
		gvMenu.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate refreshes the figures every time the user
		// returns, for example after binding an account.
		setData();
	}

	private void initData() {
		// Clearing first keeps the grid at exactly six entries if this runs again; each tip starts
		// empty until the response fills it.
		datas.clear();
		mWallet_jk = new WalletMenu(R.drawable.icon_wallet_jk, "聚卡", "");
		datas.add(mWallet_jk);
		mWallet_jd = new WalletMenu(R.drawable.icon_wallet_jd, "聚豆", "");
		datas.add(mWallet_jd);
		mWallet_jb = new WalletMenu(R.drawable.icon_wallet_jb, "聚币", "");
		datas.add(mWallet_jb);
		mWallet_yb = new WalletMenu(R.drawable.icon_wallet_yb, "银币", "");
		datas.add(mWallet_yb);
		mWallet_jf = new WalletMenu(R.drawable.icon_wallet_jf, "积分", "");
		datas.add(mWallet_jf);
		mWallet_hb = new WalletMenu(R.drawable.icon_wallet_hb, "红包", "");
		datas.add(mWallet_hb);
	}

	private void setData() {
		// The result arrives in onSuccess or onFailed, matched by this URL.
		requester.execute(URLConstant.WALLET_WALLET, this);
	}

	private void setAdapter() {
		adapter = new CommonAdapter<WalletMenu>(this, datas,
				R.layout.item_wallet_menu) {

			@Override
			public void convert(CommonViewHolder helper, WalletMenu menu) {
				helper.setImageResource(R.id.iv_wallet_menu_icon,
						menu.iconResId);
				helper.setText(R.id.tv_wallet_menu_title, menu.title);
				// card and red packet entries show no amount
				if (menu.title.equals("聚卡") || menu.title.equals("红包")) {

				} else {
					// The raw tip string is formatted only at display time, so the stored value
					// stays as the server sent it.
					helper.setText(R.id.tv_wallet_menu_tip,
							StringUtils.NumFormat(menu.tip));
				}
			}
		};
		gvMenu.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		requester.onDestroy();
		// Dropping these keys keeps stale binding data from reaching a later bind screen that is
		// opened without first passing through this screen's bind row.
		if (GaldezaApplication.cacheMap
				.containsKey(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY))
			GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY);
		if (GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.WALLET_WX))
			GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.WALLET_WX);
		if (GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.WALLET_WXOPENID))
			GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.WALLET_WXOPENID);
		if (GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY_NAME))
			GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY_NAME);
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.lin_go2walletchange:
			// If no response has arrived yet, the change screen opens without the extra and leaves
			// its amount as laid out.
			if (mWalletChang != null)
				this.intent.putExtra("wallet_change", mWalletChang);
			startActivity(WalletChangeActivity.class);
			break;
		case R.id.wallet_band:
			// A pair is cached only when both values are present; WalletBandAlipayActivity reads
			// the Alipay pair from cacheMap in its onCreate.
			if (mWx != null && mWxOpenId != null) {
				GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.WALLET_WX, mWx);
				GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.WALLET_WXOPENID,
						mWxOpenId);
			}
			if (mAlipayAccount != null && mAlipayRealName != null) {
				GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.WALLET_ALIPAY,
						mAlipayAccount);
				GaldezaApplication.cacheMap.put(
						GaldezaApplication.CacheMapKeys.WALLET_ALIPAY_NAME, mAlipayRealName);
			}
			startActivity(WalletBandActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the insertion order in initData and onSuccess: 0 jk, 1 jd, 2 jb, 3 yb,
		// 4 jf, 5 hb.
		switch (position) {
		case 0:
			if (mWallet_jk != null)
				this.intent.putExtra("wallet_jcard", mWallet_jk.tip);
			startActivity(WalletJcardActivity.class);
			break;
		case 1:
			if (mWallet_jd != null)
				this.intent.putExtra("mWallet_jd", mWallet_jd.tip);
			startActivity(WalletGdmanager.class);
			break;
		case 2:
			// Positions 2 and 3 open the same screen, and the "toMyAccountItem" extra ("jcoin" or
			// "jscoin") is what tells them apart.
			Intent it_jcoin=new Intent(this, MyJCoinActivity.class);
			it_jcoin.putExtra("toMyAccountItem", "jcoin");
			if(StringUtils.isNotEmpty(Jsondata))
				it_jcoin.putExtra("jsondata",Jsondata);
			startActivity(it_jcoin);
			break;
		case 3:
			Intent it_jscoin=new Intent(this, MyJCoinActivity.class);
			it_jscoin.putExtra("toMyAccountItem", "jscoin");
			if(StringUtils.isNotEmpty(Jsondata))
				it_jscoin.putExtra("jsondata",Jsondata);
			startActivity(it_jscoin);
			break;
		case 4:
			Intent it_jf=new Intent(this,JPointActivity.class);
			if(StringUtils.isNotEmpty(Jsondata))
				it_jf.putExtra("jsondata",Jsondata);
			startActivity(it_jf);
			break;
		case 5:
			startActivity(WalletRedPackageActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Responses for other URLs are ignored. A "200" code means success; any other code is
		// shown as a toast through ReturnCodeUtil.
		if (URLConstant.WALLET_WALLET.equals(url)) {
			if ("200".equals(code)) {
				F.e((String) data);
				Jsondata=data.toString();
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject
						.parseObject((String) data);
				// Keys are checked before reading, so a missing binding field keeps the earlier
				// value instead of overwriting it.
				if (json.containsKey("wx")) {
					mWx = json.getString("wx");
				}
				if (json.containsKey("wxOpenId")) {
					mWxOpenId = json.getString("wxOpenId");
				}
				if (json.containsKey("alipayAccount")) {
					mAlipayAccount = json.getString("alipayAccount");
				}
				if (json.containsKey("realName")) {
					mAlipayRealName = json.getString("realName");
				}
				// "jpetty" is both shown in the header and kept for the change screen.
				tvBalance.setText(StringUtils.NumFormat(json
						.getString("jpetty")));
				mWalletChang = json.getString("jpetty");

				// The hb entry gets no tip here, so it keeps the empty string from initData, and
				// its cell skips the amount in convert.
				mWallet_jk.tip = json.getString("jcard");

				mWallet_jd.tip = json.getString("jbean");

				mWallet_jb.tip = json.getString("jcoin");

				mWallet_yb.tip = json.getString("jscoin");

				mWallet_jf.tip = json.getString("jpoint");

				// The list is rebuilt from the same six objects in the same order, then
				// notifyDataSetChanged redraws the grid with the new tips.
				datas.clear();
				datas.add(mWallet_jk);
				datas.add(mWallet_jd);
				datas.add(mWallet_jb);
				datas.add(mWallet_yb);
				datas.add(mWallet_jf);
				datas.add(mWallet_hb);
				adapter.notifyDataSetChanged();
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
		return this.apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	/**
	 * One grid cell: an icon resource, a title that convert also checks to decide whether to show
	 * an amount, and tip, the raw amount string from the response.
	 */
	private class WalletMenu {
		int iconResId;
		String title;
		String tip;

		public WalletMenu(int iconResId, String title, String tip) {
			this.iconResId = iconResId;
			this.title = title;
			this.tip = tip;
		}
	}

}
