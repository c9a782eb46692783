/*
 * Static helper that shows a modal wheel of the bank names in OtherContants.BANKNAMES and passes
 * the chosen name to an IBankBack callback. All state is held in static fields, so only one such
 * dialog is tracked at a time.
 */
package com.galdeza.ichat.ui.contact;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.OtherContants;
import com.galdeza.ichat.view.areawheel.WheelView;

import java.util.Arrays;
import java.util.List;

/**
 * 银行选择弹出窗
 * 
 */
public class BankDialog {
	private static Dialog mdia;
	static WheelView mWvBank = null;
	static List<String> banks = null;

	public static void showDia(final Activity mContext,final IBankBack bankBack) {
		// Dismisses any earlier dialog first, because mdia is overwritten below and the old one
		// could not be reached afterwards.
		hideDia();
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_select_bank, null);

		mWvBank = (WheelView) v.findViewById(R.id.wv_bank);
		banks = Arrays.asList(OtherContants.BANKNAMES);
		BankNameAdapter bankadapter = new BankNameAdapter(mContext, banks);
		mWvBank.setViewAdapter(bankadapter);

		View close = v.findViewById(R.id.iv_dialog_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDia();
			}
		});
		View submit = v.findViewById(R.id.dialogSendGiftConfirmBtn);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null callback the confirm button does nothing and leaves the dialog open;
				// only the close icon dismisses it.
				if (bankBack != null) {
					// The wheel index points straight into banks; for example, item 2 gives the
					// third name in BANKNAMES.
					String bankName = banks.get(mWvBank.getCurrentItem());
					bankBack.getBack(bankName);
					hideDia();
				}
			}
		});
		mdia = new Dialog(mContext, R.style.custom_dialog);
		mdia.setCanceledOnTouchOutside(false);
		// Back and outside taps cannot close the dialog, so the close icon and confirm are the
		// only ways out.
		mdia.setCancelable(false);
		mdia.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mdia.show();
	}

	public static void hideDia() {
		if (mdia != null) {
			mdia.dismiss();
		}
	}

	public interface IBankBack {
		public void getBack(String bankName);
	}
}
