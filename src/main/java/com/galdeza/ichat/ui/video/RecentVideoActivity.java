/*
 * Shows the user's recent videos from LocalVideoDBManager in a grid and lets them pick one,
 * preview it or delete several. A click either returns the video to the caller (chat), opens
 * VideoPreviewActivity, or, in delete mode, toggles the video in seletedData. delete() writes
 * those picks to the database and the in-memory list. When opened from hot video, the adapter puts
 * an extra cell at position 0 that opens LocalVideoActivity, so grid positions are one more than
 * list indexes. The isFrom* extras are read once in onCreate and passed on to every screen this
 * one opens.
 */
package com.galdeza.ichat.ui.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.db.LocalVideoDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ToastManager;
import com.galdeza.ichat.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentVideoActivity extends CommonBaseActivity implements View.OnClickListener {
	private GridView gvPhoto;
	/**
	 * Loaded when the activity object is constructed, before onCreate, and never reloaded. Only
	 * delete() changes it afterwards.
	 */
	private List<LocalVideo> data = LocalVideoDBManager.getManager().queryRecentVideo();
	private RecentVideoAdapter adapter;
	private Button btnRight;
	private View layoutDelete;
	private TextView tvTitle;
	/**
	 * Holds the videos picked for deletion. deleteItemClick, delete and the adapter's checkbox
	 * listener all use it, and it matches videos with contains/remove (equals).
	 */
	private List<LocalVideo> seletedData = new ArrayList<LocalVideo>();
	private boolean isDeleteMode = false;
	private boolean isFromCircle;
	private boolean isFromHotVideo;
	private boolean isFromChat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_rencent);
		isFromCircle = getIntent().getBooleanExtra("isFromCircle", false);
		isFromHotVideo = getIntent().getBooleanExtra("isFromHotVideo", false);
		isFromChat = getIntent().getBooleanExtra("isFromChat", false);
		initViews();

	}

	private void initViews() {
		$(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		$(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		$(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		tvTitle = ((TextView) $(R.id.TITLE_TEXT));
		tvTitle.setText("最近小视频");
		$(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		btnRight = ((Button) $(R.id.TOP_RIGHT_BUTTON));
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		btnRight.setText("清除");
		$(R.id.btn_video_rencent_delete).setOnClickListener(this);
		layoutDelete = $(R.id.layout_video_rencent_delete);

		gvPhoto = (GridView) $(R.id.gv_video);
		adapter = new RecentVideoAdapter();
		gvPhoto.setAdapter(adapter);
		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first cell opens the local video picker when it is shown
				if (adapter.isShowLocalVideoItem() && position == 0) {
					Intent intent = new Intent(RecentVideoActivity.this, LocalVideoActivity.class);
					// These extras are read from the incoming intent again. They give the same
					// values as the fields set in onCreate.
					intent.putExtra("isFromCircle", getIntent().getBooleanExtra("isFromCircle", false));
					intent.putExtra("isFromHotVideo", getIntent().getBooleanExtra("isFromHotVideo", false));
					intent.putExtra("isFromChat", isFromChat);
					startActivity(intent);
					finish();
				} else {
					try {
						LocalVideo o = adapter.getItem(position);
						if (isDeleteMode)
							deleteItemClick(o);
						else {
							if (isFromChat) {
								Intent intent = new Intent();
								intent.putExtra("video", o);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Intent intent = new Intent(RecentVideoActivity.this, VideoPreviewActivity.class);
								intent.putExtra("video", o);
								// isFromCircle wins if both flags are set. isFromGaldeza is always
								// sent to the preview.
								if (isFromCircle) {
									intent.putExtra("isFromCircle", true);
								} else if (isFromHotVideo) {
									intent.putExtra("isFromHotVideo", true);
								}
								intent.putExtra("isFromGaldeza", true);
								startActivity(intent);
								finish();
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 0 handles a picked file: files over 30 * 1024 * 1024 = 31,457,280 bytes
			// get a toast. Otherwise the text after the last dot is compared with "mp4". With no
			// dot, lastIndexOf gives -1, so the whole name is compared.
			if (requestCode == 0) {
				Uri uri = data.getData();
				String path = UriUtils.getPath(this, uri);
				File file = new File(path);
				if (file.length() > 30 * 1024 * 1024) {
					ToastManager.getManager().show("当前文件大于30MB");
				} else {
					String name = file.getName();
					if (name.substring(name.lastIndexOf(".") + 1).equals("mp4")) {
						ToastManager.getManager().show("mp4");
					} else {
						ToastManager.getManager().show("!mp4");
					}
				}
			}
		}
		// This check is separate from the block above. Code 0x10 passes whatever the started
		// screen returned back to this screen's caller, or just closes on cancel.
		if (requestCode == 0x10) {
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then goBack chooses between closing and reopening
		// the recorder.
		super.onBackPressed();
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			goBack();
			break;
		case R.id.btn_video_rencent_delete:
			delete();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Flips between browse and delete mode. seletedData is not cleared here, so earlier
			// picks show as checked again on re-entry. The refresh makes getView show or hide
			// every checkbox.
			isDeleteMode = !isDeleteMode;
			if (isDeleteMode) {
				btnRight.setText("取消");
				layoutDelete.setVisibility(View.VISIBLE);
			} else {
				btnRight.setText("清除");
				layoutDelete.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void goBack() {
		if (isFromChat) {
			finish();
		} else {
			// Outside chat, back goes to the recorder instead of just closing. It forwards the
			// same isFrom* flags so the recorder keeps its context.
			Intent intent = new Intent(this, VideoRecorderActivity.class);
			intent.putExtra("isFromCircle", getIntent().getBooleanExtra("isFromCircle", isFromCircle));
			intent.putExtra("isFromHotVideo", getIntent().getBooleanExtra("isFromHotVideo", isFromHotVideo));
			intent.putExtra("isFromChat", isFromChat);
			startActivity(intent);
			finish();
		}
	}

	private void delete() {
		if (!seletedData.isEmpty()) {
			// Rows are deleted by id one at a time. The in-memory list is then trimmed with
			// removeAll so the grid matches without a new query.
			for (LocalVideo c : seletedData) {
				LocalVideoDBManager.getManager().delete(c.getId());
			}
			ToastManager.getManager().show("删除成功");
			data.removeAll(seletedData);
			seletedData.clear();
			adapter.notifyDataSetChanged();
		} else
			ToastManager.getManager().show("请先选择要删除的视频");
	}

	/**
	 * Toggles membership, so tapping the same video twice leaves it unselected.
	 */
	private void deleteItemClick(LocalVideo video) {
		if (seletedData.contains(video)) {
			seletedData.remove(video);
		} else {
			seletedData.add(video);
		}
		adapter.notifyDataSetChanged();
	}

	private class RecentVideoAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Thumbnails are neither memory- nor disk-cached. They are drawn with a 20 px corner
		 * radius in RGB_565, with the same default background while loading, on failure and for an
		 * empty URI.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.circle_default_bg).showImageOnFail(R.drawable.circle_default_bg).cacheInMemory(false)
				.cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(20)).showImageOnLoading(R.drawable.circle_default_bg).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(false).build();

		public boolean isShowLocalVideoItem() {
			return isFromHotVideo;
		}

		@Override
		public int getCount() {
			// Example: 5 stored videos with the add cell showing gives 6 cells. Otherwise it gives
			// 5.
			return isShowLocalVideoItem() ? data.size() + 1 : data.size();
		}

		@Override
		public LocalVideo getItem(int position) {
			// Maps a grid position to a list index. Position 1 with the add cell becomes
			// data.get(0).
			return isShowLocalVideoItem() ? data.get(position - 1) : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(RecentVideoActivity.this).inflate(R.layout.item_video_recent, parent, false);
				holder = new ViewHolder();
				holder.ivThumnail = (ImageView) convertView.findViewById(R.id.iv_thumnail);
				holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
				holder.cbSelected = (CheckBox) convertView.findViewById(R.id.cb_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell shows a fixed icon with no play mark or checkbox. Its tag is cleared so
			// a recycled view that later shows a video loads that video's thumbnail.
			if (isShowLocalVideoItem() && position == 0) {
				holder.ivThumnail.setImageResource(R.drawable.icon_video_recent_add);
				holder.ivThumnail.setTag(null);
				holder.ivPlay.setVisibility(View.GONE);
				holder.cbSelected.setVisibility(View.GONE);
			} else {
				LocalVideo o = getItem(position);
				Object tag = holder.ivThumnail.getTag();
				// The tag holds the LocalVideo last shown in this recycled view. Comparing by
				// identity skips reloading when a refresh (such as a delete-mode toggle) keeps the
				// same objects.
				if (tag == null || tag != o) {
					ImageLoader.getInstance().displayImage("file://" + o.getThumnailPath(), holder.ivThumnail, options);
					holder.ivThumnail.setTag(o);
				}
				holder.ivPlay.setVisibility(View.VISIBLE);
				if (isDeleteMode) {
					holder.cbSelected.setVisibility(View.VISIBLE);
					// Stores the data index, not the grid position, because onCheckedChanged reads
					// it straight into data.get. Example: grid position 3 with the add cell shown
					// stores 2.
					holder.cbSelected.setTag((isShowLocalVideoItem() && position != 0) ? position - 1 : position);
					holder.cbSelected.setChecked(seletedData.contains(o));
				} else {
					holder.cbSelected.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			// The tag is the data index set in getView, so no add-cell offset is applied here.
			int position = (Integer) view.getTag();
			if (isChecked) {
				seletedData.add(data.get(position));
			} else {
				seletedData.remove(data.get(position));
			}
		}

		class ViewHolder {
			ImageView ivThumnail;
			ImageView ivPlay;
			CheckBox cbSelected;
		}
	}
}
