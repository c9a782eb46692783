/*
 * Hosts one NearbyVideoFragment in R.id.fra_content under a top bar whose back button closes the
 * activity. When the activity is recreated, the fragment manager has already restored the
 * fragment. onCreate therefore looks it up by container id and adds a new one only when none is
 * found.
 */
package com.galdeza.ichat.ui.contact.task;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.ChatBaseFragmentActivity;
import com.galdeza.ichat.ui.trendcenter.NearbyVideoFragment;

public class TaskVideoActivity extends ChatBaseFragmentActivity implements
		View.OnClickListener {

	NearbyVideoFragment nearbyVideoFragment;
	FragmentManager fm;
	FragmentTransaction ft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_video);
		initViews();

		fm = getSupportFragmentManager();
		// Without this lookup, a recreated activity would stack a second fragment on top of the
		// restored one.
		if (savedInstanceState != null) {
			nearbyVideoFragment = (NearbyVideoFragment) fm.findFragmentById(R.id.fra_content);
		}
		if (nearbyVideoFragment == null) {
			ft = fm.beginTransaction();
			nearbyVideoFragment = new NearbyVideoFragment();
			ft.add(R.id.fra_content, nearbyVideoFragment);
			ft.show(nearbyVideoFragment);
			ft.commit();
		}

	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		TextView tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText(getString(R.string.video_hot));
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		}
	}

}
