/*
 * Gallery grid for picking device photos to send, or a single video. A DeviceImageLoader fills
 * allPhotos, which the grid adapter shares. onItemClick toggles a photo's select flag and its
 * place in selectedPhotos, capped at maxCount, while the done button mirrors the count. Pressing
 * done returns the selected list as SELECT_RESULT with RESULT_OK, or RESULT_CANCELED when nothing
 * is picked; tapping a video returns it at once.
 */
package com.galdeza.ichat.ui.chat;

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
import com.galdeza.ichat.ui.trendcenter.circlefriend.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class ChatImageChooseActivity extends CommonBaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<PhotoItem>>,
		AdapterView.OnItemClickListener {

	public static final String SELECT_MAX_COUNT = "select_max_count";
	public static final String SELECT_RESULT = "select_result";

	private LoaderManager loaderManager;

	private GridView gvPhoto;
	private TextView tvEmptyNotice;

	private ChatImageChooseAdapter adapter;
	private List<PhotoItem> allPhotos = new ArrayList<PhotoItem>();
	private ArrayList<PhotoItem> selectedPhotos = new ArrayList<PhotoItem>();
	private Button btnSubmit;
	private TextView tvTitle;

	private int maxCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_choose_image);

		// Callers pass the limit under SELECT_MAX_COUNT; without it up to 9 photos may be picked.
		maxCount = getIntent().getIntExtra(SELECT_MAX_COUNT, 9);
		initViews();

		loaderManager = getLoaderManager();
		loaderManager.initLoader(1, null, this);

	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("图片");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		btnSubmit = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnSubmit.setText("完成");
		btnSubmit.setEnabled(false);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setBackgroundResource(R.drawable.btn_chat_image_choose_submit);
		gvPhoto = (GridView) findViewById(R.id.gv_photo);
		gvPhoto.setEmptyView(findViewById(R.id.layout_empty));
		adapter = new ChatImageChooseAdapter(this, allPhotos);
		gvPhoto.setAdapter(adapter);
		gvPhoto.setOnItemClickListener(this);

		tvEmptyNotice = (TextView) findViewById(R.id.tv_empty_notice);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// An empty selection cancels instead of returning an empty list, so this button only
			// yields RESULT_OK with at least one photo.
			if (selectedPhotos.isEmpty()) {
				setResult(RESULT_CANCELED);
			} else {
				Intent intent = new Intent();
				intent.putExtra(SELECT_RESULT, selectedPhotos);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		}
	}

	@Override
	public Loader<List<PhotoItem>> onCreateLoader(int id, Bundle arg1) {
		return new DeviceImageLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<PhotoItem>> arg0, List<PhotoItem> data) {
		allPhotos.clear();
		allPhotos.addAll(data);
		// Items the loader already reports as selected are merged into selectedPhotos, skipping
		// ones it already contains, so a reload keeps the selection and the button count in step.
		for (PhotoItem pi : data) {
			if (pi.isSelect() && !selectedPhotos.contains(pi)) {
				selectedPhotos.add(pi);
			}
		}
		updateDoneButton();

		// The grid shows its empty view by itself; only the notice text is set here.
		if (data.isEmpty()) {
			tvEmptyNotice.setText("当前没有照片");
		}

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onLoaderReset(Loader<List<PhotoItem>> arg0) {
	}

	/**
	 * Shows the count against the limit, e.g. three picked with the default limit gives 完成(3/9);
	 * with none picked the button is disabled, so an empty result cannot be submitted this way.
	 */
	private void updateDoneButton() {
		int count = selectedPhotos.size();

		if (count == 0) {
			btnSubmit.setText("完成");
			btnSubmit.setEnabled(false);
		} else {
			btnSubmit.setText("完成(" + count + "/" + maxCount + ")");
			btnSubmit.setEnabled(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoItem pi = allPhotos.get(position);

		// A video ends the picker at once as a single result flagged with the isVideo extra, no
		// matter which photos were already selected.
		if (pi.isVideo()) {
			Intent intent = new Intent();
			intent.putExtra("isVideo", true);
			intent.putExtra(SELECT_RESULT, pi);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			if (pi.isSelect()) {
				pi.setSelect(false);
				selectedPhotos.remove(pi);
			} else {
				// At the limit, tapping another unselected photo does nothing; deselecting still
				// works because that branch is checked first.
				if (selectedPhotos.size() >= maxCount) {
					return;
				}
				pi.setSelect(true);
				selectedPhotos.add(pi);
			}

			updateDoneButton();
			adapter.notifyDataSetChanged();
		}
	}
}
