/*
 * Lets the current user turn withdrawable gold into a cash withdrawal to one of their bank cards.
 * On creation it sizes the number picker from the stored user's gold. It then either asks the user
 * to set a pay password or loads bank cards from the local database, falling back to an HTTP
 * request whose result is cached locally. Submitting checks the card list and amount, opens a
 * pay-password dialog, and on confirm sends a command over the CIM connection. The send listener
 * matches replies by message id, stores the returned account as the user, and recomputes the
 * picker range and tips.
 */
package com.galdeza.ichat.ui.wealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.BankCardBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.HorizontalNumberPicker;
import com.galdeza.ichat.db.BankCardDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.PayWordDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 *现金兑现
 */
public class MoneyExchangeGBActivity extends CommonBaseActivity implements View.OnClickListener, OnMessageSendListener, HorizontalNumberPicker.OnDataChangedListener, PayWordDialog.OnPayWordListener, HttpAPIResponser {

	/**
	 * Read when the activity is constructed and replaced only after a successful exchange reply,
	 * so the limits and tips come from this snapshot.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private Button btnBack;
	private TextView tvTitle;
	private TextView tvTips;
	private HorizontalNumberPicker npCount;
	private Spinner spBank;
	/**
	 * Backing list shared with the spinner adapter; it is filled in place so the adapter built in
	 * initViews keeps seeing the same list.
	 */
	private List<BankCardBean> bankCards = new ArrayList<BankCardBean>();
	private BankCardAdapter adapter;
	protected PayWordDialog paywordDialog;
	/**
	 * Last command sent; onSentSucceed ignores replies whose message id differs from this one.
	 */
	protected MsgBody message;
	private CustomDialog noBankCardDialog;
	private HttpAPIRequester mRequester;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_exchange);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("金币兑现");
		tvTips = (TextView) findViewById(R.id.tv_money_exchange_tips);
		npCount = (HorizontalNumberPicker) findViewById(R.id.np_gift_count);
		npCount.setOnDataChangedListener(this);
		spBank = (Spinner) findViewById(R.id.sp_bank_card);
		// setData runs before the adapter exists, but it only touches the picker and tips, so this
		// order works.
		setData();
		adapter = new BankCardAdapter(this, bankCards);
		spBank.setAdapter(adapter);
		
		// 初始化查询参数,这个apiParams为父类
		// 的一个Map,需要将参数放入到这个Map中
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
		// 初始化请求器 当onRespose时候回调,
		// onSuccess方法和onFailed方法，onRequest
		mRequester = new HttpAPIRequester(this);
		// Without a pay password the bank cards are not loaded, and both dialog buttons close this
		// screen.
		if (!user.isHasSetPayPwd()) {
			showPaypwdNotSetDialog();
		} else {
			// 加载银行卡
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setData() {
		// Each unit costs 103 gold: 100 exchanged plus a fee of 3. The quotient is truncated to
		// int, so 520 gold gives 5 units (515 gold).
		npCount.setMax((int) (user.getWithdrawGold() / (100 + 3)));
		npCount.setNumber(1);
		setView();
	}

	private void setView() {
		int exchangeMax = (int) (user.getWithdrawGold() / (100 + 3));
		// Format arguments in order: current gold, largest cash amount (max units × 100), chosen
		// cash, chosen total cost, chosen fee and a color. For example, 3 units give 300, 309 and
		// 9. The result is parsed as HTML.
		String tips = String.format(this.getResources().getString(R.string.money_exchange_tips), (int) (user.getWithdrawGold() / 1.0), exchangeMax * 100,
				npCount.getNumber() * 100, npCount.getNumber() * (100 + 3), npCount.getNumber() * 3, getResources().getColor(R.color.orange_press));

		tvTips.setText(Html.fromHtml(tips));
	}

	private void initData() {
		List<BankCardBean> bankList = BankCardDBManager.getManager().queryList();
		// The local cache is tried first; only an empty table triggers the network request, whose
		// reply arrives in onSuccess.
		if (bankList.isEmpty()) {
			mRequester.execute(null,new TypeReference<ArrayList<BankCardBean>>(){}.getType(),URLConstant.BANK_CARD_LIST);
		} else {
			bankCards.clear();
			bankCards.addAll(bankList);
			adapter.notifyDataSetChanged();
		}
	}

	// 没有银行卡提示。并跳转
	private void showNoBankCardDialog() {
		// Built once and reused; both buttons finish this activity, and the right one first opens
		// BankManagerDetailActivity.
		if (noBankCardDialog == null) {
			noBankCardDialog = new CustomDialog(this);
			noBankCardDialog.setTitle("提示");
			noBankCardDialog.setMessage("您还没添加银行卡，请先添加银行卡后再进行操作");
			noBankCardDialog.setOperationListener(new CustomDialog.OnOperationListener() {

				@Override
				public void onLeftClick() {
					noBankCardDialog.dismiss();
					finish();
				}

				@Override
				public void onRightClick() {
					noBankCardDialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(MoneyExchangeGBActivity.this, BankManagerDetailActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		// Not cancelable, so the user must pick one of the two buttons.
		noBankCardDialog.setCancelable(false);
		noBankCardDialog.show();
	}

	// 没设置支付密码提示。并跳转
	private void showPaypwdNotSetDialog() {
		// Created fresh on each call, unlike noBankCardDialog.
		final CustomDialog noPayPwdDialog = new CustomDialog(this);
		noPayPwdDialog.setTitle("提示");
		noPayPwdDialog.setMessage(getString(R.string.dialog_tip_not_set_payword));
		noPayPwdDialog.setOperationListener(new CustomDialog.OnOperationListener() {

			@Override
			public void onLeftClick() {
				noPayPwdDialog.dismiss();
				finish();
			}

			@Override
			public void onRightClick() {
				noPayPwdDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(MoneyExchangeGBActivity.this, SetPayWordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		noPayPwdDialog.setCancelable(false);
		noPayPwdDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// 判断银行卡不能为空
			if (adapter.getCount() == 0) {
				showNoBankCardDialog();
				break;
			}
			// 判断兑换数量不能为0
			if (npCount.getNumber() == 0) {
				showToask("兑换数量不能为0");
				break;
			}
			// 判断当前拥有的金额是否足以兑换
			if (user.getWithdrawGold() < 103) {
				showToask("您当前只有 " + user.getWithdrawGold() + " 金币，未满足最低兑现标准");
				break;
			}
			// 判断当面所能兑换的是否高于所选择的额度。
			if (user.getWithdrawGold() < npCount.getNumber() * 103) {
				showToask("您选择的兑换数量大于当前所拥有的数量");
				break;
			}
			showPaywordDialog();
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

	private void submit(String payword) {
		// Registered before sending so the reply reaches onSentSucceed or onSentFailed; each
		// removes it once the matching reply arrives.
		CIMConnectorManager.registerMessageSendListener(this, this);

		// 命令
		message = new MsgBody();
		message.setKey(CIMConstant.RequestKey.EXCHANGE_MONEY_JB);
		message.setMsgid(StringUtils.getUUID());
		message.setSen(user.getKeyId());
		message.put("userId", user.getKeyId());

		// The password is sent as an MD5 hash only when the user record says it is needed;
		// otherwise the typed value is not used.
		if (user.isNeedPayPwd()) {
			message.put("payPassword", MD5Util.getMD5(payword));
		}
		// Amounts are sent as strings: total is units × 103, fees is units × 3 and applicationNum
		// is units × 100. For 4 units that gives 412, 12 and 400.
		message.put("totalNum", "" + (npCount.getNumber() * (100 + 3)));
		message.put("fees", "" + (npCount.getNumber() * 3));
		message.put("applicationNum", "" + (npCount.getNumber() * 100));
		// The spinner's selected position indexes bankCards; onClick has already ensured the list
		// is not empty.
		message.put("bankCard", bankCards.get(spBank.getSelectedItemPosition()).getCardNo());
		message.put("bankUserName", bankCards.get(spBank.getSelectedItemPosition()).getRealName());
		message.put("bankName", bankCards.get(spBank.getSelectedItemPosition()).getBankName());

		CIMConnectorManager.getManager(this).send(message);
		showProgressDialog("正在申请,请稍后");
	}

	// 支付密码对话框
	protected void showPaywordDialog() {
		// Created lazily and reused, with this activity as its listener so confirm leads to
		// submit.
		if (paywordDialog == null) {
			paywordDialog = new PayWordDialog(this);
			paywordDialog.setOnPayWordListener(this);
		}
		paywordDialog.show();
	}

	/**
	 * 数字改变回调
	 */
	@Override
	public void onDataChanged(int number) {
		// Only the tips are recomputed; the picker maximum changes only in setData.
		setView();
	}

	/**
	 * Reads the activity's bankCards list directly, so new data shows after notifyDataSetChanged.
	 */
	class BankCardAdapter extends BaseAdapter {

		private List<BankCardBean> data;
		private Context context;

		public BankCardAdapter(Context context, List<BankCardBean> data) {
			this.data = data;
			this.context = context;
		}

		public int getCount() {
			return data.size();
		}

		public BankCardBean getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_money_exchange_bank_card, null);
			TextView tvCardNo = (TextView) convertView.findViewById(R.id.tv_bank_card);
			TextView tvBankName = (TextView) convertView.findViewById(R.id.tv_bank_name);
			tvCardNo.setText(data.get(position).getCardNo());
			tvBankName.setText(data.get(position).getBankName());
			return convertView;
		}

	}

	@Override
	public void onSentSucceed(MsgBody body) {
		// Replies that arrive before any submit are ignored.
		if (message == null) {
			return;
		}
		if (!body.getMsgid().equals(message.getMsgid())) {
			return;
		}
		CIMConnectorManager.removeMessageSendListener(this);
		hideProgressDialog();
		// On code 200, the account field is parsed as a User, given the old keyId, saved locally,
		// and the picker and tips are rebuilt. Parse errors are swallowed, leaving only the toast.
		if ("200".equals(body.getCode())) {
			showToask("兑换申请已受理，等待后台审核");
			try {
				String dataString = (String) body.get("account");
				User usertmp = JSON.parseObject(dataString, new TypeReference<User>() {
				}.getType());
				usertmp.setKeyId(user.getKeyId());
				UserDBManager.getManager().modifyProfile(usertmp);
				user = usertmp;
				setData();
			} catch (Exception e) {
			}
		} else if ("10".equals(body.getCode())) {
			// Codes 10, 27 and 28 get specific messages; any other code shows a general failure.
			showToask("支付密码错误");
		} else if ("27".equals(body.getCode())) {
			showToask("兑换数量不能为空");
		} else if ("28".equals(body.getCode())) {
			showToask("可兑现金币不足");
		} else {
			showToask("兑换失败");
		}
	}

	@Override
	public void onSentFailed(Exception exception, MsgBody body) {
		// Uses the same message-id filter as onSentSucceed before closing the progress dialog.
		if (!body.getMsgid().equals(message.getMsgid())) {
			return;
		}
		hideProgressDialog();
		CIMConnectorManager.removeMessageSendListener(this);
		showToask("兑换失败");
	}

	@Override
	public void onPayWordCancel() {

	}

	@Override
	public void onPayWordConfirm(String payWord) {
		submit(payWord);
	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code, String url) {
    	hideProgressDialog();
    	// Only a successful card-list reply is handled. The local table is replaced with the
    	// result even when it is empty, and an empty result prompts the user to add a card.
    	if(url.equals(URLConstant.BANK_CARD_LIST) && code.equals("200"))
    	{
			BankCardDBManager.getManager().clear();
			BankCardDBManager.getManager().insert(list);
			if (!list.isEmpty()) {
				bankCards.addAll(list);
				adapter.notifyDataSetChanged();
			} else {
				showNoBankCardDialog();
			}
    	}
	}

	@Override
	public void onFailed(Exception e, String url) {
    	hideProgressDialog();
	}

	@Override
    public Map<String, Object> getRequestParams() {
	    // Returns the superclass map that holds the userId set in initViews.
	    return apiParams;
    }

	@Override
    public void onRequest(String url) {
		// Shown while a request runs; onSuccess and onFailed hide it.
		showProgressDialog("加载中...", true);
    }
}
