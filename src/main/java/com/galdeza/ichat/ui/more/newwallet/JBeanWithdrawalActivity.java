/*
 * Hosts the jbean withdrawal screens in one container, starting with the balance fragment, and
 * handles the server reply to a withdrawal. InputJBeanWithdrawalFragment writes its outgoing
 * MsgBody into the public message field. onReplyReceived compares reply ids with that field; on
 * code 200 it shows a tip for three seconds, then pops back to the balance fragment. The back
 * button walks the fragment back stack before closing, and the top-right button opens the
 * withdrawal record list.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.dialog.Wallet2PayTipDialog;
import com.galdeza.ichat.ui.base.BaseFragmentActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;

public class JBeanWithdrawalActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView tITLE;
	private FragmentManager fm;
	/**
	 * Starts as an empty MsgBody so it is not null before the first withdrawal is sent.
	 */
	public MsgBody message = new MsgBody();
	private Wallet2PayTipDialog mTipDailog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jbean_withdrawal);
		fm = getSupportFragmentManager();
		initUI();
		// After a rotation the manager brings the fragment back itself.
		if (savedInstanceState == null) {
			initFragment();
		}
	}

	private void initFragment() {
		// Passes the activity's manager so the fragment can swap the container within the same
		// back stack.
		JBeanWithdrawalFragment fragment = new JBeanWithdrawalFragment(fm);
		fm.beginTransaction()
				.add(R.id.jbeanwithdrawal_framelayout, fragment).commit();
	}

	private void initUI() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		tITLE = (TextView) findViewById(R.id.TITLE_TEXT);
		Button wdRecord=(Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		wdRecord.setText("提现记录");
		wdRecord.setVisibility(View.VISIBLE);
		wdRecord.setOnClickListener(this);
		tITLE.setText("聚豆提现");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			// Leaves the input step first, returning to the balance fragment, and only closes the
			// screen when no step is stacked.
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
			} else {
				finish();
			}
			break;
		case R.id.TOP_RIGHT_BUTTON:
			Intent intent = new Intent(this, JBeanWithdrawalRecordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onReplyReceived(MsgBody body) {
		super.onReplyReceived(body);
		Log.e("MsgBody", body.toString());
		// Replies for other messages are only logged; any non-200 code for this message goes to
		// ReturnCodeUtil.
		if (body.getMsgid() != null
				&& message.getMsgid().equals(body.getMsgid())) {
			if ("200".equals(body.getCode())) {
				if (mTipDailog == null) {
					mTipDailog = new Wallet2PayTipDialog(this);
				}
				mTipDailog.show();
				// Posting through the title view delays the close; the pop returns to the balance
				// fragment, whose onResume reloads the balance.
				tITLE.postDelayed(new Runnable() {

					@Override
					public void run() {
						mTipDailog.cancel();
						fm.popBackStack();
					}
				}, 3 * 1000);
			} else {
				ReturnCodeUtil.showToast(body);
			}
		}
	}
}
