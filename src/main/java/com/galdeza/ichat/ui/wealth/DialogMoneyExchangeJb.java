/*
 * Dialog for picking a bank card and a count when exchanging gold for money. Cards are reloaded
 * from BankCardDBManager on every show(). With no cards, a prompt leading to
 * BankManagerDetailActivity is shown in place of this dialog; otherwise the spinner adapter gets
 * the fresh list, and the tips text and picker maximum are computed from the user's usable gold.
 * The confirm button goes to the caller's listener, which can read getCount and getBankCard.
 */
package com.galdeza.ichat.ui.wealth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.BankCardBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.HorizontalNumberPicker;
import com.galdeza.ichat.db.BankCardDBManager;
import com.galdeza.ichat.db.UserDBManager;

import java.util.ArrayList;
import java.util.List;

public class DialogMoneyExchangeJb extends Dialog {
	/**
	 * Id of the button that receives the listener passed to the constructor.
	 */
	public static final int ConfirmBtnId = R.id.dialogMoneyExchangeConfirmBtn;

	private List<BankCardBean> bankCards = new ArrayList<BankCardBean>();
	private CustomDialog noBankCardDialog;
	private User user;
	private Spinner spBank;
	private TextView tvTips;
	private BankCardAdapter adapter;
	private HorizontalNumberPicker npCount;
	private String tips;
	private Context context;

	public DialogMoneyExchangeJb(Context context, View.OnClickListener l) {
		super(context, R.style.custom_dialog);
		this.context = context;
		// The content view must be set before initViews and the findViewById calls that follow.
		setContentView(R.layout.dialog_money_exchange);

		// Read once here, so setView works from this snapshot of the user's gold on every later
		// show().
		user = UserDBManager.getManager().getCurrentUser();
		initViews();
		findViewById(ConfirmBtnId).setOnClickListener(l);
	}

	private void initViews() {
		// Cards are loaded before the adapter is built, so the adapter starts with the stored
		// list.
		initData();
		spBank = (Spinner) findViewById(R.id.sp_bank_card);
		adapter = new BankCardAdapter(context, bankCards);
		spBank.setAdapter(adapter);
		tvTips = (TextView) findViewById(R.id.tv_money_exchange_tips);
		npCount = (HorizontalNumberPicker) findViewById(R.id.np_gift_count);
		findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void initData() {
		bankCards = BankCardDBManager.getManager().queryList();
	}

	private void setView() {
		// Truncating division. With 5000 usable gold this gives 4, and the format gets 5000, 400,
		// 4000, 120 and the orange color value.
		int maxRMBFromGb = (int) (user.getUsableGold() / 1030.0);		
		tips = String.format(context.getResources().getString((R.string.money_exchange_tips)),
				(int)(user.getUsableGold()/1.0),
				(100 * maxRMBFromGb),
				(1000 * maxRMBFromGb), 
				(30 * maxRMBFromGb),
				context.getResources().getColor(R.color.orange_press));
		// tips is parsed as HTML, so markup in the money_exchange_tips resource is rendered
		// instead of shown as text.
		tvTips.setText(Html.fromHtml(tips));
		// The picker is capped at maxRMBFromGb, which is 0 whenever usable gold is below 1030.
		npCount.setMax(maxRMBFromGb);
	}

	private void showNoBankCardDialog() {
		// The prompt is created on first need and reused afterwards.
		if (noBankCardDialog == null) {
			noBankCardDialog = new CustomDialog(context);
			noBankCardDialog.setTitle("提示");
			noBankCardDialog.setMessage("您还没添加银行卡，请先添加银行卡后再进行操作");
			noBankCardDialog.setOperationListener(new CustomDialog.OnOperationListener() {
				@Override
				public void onLeftClick() {
					noBankCardDialog.cancel();
				}

				@Override
				public void onRightClick() {
					// Closes the prompt, then opens BankManagerDetailActivity through this
					// dialog's context.
					noBankCardDialog.cancel();
					Intent intent = new Intent();
					intent.setClass(context,
							BankManagerDetailActivity.class);
					context.startActivity(intent);
				}
			});
		}
		noBankCardDialog.show();
	}

	@Override
	public void show() {
		// Reloading here lets cards added since the last show appear.
		initData(); 
		// With no cards, this dialog itself is never shown.
		if (bankCards == null || bankCards.size() == 0) {
			showNoBankCardDialog();
		} else {
			// initData replaced the list reference, so the adapter's field is pointed at the new
			// list before the refresh.
			adapter.data = bankCards;
			adapter.notifyDataSetChanged();
			setView();
			super.show(); 
		}
	}

	public int getCount() {
		// The number chosen in the picker; not the same as the adapter's getCount.
		return npCount.getNumber();
	}

	public BankCardBean getBankCard() {
		// Call only while the dialog shows at least one card, so the spinner index points into
		// bankCards.
		return bankCards.get(spBank.getSelectedItemPosition());
	}

	class BankCardAdapter extends BaseAdapter {
		private Context context;
		private List<BankCardBean> data;

		public BankCardAdapter(Context context, List<BankCardBean> data) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public BankCardBean getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_money_exchange_bank_card, null);
			TextView tvCardNo = (TextView) convertView.findViewById(R.id.tv_bank_card);
			TextView tvBankName = (TextView) convertView.findViewById(R.id.tv_bank_name);
			tvCardNo.setText(data.get(position).getCardNo());
			tvBankName.setText(data.get(position).getBankName());
			return convertView;
		}
	}
}
