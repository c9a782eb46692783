/*
 * Shows a nearby screen with two tabs, users and videos, each backed by a child fragment placed in
 * one container. initViews must run first: it takes the children the child manager already holds
 * under their tags or makes new ones, wires the buttons, and shows the user tab. After that the
 * two tab buttons call replace, which only hides one child and shows the other, and swaps the
 * header styling. Filter clicks go straight to the user child and camera clicks to the video
 * child, so those buttons only work because each child is itself a click listener.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.BaseFragment;

public class NearbyFragment extends BaseFragment implements View.OnClickListener {

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private Button btnUser;
	private Button btnVideo;
	private Button btnFilter;
	private ImageView btnCamera;
	private FrameLayout frameLayout;
	private NearbyUserFragment nearbyUserFragment;
	private NearbyVideoFragment nearbyVideoFragment;
	/**
	 * The tags are how initViews finds existing children again, so each must stay unique within
	 * the child manager.
	 */
	private static final String TAG_USER = "nearby_user";
	private static final String TAG_VIDEO = "nearby_video";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nearby, container, false);
	}
	
	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void initViews() {
		
		fragmentManager = getChildFragmentManager();
		// Reuse children the manager restored after recreation instead of stacking new copies.
		nearbyUserFragment = (NearbyUserFragment) fragmentManager.findFragmentByTag(TAG_USER);
		nearbyVideoFragment = (NearbyVideoFragment) fragmentManager.findFragmentByTag(TAG_VIDEO);
		if (nearbyUserFragment == null) {
			nearbyUserFragment = new NearbyUserFragment();
		}
		if (nearbyVideoFragment == null) {
			nearbyVideoFragment = new NearbyVideoFragment();
		}
		
		btnUser = (Button) findViewById(R.id.btn_user);
		btnVideo = (Button) findViewById(R.id.btn_video);
		btnFilter = (Button) findViewById(R.id.btn_filter);
		btnCamera = (ImageView) findViewById(R.id.btn_camera);
		
		
		btnUser.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		// These two buttons are handled by the child fragments, not by this fragment's onClick.
		btnFilter.setOnClickListener(nearbyUserFragment);
		btnCamera.setOnClickListener(nearbyVideoFragment);

		btnFilter.setVisibility(View.VISIBLE);

		// Each child is added only if the manager does not already hold it. Later tab switches only hide and show them.
		fragmentTransaction = fragmentManager.beginTransaction();
		
		if (!nearbyUserFragment.isAdded()) {
			fragmentTransaction.add(R.id.layout_near_by,nearbyUserFragment,TAG_USER);
		}
		if (!nearbyVideoFragment.isAdded()) {
			fragmentTransaction.add(R.id.layout_near_by,nearbyVideoFragment,TAG_VIDEO);
		}
		
		// The user tab is shown first whether the children were newly added or already held.
		fragmentTransaction.hide(nearbyVideoFragment);
		fragmentTransaction.show(nearbyUserFragment);
		fragmentTransaction.commit();
		

	}
	
	private void replace(boolean isUserFragment){
		if (isUserFragment) {
			

			// The active tab's button is disabled, so tapping it again cannot start another
			// transaction for the tab already shown.
			btnUser.setEnabled(false);
			btnVideo.setEnabled(true);
			
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(nearbyVideoFragment);
			fragmentTransaction.show(nearbyUserFragment);
			fragmentTransaction.commit();
			
			// Filter belongs to the user tab and camera to the video tab; each is visible only
			// while its tab is shown.
			btnFilter.setVisibility(View.VISIBLE);
			btnCamera.setVisibility(View.GONE);
			btnUser.setBackgroundResource(R.drawable.bg_nearby_video_header);
			btnVideo.setBackgroundResource(R.color.transparent);
			btnUser.setTextColor(Color.WHITE);
			btnVideo.setTextColor(Color.GRAY);

		} else {
			
			btnUser.setEnabled(true);
			btnVideo.setEnabled(false);
			
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(nearbyVideoFragment);
			fragmentTransaction.hide(nearbyUserFragment);
			fragmentTransaction.commit();
			
			btnFilter.setVisibility(View.GONE);
			btnCamera.setVisibility(View.VISIBLE);
			btnVideo.setBackgroundResource(R.drawable.bg_nearby_video_header);
			btnUser.setBackgroundResource(R.color.transparent);
			btnUser.setTextColor(Color.GRAY);
			btnVideo.setTextColor(Color.WHITE);
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
		// Only the two tab buttons reach here, because filter and camera clicks go to the child
		// fragments.
		switch (v.getId()) {
		case R.id.btn_user:
			replace(true);
			break;
		case R.id.btn_video:
			replace(false);
			break;
		default:
			break;
		}
		
	}
}
