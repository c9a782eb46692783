/*
 * Full-screen pager over the image and video messages that ChatImageLoader returns for one
 * conversation, opening at the message the user tapped. initViews reads the conversation id, the
 * stranger and group flags and the tapped message from the intent, attaches the pager and starts
 * the loader. When the loader delivers, onLoadFinished refills the shared list, finds the tapped
 * message's position and moves the pager and the page counter there. The back key, or a tap inside
 * an image page, closes the screen with a zoom-out animation.
 */
package com.galdeza.ichat.ui.chat;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.loader.ChatImageLoader;
import com.galdeza.ichat.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatImageActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<List<BaseMessage>> {

	public static final String IS_STRANGER = "isStranger";
	public static final String IS_GROUP = "isGroup";
	public static final String FRIEND_ID = "friendId";
	public static final String CURRENT_MSG = "currentMsg";
	private TextView tvCurrentPage, tvTotalPage;
	private ViewPager vpPhoto;
	private ViewPagerAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so onLoadFinished changes what the pager
	 * shows by mutating it in place.
	 */
	private List<BaseMessage> list = new ArrayList<BaseMessage>();
	private boolean isStranger;
	private boolean isGroup;
	private String friendId;
	private BaseMessage currentMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_chat_image);
		initViews();
	}

	private void initViews() {
		Intent lastIntent = getIntent();
		friendId = lastIntent.getStringExtra(FRIEND_ID);
		isStranger = lastIntent.getBooleanExtra(IS_STRANGER, false);
		isGroup = lastIntent.getBooleanExtra(IS_GROUP, false);
		currentMsg = (BaseMessage) lastIntent.getSerializableExtra(CURRENT_MSG);

		vpPhoto = (ViewPager) findViewById(R.id.vp_photo);
		tvCurrentPage = (TextView) findViewById(R.id.tv_current_page);
		tvTotalPage = (TextView) findViewById(R.id.tv_total_page);
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
		vpPhoto.setAdapter(adapter);
		vpPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tvCurrentPage.setText(String.valueOf(position + 1));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Loader id 1; onCreateLoader builds the loader from the extras read above, so those
		// fields must be set before this call.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader<List<BaseMessage>> onCreateLoader(int arg0, Bundle arg1) {
		return new ChatImageLoader(this, friendId, isStranger, isGroup);
	}

	@Override
	public void onLoadFinished(Loader<List<BaseMessage>> arg0, List<BaseMessage> data) {
		list.clear();
		list.addAll(data);
		int currentPage = 0;
		// Matches by keyId; if the tapped message is not in the loaded list, currentPage stays 0
		// and the first item is shown. For example, with five items and the tapped one at index 3,
		// the pager opens on it and the counter reads 4 of 5.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getKeyId().equals(currentMsg.getKeyId())) {
				currentPage = i;
				break;
			}
		}
		adapter.notifyDataSetChanged();
		vpPhoto.setCurrentItem(currentPage);
		tvTotalPage.setText(String.valueOf(list.size()));
		tvCurrentPage.setText(String.valueOf(currentPage + 1));
	}

	@Override
	public void onLoaderReset(Loader<List<BaseMessage>> arg0) {
	}

	protected class ViewPagerAdapter extends FragmentStatePagerAdapter {

		private List<BaseMessage> data;

		public ViewPagerAdapter(FragmentManager fm, List<BaseMessage> data) {
			super(fm);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Fragment getItem(int position) {
			BaseMessage message = data.get(position);
			Fragment fragment;
			// Message types "8" and "9" get a video page; every other type gets an image page.
			if (message.getMsgType().equals("8") || message.getMsgType().equals("9")) {
				fragment = ChatVideoFragment.newInstance(message);
			} else {
				fragment = ChatImageFragment.newInstance(message);
			}
			return fragment;
		}

		/**
		 * Returning POSITION_NONE makes the pager drop and rebuild every page on
		 * notifyDataSetChanged, so pages follow the reloaded list instead of keeping old
		 * fragments.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.zoomout);
			return true;
		}
		return false;
	}
}
