/*
 * Lists the device's videos from the media store on a background thread, shows them in a grid
 * behind one fixed leading tile, and uploads the video the user taps. getVideoData reads every
 * video, corrects its dimensions, gives it an MD5 id and puts a thumbnail in the image loader's
 * disc cache. It then hands the finished list to the handler, which appends it to data and
 * refreshes the adapter. The adapter shifts positions by one because position 0 is the tile that
 * calls goBack, and it starts a BitmapLoaderTask for items that still have no thumbnail.
 * uploadFile sends the chosen video and, on success, copies it into the video directory and opens
 * the publish screen.
 */
package com.galdeza.ichat.ui.video;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.network.VideoUploadHandler;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;
import com.yixia.weibo.sdk.FFMpegUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class LocalVideoActivity extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * Only the handler on the main thread adds to this list, and the adapter and BitmapLoaderTask
	 * read it with index position - 1.
	 */
	private ArrayList<LocalVideo> data = new ArrayList<LocalVideo>();
	private TextView tvNoDataNotice;
	private LocalVideoAdapter adapter;
	private TextView tvTitle;
	private GridView gvPhoto;
	private Thread getVideoThread;
	private boolean isFromCircle;
	private boolean isFromHotVideo;
	private boolean isFromChat;
	/**
	 * Set in onDestroy so that a late message from the loading thread cannot touch the views of a
	 * finished activity.
	 */
	private boolean destroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_local);

		isFromCircle = getIntent().getBooleanExtra("isFromCircle", false);
		isFromHotVideo = getIntent().getBooleanExtra("isFromHotVideo", false);
		isFromChat = getIntent().getBooleanExtra("isFromChat", false);
		// Thumbnails get rounded corners of radius 20 and are cached in memory and on disc; this
		// is set before initViews so getView can use it.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20)).build();

		initViews();
	}

	private void initViews() {
		$(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		$(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		$(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		tvTitle = (TextView) $(R.id.TITLE_TEXT);
		tvTitle.setText("本地视频");
		tvNoDataNotice = (TextView) $(R.id.tv_no_data_notice);
		gvPhoto = (GridView) $(R.id.gv_video);
		gvPhoto.setEmptyView($(R.id.layout_no_data));
		adapter = new LocalVideoAdapter();
		gvPhoto.setAdapter(adapter);
		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the extra tile added by getCount, so grid position p maps to data
				// index p - 1; tapping the third tile (position 2) uploads data.get(1).
				if (position == 0) {
					goBack();
				} else {
					LocalVideo item = data.get(position - 1);
					uploadFile(item);
				}
			}
		});

		// The dialog stays up until the handler receives the list from getVideoData.
		showProgressDialog("加载中，请稍候");
		getVideoData();
	}

	/**
	 * The thread builds a local list instead of filling the field, so data changes only in
	 * handleMessage on the main thread, and nothing appears until the whole scan is done.
	 */
	public void getVideoData() {
		getVideoThread = new Thread() {

			@SuppressWarnings("deprecation")
			public void run() {
				super.run();

				ArrayList<LocalVideo> data = new ArrayList<LocalVideo>();
				String[] thumbColumns = new String[] { Thumbnails.DATA, Thumbnails.VIDEO_ID };

				String[] mediaColumns = new String[] { Media.DATA, Media._ID, Media.SIZE, Media.WIDTH, Media.HEIGHT, Media.TITLE, Media.DATE_ADDED, Media.DURATION, Media.MIME_TYPE };

				// only videos up to 30 MB, newest first
				String selection = Media.SIZE + "<=?";
				Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, mediaColumns, selection, new String[] { "31457280" }, Media.DATE_ADDED + " DESC");

				if (cursor.moveToFirst()) {
					do {
						String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));

						LocalVideo video = new LocalVideo();
						video.setVideoPath(videoPath);

						// This is the media store row id, used only to find the matching thumbnail
						// row; the LocalVideo's own id is the file MD5 set below.
						int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
						int width = cursor.getInt(cursor.getColumnIndexOrThrow(Media.WIDTH));
						int height = cursor.getInt(cursor.getColumnIndexOrThrow(Media.HEIGHT));
						int duration = cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));

						// swap dimensions for videos rotated by 90 or 270 degrees
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						try {
							// Any failure here, including a missing value, is swallowed and leaves
							// the media store dimensions as they are, and release runs in every
							// case.
							retriever.setDataSource(videoPath);
							String rotation = retriever.extractMetadata(24);
							if (rotation.equals("90") || rotation.equals("270")) {
								int tmp = width;
								width = height;
								height = tmp;
							}
						} catch (Exception e) {
						} finally {
							try {
								retriever.release();
							} catch (IOException e) {
							}
						}
						long size = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));
						long createTime = cursor.getLong(cursor.getColumnIndexOrThrow(Media.DATE_ADDED));

						// The MD5 of the file content becomes the video id, which keys both the
						// disc-cache thumbnail and the copy stored after upload, so one file
						// always maps to the same cache entries.
						video.setId(FileUtil.getFileMD5(new File(videoPath)));
						video.setWidth(width);
						video.setHeight(height);
						video.setSize(size);
						video.setCreateTime(createTime);
						// Converts milliseconds to whole seconds, truncated, with a floor of 1:
						// 999 ms gives 1, 2500 ms gives 2 and 0 gives 1.
						if (duration < 1000) {
							duration = 1;
						} else {
							duration = duration / 1000;
						}
						video.setDuration(duration);

						String selectionThumnail = Thumbnails.VIDEO_ID + "=?";
						String[] selectionArgsThumnail = { id + "" };

						Cursor thumbCursor = getContentResolver().query(Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, selectionThumnail, selectionArgsThumnail, null);

						// A thumbnail is prepared here only when both dimensions are known;
						// otherwise the thumbnail path stays empty and getView falls back to
						// BitmapLoaderTask.
						if (width > 0 && height > 0) {
							String thumbnailKey = video.getId();
							// The target file sits in the image loader's disc cache under a key
							// built from the id, so ImageLoader can later display it by file path.
							File thumbnailFile = ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(thumbnailKey));
							// The media store thumbnail is copied if its file exists, and
							// otherwise a new one is generated from the video; the path is
							// recorded only when the copy or the generation succeeds.
							if (thumbCursor.moveToFirst()) {
								String thumbnailPath = thumbCursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
								if (new File(thumbnailPath).exists()) {
									try {
										FileUtils.copyFile(new File(thumbnailPath), thumbnailFile);
										video.setThumnailPath(thumbnailFile.getPath());
									} catch (IOException e) {
									}
								} else {
									if (generateVideoThumbnail(videoPath, thumbnailFile.getPath(), width, height)) {
										video.setThumnailPath(thumbnailFile.getPath());
									}
								}
							} else {
								if (generateVideoThumbnail(videoPath, thumbnailFile.getPath(), width, height)) {
									video.setThumnailPath(thumbnailFile.getPath());
								}
							}
						}
						// Closed whether or not the dimensions were valid.
						thumbCursor.close();
						data.add(video);
					} while (cursor.moveToNext());
				}
				cursor.close();

				// handleMessage acts only on what = 1.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = data;
				LocalVideoActivity.this.handler.sendMessage(msg);
			}
		};
		getVideoThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Drops a pending list message as well, so handleMessage cannot run after destruction even
		// before the destroyed check.
		handler.removeCallbacksAndMessages(null);
		try {
			getVideoThread.stop();
		} catch (Exception e) {
		}
	}

	/**
	 * Tries the FFMpeg capture at the given size first, for example "720x1280" for width 720 and
	 * height 1280. If that fails, it saves the platform's full-screen frame instead and reports
	 * success only if the file now exists.
	 */
	private boolean generateVideoThumbnail(String videoPath, String thumbnailPath, int width, int height) {
		boolean result = FFMpegUtils.captureThumbnails(videoPath, thumbnailPath, width + "x" + height, "1");
		if (!result) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.FULL_SCREEN_KIND);
			if (bitmap != null) {
				BitmapUtil.saveBitmap(bitmap, new File(thumbnailPath));
				bitmap.recycle();
				result = new File(thumbnailPath).exists();
			}
		}
		return result;
	}

	private DisplayImageOptions options;
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	/**
	 * getView creates this task for items with no thumbnail path. It makes a frame off the main
	 * thread, then on the main thread saves it to the same disc-cache path getVideoData uses and
	 * records that path on the item, so later getView calls load it through ImageLoader.
	 */
	public class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {

		int w = 0, h = 0;
		String videopath;
		ImageView imv;
		int position;
		LocalVideo item;

		public BitmapLoaderTask(String videopath, ImageView imv, int position) {
			this.videopath = videopath;
			this.imv = imv;
			this.position = position;
			// position is a grid position, so the item is data at position - 1, fixed when the
			// task is built.
			item = data.get(position - 1);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				File f = new File(ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(item.getId())).getPath());
				BitmapUtil.saveBitmap(result, f);
				result.recycle();
				data.get(position - 1).setThumnailPath(ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(item.getId())).getPath());
				// Dimensions taken from the frame replace the item's own only when those are
				// unknown.
				if (data.get(position - 1).getWidth() <= 0 || data.get(position - 1).getHeight() <= 0) {
					data.get(position - 1).setWidth(w);
					data.get(position - 1).setHeight(h);
				}
				String path = ImageDownloader.Scheme.FILE.wrap(data.get(position - 1).getThumnailPath());
				// The ImageView may have been recycled for another position while the task ran, so
				// the image is shown only if the tag set in getView still matches; the path is
				// saved either way.
				if (Integer.valueOf(position).equals(imv.getTag())) {
					ImageLoader.getInstance().displayImage(path, imv, options);
				}
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videopath, Thumbnails.FULL_SCREEN_KIND);
				w = thumbnail.getWidth();
				h = thumbnail.getHeight();
				if (thumbnail != null) {
					// When the item's dimensions are known, the frame is scaled to them, which
					// keeps the swap made for rotated videos; otherwise it keeps the frame's own
					// size.
					if (item.getWidth() > 0 && item.getHeight() > 0) {
						thumbnail = Bitmap.createScaledBitmap(thumbnail, item.getWidth(), item.getHeight(), false);
					} else {
						thumbnail = Bitmap.createScaledBitmap(thumbnail, w, h, false);
					}
					bitmap = thumbnail;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}

	class LocalVideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One more than data, for the leading tile.
			return data.size() + 1;
		}

		@Override
		public LocalVideo getItem(int position) {
			// Position 0 has no item, and getView calls this only for positions of 1 or more.
			return data.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(LocalVideoActivity.this).inflate(R.layout.item_video_recent, parent, false);
				holder = new ViewHolder();
				holder.ivThumnail = (ImageView) convertView.findViewById(R.id.iv_thumnail);
				holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
				holder.cbSelected = (CheckBox) convertView.findViewById(R.id.cb_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Records which position this view now shows, so BitmapLoaderTask can check it.
			holder.ivThumnail.setTag(position);
			if (position == 0) {
				// Cancels any pending ImageLoader load on a recycled view so that it does not
				// overwrite the fixed tile icon.
				ImageLoader.getInstance().cancelDisplayTask(holder.ivThumnail);
				holder.ivThumnail.setImageResource(R.drawable.icon_video_local_record);
				holder.ivPlay.setVisibility(View.GONE);
			} else {
				LocalVideo item = getItem(position);
				holder.ivPlay.setVisibility(View.VISIBLE);
				if (StringUtils.isNotEmpty(item.getThumnailPath())) {
					String path = ImageDownloader.Scheme.FILE.wrap(item.getThumnailPath());
					ImageLoader.getInstance().displayImage(path, holder.ivThumnail, options);
				} else {
					// Clears the old image from a recycled view while the task runs; each getView
					// call for such an item starts a new task until one of them stores a path.
					holder.ivThumnail.setImageBitmap(null);
					new BitmapLoaderTask(item.getVideoPath(), holder.ivThumnail, position).execute();
				}
			}
			return convertView;
		}

		class ViewHolder {
			CheckBox cbSelected;
			ImageView ivThumnail, ivPlay;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && !destroyed) {
				hideProgressDialog();
				// Appends rather than replaces; initViews calls getVideoData once.
				data.addAll((Collection<? extends LocalVideo>) msg.obj);
				tvNoDataNotice.setText("没数据");
				adapter.notifyDataSetChanged();
			}
		};
	};

	/**
	 * If the upload fails, a dialog offers a retry that calls uploadFile again with the same
	 * video. If it completes, the file is copied and the publish screen opens while this one
	 * finishes. Exceptions raised while starting the upload are swallowed.
	 */
	private void uploadFile(final LocalVideo video) {
		showProgressDialog("正在上传");
		try {
			VideoUploadHandler videoUploadHandler = new VideoUploadHandler();
			videoUploadHandler.setOnVideoFileUploadCallback(new VideoUploadHandler.OnVideoFileUploadCallback() {

				@Override
				public void failed(final LocalVideo video, Exception e) {
					hideProgressDialog();
					final CustomDialog dialog = new CustomDialog(LocalVideoActivity.this);
					dialog.setTitle("上传失败");
					dialog.setMessage("上传失败，是否重试");
					dialog.setButtonsText("取消", "确定");
					dialog.setOperationListener(new CustomDialog.OnOperationListener() {
						@Override
						public void onRightClick() {
							dialog.cancel();
							uploadFile(video);
						}

						@Override
						public void onLeftClick() {
							dialog.cancel();
						}
					});
					dialog.show();
				}

				@Override
				public void complete(LocalVideo video) {
					hideProgressDialog();
					// The key is the MD5 of the icon URL built from id + ".mp4", and the copy goes
					// into a folder named by that key inside VIDEO_DIR under the same name. A
					// failed copy is ignored, and the publish screen still gets the original path.
					String videoKey = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(video.getId() + ".mp4"));
					File videoFile = new File(Constant.VIDEO_DIR + File.separator + videoKey, videoKey);
					try {
						FileUtils.copyFile(new File(video.getVideoPath()), videoFile);
					} catch (IOException e) {
					}
					Intent intent = new Intent(LocalVideoActivity.this, HotViedeoPublishActivity.class);
					intent.putExtra("videoPath", video.getVideoPath());
					intent.putExtra("thumnailPath", video.getThumnailPath());
					intent.putExtra("thumnailKey", video.getId());
					intent.putExtra("LocalVideo", video);
					startActivity(intent);
					finish();
				}

			});
			showProgressDialog("正在上传", false);
			videoUploadHandler.upload(video);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			goBack();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	/**
	 * Opened from chat, this just closes; otherwise it opens the recorder screen, passes the
	 * origin flags on and closes.
	 */
	private void goBack() {
		if (isFromChat) {
			finish();
		} else {
			Intent intent = new Intent(this, VideoRecorderActivity.class);
			// Reads the extras again, using the field values only as defaults.
			intent.putExtra("isFromCircle", getIntent().getBooleanExtra("isFromCircle", isFromCircle));
			intent.putExtra("isFromHotVideo", getIntent().getBooleanExtra("isFromHotVideo", isFromHotVideo));
			intent.putExtra("isFromChat", isFromChat);
			startActivity(intent);
			finish();
		}
	}

}
