/*
 * Hosts three child video lists (nearby, hot and followed) in a ViewPager under a row of tab
 * buttons that mirror the selected page. onViewCreated builds the child fragments in tab order,
 * wires the adapter and keeps the current page's button disabled. onClick turns tab clicks into
 * page switches and a camera click into opening the recorder. The fragment list, the button states
 * and the click cases all rely on the same 0, 1, 2 index order, so it must stay consistent.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.ui.video.NearByFocusFragment;
import com.galdeza.ichat.ui.video.NearByVideosFragment;
import com.galdeza.ichat.ui.video.VideoRecorderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近-视频：附近、热门、关注三个页签（NearByVideosFragment、NearbyVideoHotFragment、NearByFocusFragment）。
 * 页签由 ViewPager 切换，各页在变为可见（setUserVisibleHint）时取数据；NearbyFragment 的拍摄按钮交由这里处理，
 * 打开录制去发布热门视频。
 */
public class NearbyVideoFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager viewPager;
	private Button nearbyBtn;
	private Button hotBtn;
	private Button focusBtn;
	/**
	 * Page fragments in tab order; the list is owned here and read by the pager adapter on demand.
	 */
	private List<Fragment> lists = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nearby_video, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		nearbyBtn = (Button) findViewById(R.id.btn_video_nearby);
		hotBtn = (Button) findViewById(R.id.btn_video_hot);
		focusBtn = (Button) findViewById(R.id.btn_video_focus);
		viewPager = (ViewPager) findViewById(R.id.vp_video_content);
		nearbyBtn.setOnClickListener(this);
		hotBtn.setOnClickListener(this);
		focusBtn.setOnClickListener(this);

		// 顺序与页签 0、1、2 对应；选中的页签按钮置为不可用
		lists.clear();
		// The list is cleared first so a recreated view does not append a second set of three
		// pages.
		lists.add(new NearByVideosFragment());
		lists.add(new NearbyVideoHotFragment());
		lists.add(new NearByFocusFragment());
		// Page 0 is the starting page, so its button is disabled up front; the page listener only
		// handles later changes.
		nearbyBtn.setEnabled(false);
		// FragmentPagerAdapter keeps its fragments in the child FragmentManager under a position
		// tag, so after recreation it may reuse an existing fragment instead of calling getItem.
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return lists.get(position);
			}

			@Override
			public int getCount() {
				return lists.size();
			}
		});
		// A limit of 2 keeps both other pages alive beside the current one, so with three pages
		// none is destroyed while switching tabs.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Exactly one button is disabled at a time: for position 1, nearby and focus are
				// enabled and hot is disabled.
				nearbyBtn.setEnabled(position != 0);
				hotBtn.setEnabled(position != 1);
				focusBtn.setEnabled(position != 2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_video_nearby:
			// Switching pages fires onPageSelected, which updates the button states, so no button
			// work is needed here.
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_video_hot:
			viewPager.setCurrentItem(1);
			break;
		case R.id.btn_video_focus:
			viewPager.setCurrentItem(2);
			break;
		case R.id.btn_camera:
			// The recorder gets isFromHotVideo set to true. This fragment registers itself only on
			// the three tab buttons, so this case runs only when another class attaches it to the
			// camera button.
			Intent intent = new Intent(getActivity(), VideoRecorderActivity.class);
			intent.putExtra("isFromHotVideo", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
