/*
 * Shows the card-detail screen by inflating a fixed layout, with no loading or click handling.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.app.Activity;
import android.os.Bundle;

import com.galdeza.ichat.R;

/**
 * 积卡详情
 */
public class JCardDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jcard_detail);
	}

}
