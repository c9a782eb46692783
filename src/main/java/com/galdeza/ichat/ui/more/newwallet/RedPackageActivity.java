/*
 * Displays the activity_red_package layout and adds no behavior of its own.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.app.Activity;
import android.os.Bundle;

import com.galdeza.ichat.R;

/**
 * 红包
 */
public class RedPackageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_package);
	}
	


}
