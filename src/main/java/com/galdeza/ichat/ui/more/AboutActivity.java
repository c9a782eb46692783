/*
 * Shows the app name and version name together and starts an update check on request. The back
 * button and the update button share one click handler that tells them apart by view id.
 */
package com.galdeza.ichat.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.network.UpgradeManger;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.AppTools;

/**
 * 关于：应用名称、版本号，检查更新。
 */
public class AboutActivity extends CommonBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("关于");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.app_name) + " "
				+ AppTools.getVersionName(getApplicationContext()));
		findViewById(R.id.btn_about_update).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_about_update:
			// Each tap builds a new UpgradeManger and runs it with the flag true.
			new UpgradeManger(this).excute(true);
			break;
		default:
			break;
		}
	}
}
