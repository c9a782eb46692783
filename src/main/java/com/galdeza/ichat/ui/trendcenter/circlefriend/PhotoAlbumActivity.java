/*
 * Lets the user pick photos from the device, up to nine in total including those already in
 * Bimp.drr. onCreate sets up the title bar and grid and starts a loader. onLoadFinished fills
 * photos with images not yet chosen, and onItemClick toggles selection against the combined limit.
 * The done button appends the picks to Bimp.drr, opens the publish screen when asked, and then
 * finishes. The done label is refreshed after every change.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.loader.DeviceImageLoader;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.chat.ChatImageChooseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布微友圈时从相册选图：选中的路径加到 Bimp.drr（连同已选的最多 9 张）。
 * 从微友圈首页进来（isFromOtherActivity）时，完成后打开发布页；从发布页进来时直接返回。
 */
public class PhotoAlbumActivity extends CommonBaseActivity implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<List<PhotoItem>>, AdapterView.OnItemClickListener {

	/**
	 * The limit covers Bimp.drr plus the current picks together, not the picks alone.
	 */
	private static final int MAX_COUNT = 9;

	/**
	 * photos is the list handed to the grid's adapter; selected holds the checked items in the
	 * order they were tapped.
	 */
	private List<PhotoItem> photos = new ArrayList<PhotoItem>();
	private List<PhotoItem> selected = new ArrayList<PhotoItem>();
	private ChatImageChooseAdapter adapter;
	private Button doneBtn;
	private TextView emptyTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_choose_image);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("相册");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		doneBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		doneBtn.setVisibility(View.VISIBLE);
		doneBtn.setOnClickListener(this);
		// Runs before any images load, so the label starts at the count already in Bimp.drr: three
		// earlier picks give "完成(3/9)".
		updateDoneButton();
		emptyTv = (TextView) findViewById(R.id.tv_empty_notice);
		GridView grid = (GridView) findViewById(R.id.gv_photo);
		grid.setEmptyView(findViewById(R.id.layout_empty));
		adapter = new ChatImageChooseAdapter(this, photos);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		// Loader id 1. On a configuration change, initLoader reuses the existing loader and
		// re-delivers its last result to onLoadFinished.
		getLoaderManager().initLoader(1, null, this);
	}

	private void updateDoneButton() {
		// Example: 3 earlier picks plus 2 new ones show "完成(5/9)".
		doneBtn.setText("完成(" + (Bimp.drr.size() + selected.size()) + "/" + MAX_COUNT + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoItem item = photos.get(position);
		// A checked item can always be unchecked, even at the limit; the limit check below only
		// blocks adding.
		if (item.isSelect()) {
			item.setSelect(false);
			selected.remove(item);
		} else {
			// Example: with 7 in Bimp.drr and 2 selected, the sum reaches 9, so another tap shows
			// the toast and changes nothing.
			if (Bimp.drr.size() + selected.size() >= MAX_COUNT) {
				showToask("最多选择" + MAX_COUNT + "张图片");
				return;
			}
			item.setSelect(true);
			selected.add(item);
		}
		updateDoneButton();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Paths are appended in tap order after the earlier ones; the Bimp.drr filter at load
			// time keeps them from reappearing in the grid.
			for (PhotoItem item : selected) {
				Bimp.drr.add(item.getPath());
			}
			// If isFromOtherActivity is false, or nothing has been chosen at all, the activity
			// just closes, and the only lasting change is to Bimp.drr.
			if (getIntent().getBooleanExtra("isFromOtherActivity", false) && Bimp.drr.size() > 0) {
				Intent it = new Intent(this, CirclePublishActivity.class);
				it.putExtra("isFromOtherActivity", true);
				startActivity(it);
			}
			finish();
			break;
		}
	}

	@Override
	public Loader<List<PhotoItem>> onCreateLoader(int id, Bundle args) {
		return new DeviceImageLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<PhotoItem>> loader, List<PhotoItem> data) {
		// Clearing first makes a re-delivered result replace the grid rather than extend it.
		photos.clear();
		for (PhotoItem item : data) {
			// 只列图片，已选过的不再列出
			if (!item.isVideo() && !Bimp.drr.contains(item.getPath())) {
				photos.add(item);
				// Items already flagged by a previous delivery stay tracked, and contains prevents
				// double entries when results arrive again.
				if (item.isSelect() && !selected.contains(item)) {
					selected.add(item);
				}
			}
		}
		updateDoneButton();
		if (photos.isEmpty()) {
			// The grid shows its empty view on its own once the adapter is empty; only the message
			// is set here.
			emptyTv.setText("当前没有照片");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<List<PhotoItem>> loader) {
	}
}
