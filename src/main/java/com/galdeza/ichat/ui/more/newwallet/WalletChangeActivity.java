/*
 * Shows the change balance passed in the "wallet_change" extra and links to withdrawal and to a
 * detail list. The number is formatted by StringUtils.NumFormat; without the extra the text view
 * keeps its layout content.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

public class WalletChangeActivity extends CommonBaseActivity implements
		View.OnClickListener {
	private String mWalletChange;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_change);
		this.mWalletChange = getIntent().getStringExtra("wallet_change");
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(this
				.getString(R.string.wallet_change));
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		TextView tvWalletChange = (TextView) findViewById(R.id.tv_wallet_change);
		if (mWalletChange != null) {
			tvWalletChange.setText(StringUtils.NumFormat(mWalletChange));
		}

		Button btnRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("零钱明细");
		btnRight.setOnClickListener(this);
		findViewById(R.id.tv_wallet_withdrawal).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.tv_wallet_withdrawal:
			// Finishing before starting the withdrawal screen drops this screen from the back
			// stack, so going back from withdrawal leads to the screen that opened this one.
			finish();
			startActivity(WalletChangeWithdrawalActivity.class);
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// The detail screen is opened with "details" set to "jpettyDetail", matching the
			// "jpetty" field that holds the change balance on the wallet screen.
			Intent intent=new Intent(this,JCoinDetailActivity.class);
			intent.putExtra("details", "jpettyDetail");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
