/*
 * Lets the user choose whether emoticon and video downloads use any network or only Wi-Fi, stored
 * as the boolean preference "flow_control_only_wifi". On creation the stored value decides which
 * of two check icons is shown. Each row click writes the new value and swaps the icons, so exactly
 * one icon stays visible.
 */
package com.galdeza.ichat.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.PreferenceUtils;

public class FlowControlActivity extends CommonBaseActivity implements
		View.OnClickListener {

	private TextView tvTitle;

	private ImageView ivAll, ivWifi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_control);

		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		$(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		$(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		$(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		tvTitle = $(R.id.TITLE_TEXT);
		tvTitle.setText("表情及视频下载");
		ivAll = $(R.id.iv_flow_control_all);
		ivWifi = $(R.id.iv_flow_control_wifi);
		$(R.id.layout_flow_control_all).setOnClickListener(this);
		$(R.id.layout_flow_control_wifi).setOnClickListener(this);
		// A missing preference reads as false, so on a first visit the all-networks option appears
		// selected.
		boolean isOnlyWifi = PreferenceUtils.getPrefBoolean(this,
				"flow_control_only_wifi", false);
		if (isOnlyWifi) {
			ivAll.setVisibility(View.GONE);
			ivWifi.setVisibility(View.VISIBLE);
		} else {
			ivAll.setVisibility(View.VISIBLE);
			ivWifi.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.layout_flow_control_all:
			// The preference is written before the icons change, so the screen always shows what
			// was saved; the Wi-Fi branch below is the mirror image.
			PreferenceUtils.setPrefBoolean(this, "flow_control_only_wifi",
					false);
			ivAll.setVisibility(View.VISIBLE);
			ivWifi.setVisibility(View.GONE);

			break;
		case R.id.layout_flow_control_wifi:
			PreferenceUtils
					.setPrefBoolean(this, "flow_control_only_wifi", true);
			ivAll.setVisibility(View.GONE);
			ivWifi.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}

}
