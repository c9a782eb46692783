/*
 * Shows a preview of a recorded local video passed in the intent, plays it with a progress bar and
 * a mm:ss duration label, and lets the user choose a cover frame from thumbnails captured once per
 * second. After the player is prepared, a background task captures the frames and posts each path
 * to the main-thread handler, which appends it to the list backing the horizontal adapter. Picking
 * a frame copies it over the video's thumbnail file. On finish, a changed cover is uploaded before
 * moving on to a publish screen or returning a result.
 */
package com.galdeza.ichat.ui.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.horizontalview.AdapterView;
import com.galdeza.ichat.horizontalview.HListView;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CirclePublishActivity;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.util.ToastManager;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.FFMpegUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;

public class VideoPreviewActivity extends CommonBaseActivity implements View.OnClickListener {
	private SurfaceVideoView videoView;
	private ProgressBar pbVideo;
	private TextView tvDuration;
	private ImageView ivPlay;
	private HListView lvThumbnail;
	private LocalVideo video;
	private static final int WHAT_UPDATE_VIDEO_PROGRESS = 2;
	private static final int WHAT_VIDEO_PLAY_COMPLETE = 3;
	private ArrayList<String> thumnails = new ArrayList<String>();
	private SimpleDateFormat durationFormatter = new SimpleDateFormat("mm:ss");
	private ThumbnailAdapter adapter;
	private volatile int thumnailSelectedPosition = 0;
	private String thumnailPath;
	private boolean isChangeThumnail;
	private File thumnailFile;

	/**
	 * Runs on the main thread, so the thumbnail list and its adapter are only changed here, even
	 * though frames are captured in the background. What 1 carries a new frame path; the progress
	 * message re-posts itself every 30 ms until the completion message removes it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				// a captured thumbnail path
				thumnails.add((String) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
			case WHAT_UPDATE_VIDEO_PROGRESS:
				pbVideo.setProgress(videoView.getCurrentPosition());
				handler.sendEmptyMessageDelayed(WHAT_UPDATE_VIDEO_PROGRESS, 30);
				break;
			case WHAT_VIDEO_PLAY_COMPLETE:
				pbVideo.setProgress(videoView.getCurrentPosition());
				handler.removeMessages(WHAT_UPDATE_VIDEO_PROGRESS);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_preview);
		// The formatter is applied to a millisecond count, not a clock time, so UTC keeps the
		// local offset out of the result: 75000 ms formats as "01:15".
		durationFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		video = (LocalVideo) getIntent().getSerializableExtra("video");
		// Without a video there is nothing to preview, and initViews is skipped because every view
		// setup depends on the video path.
		if (video == null) {
			finish();
		} else {
			thumnailPath = video.getThumnailPath();
			thumnailFile = new File(thumnailPath);
			initViews();
		}

	}

	private void initViews() {
		tvDuration = (TextView) $(R.id.tv_video_duration);
		ivPlay = (ImageView) $(R.id.iv_video_preview_play);
		$(R.id.btn_video_recorder_close).setOnClickListener(this);
		$(R.id.btn_video_preview_cancel).setOnClickListener(this);
		$(R.id.btn_video_preview_finish).setOnClickListener(this);
		pbVideo = (ProgressBar) $(R.id.pb_video_preview);
		videoView = (SurfaceVideoView) $(R.id.record_preview);
		videoView.setVideoPath(video.getVideoPath());
		// Thumbnail capture and the progress maximum both need the duration, which is only known
		// once the player is prepared. This is why the play button is also wired only at this
		// point.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				new CaptureThumbnailsTask().execute();
				pbVideo.setMax(videoView.getDuration());
				tvDuration.setText(durationFormatter.format(videoView.getDuration()));
				ivPlay.setOnClickListener(VideoPreviewActivity.this);
				videoView.start();
			}
		});
		videoView.setOnPlayStateListener(new SurfaceVideoView.OnPlayStateListener() {
			@Override
			public void onStateChanged(boolean isPlaying) {
				if (isPlaying) {
					// Each switch to playing starts the 30 ms progress loop again, after
					// completion has stopped it.
					handler.sendEmptyMessage(WHAT_UPDATE_VIDEO_PROGRESS);
					ivPlay.setImageResource(R.drawable.icon_video_preview_pause);
				} else {
					ivPlay.setImageResource(R.drawable.icon_video_preview_play);
				}
			}

		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				handler.sendEmptyMessage(WHAT_VIDEO_PLAY_COMPLETE);
				ivPlay.setImageResource(R.drawable.icon_video_preview_play);
			}
		});
		adapter = new ThumbnailAdapter();
		lvThumbnail = (HListView) $(R.id.lv_thumnail);
		lvThumbnail.setAdapter(adapter);
		lvThumbnail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the frame that is already selected does nothing, so the file is not
				// copied again.
				if (thumnailSelectedPosition != position) {
					thumnailSelectedPosition = position;
					changeThumnail();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Overwrites the file at the video's thumbnail path with the chosen frame, so later steps read
	 * the cover from that one path. A failed copy is only printed and leaves the previous file in
	 * place.
	 */
	private void changeThumnail() {
		try {
			File thumFile = new File(thumnailPath);
			File srcFile = new File(thumnails.get(thumnailSelectedPosition));
			FileUtils.copyFile(srcFile, thumFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Results go to the UI through handler messages as each frame is written. The local data list
	 * is filled but not read by this code.
	 */
	public class CaptureThumbnailsTask extends
			AsyncTask<Void, Void, Boolean> {
		private ArrayList<String> data;

		public CaptureThumbnailsTask() {
			data = new ArrayList<String>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String videoPath = video.getVideoPath();
			File file = new File(video.getVideoPath());
			// Whole seconds only: a 7500 ms video gives 7 frames, at seconds 0 to 6, and a video
			// shorter than one second gives none.
			int duration = videoView.getDuration() / 1000;
			for (int i = 0; i < duration; i++) {
				// Frames are written next to the video with random names, so repeated captures
				// never overwrite each other.
				String thumbnailPath = file.getParent() + "/" + StringUtils.getUUID() + ".jpg";
				Boolean.valueOf(FFMpegUtils.captureThumbnails(videoPath, thumbnailPath,
						String.format("%dx%d", 480, 480), i + ""));
				File videoFile = new File(thumbnailPath);
				// A path is posted only when the output file actually exists. Failed captures are
				// skipped, and list positions then no longer match seconds.
				boolean result = videoFile != null && videoFile.exists();
				if (result) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = thumbnailPath;
					handler.sendMessage(msg);
					data.add(thumbnailPath);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any existing filter parser is freed before a new one is started. onDestroy frees it
		// again, so each init is paired with a free.
		UtilityAdapter.freeFilterParser();
		UtilityAdapter.initFilterParser();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending messages, including the self-rescheduling progress update, so no queued
		// message touches views after destruction.
		handler.removeCallbacksAndMessages(null);
		UtilityAdapter.freeFilterParser();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_video_recorder_close:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.iv_video_preview_play:
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.start();
			}
			break;
		case R.id.btn_video_preview_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_video_preview_finish: {
			// Position 0 is treated as keeping the original cover, so only another choice triggers
			// an upload.
			if (thumnailSelectedPosition == 0) {
				isChangeThumnail = false;
				goNext();
			} else {// 上传
				isChangeThumnail = true;
				uploadThumnailFile();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The upload key is the file name without ".jpg" ("abc.jpg" gives "abc"). goNext passes the
	 * same key on when the cover was changed. On failure the dialog is hidden and the activity
	 * stays open so the user can retry.
	 */
	private void uploadThumnailFile() {
		thumnailFile = new File(thumnailPath);
		showProgressDialog("正在设置封面，请稍候");
		FileUploader.asyncUpload(thumnailFile.getName().replace(".jpg", ""), thumnailFile,
				new FileUploader.OnUploadCallBack() {

					@Override
					public void complete(String key, File file) {
						hideProgressDialog();
						goNext();
					}

					@Override
					public void failed(Exception e, String key) {
						hideProgressDialog();
						ToastManager.getManager().show("封面设置失败");
					}
				});
	}

	/**
	 * The intent flags are checked in order: circle, then hot video, otherwise RESULT_OK is
	 * returned to the caller. The activity finishes on every path.
	 */
	private void goNext() {
		boolean isFromCircle = getIntent().getBooleanExtra("isFromCircle", false);
		boolean isFromHotVideo = getIntent().getBooleanExtra("isFromHotVideo", false);
		boolean isFromGaldeza = getIntent().getBooleanExtra("isFromGaldeza", false);
		if (isFromCircle) {
			Intent intent = new Intent(this, CirclePublishActivity.class);
			intent.putExtra("isVideo", true);
			intent.putExtra("path", video.getVideoPath());
			if (isChangeThumnail) {
				intent.putExtra("videoThumbnails", thumnailFile.getName().replace(".jpg", ""));
			}
			startActivity(intent);
		} else if (isFromHotVideo) {
			Intent intent = new Intent(this, HotViedeoPublishActivity.class);
			intent.putExtra("videoPath", video.getVideoPath());
			if (isChangeThumnail) {
				intent.putExtra("thumnailKey", thumnailFile.getName().replace(".jpg", ""));
			}
			// The local thumbnail path is sent whether or not the cover changed, since the file at
			// that path already holds the chosen frame.
			intent.putExtra("thumnailPath", thumnailFile.getPath());
			intent.putExtra("LocalVideo", video);
			intent.putExtra("isFromGaldeza", isFromGaldeza);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Backed directly by the activity's thumnails list, so it shows frames in capture order and
	 * reflects each new path once the handler notifies it.
	 */
	private class ThumbnailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return thumnails.size();
		}

		@Override
		public String getItem(int position) {
			return thumnails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(VideoPreviewActivity.this).inflate(
						R.layout.item_video_preview_thumnail, parent, false);
				viewHolder.ivThumnail = (ImageView) convertView.findViewById(R.id.iv_thumnail);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage("file://" + getItem(position),
					viewHolder.ivThumnail, options);
			// The selected frame gets an orange background as its highlight. Every other row gets
			// white explicitly, because recycled views would otherwise keep an earlier highlight.
			if (position == thumnailSelectedPosition) {
				viewHolder.ivThumnail.setBackgroundResource(R.color.orange);
			} else {
				viewHolder.ivThumnail.setBackgroundResource(R.color.white);
			}
			return convertView;
		}

		/**
		 * Frames are local files, so they are cached only in memory and decoded as RGB_565 to keep
		 * bitmaps small.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.circle_default_bg).cacheInMemory(true)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(false).build();

		class ViewHolder {
			ImageView ivThumnail;
		}
	}
}
