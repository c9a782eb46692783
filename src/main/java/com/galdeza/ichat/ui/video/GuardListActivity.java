/*
 * Shows a paged, pull-to-refresh list of the users who watch one video, whose id comes from the
 * launching intent's "videoId" extra. The pull-down and pull-up handlers fill the shared apiParams
 * map with videoId and pageNum, then start the query with this activity as the responder.
 * onSuccess parses the returned page into watcherInfoList, which the inner adapter and the row
 * click handler both index by position. Tapping a row opens either the user's own profile or
 * another user's details. Tapping a row's voice area fetches and plays that user's voice motto.
 */
package com.galdeza.ichat.ui.video;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GuardListActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {
	/**
	 * Month-day and 24-hour time with no year; used only for the last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private HttpAPIRequester requester;
	private PullToRefreshListView pullToRefreshListView;
	private ListView mListView;
	/**
	 * One-based page index sent as "pageNum". Pull-down resets it to 1 and pull-up increments it
	 * before each request.
	 */
	private int pageNum = 1;
	private String videoId;
	/**
	 * Remembers which gesture sent the pending request, so onSuccess knows whether to build a new
	 * adapter or notify the current one.
	 */
	private boolean isRefresh;
	/**
	 * Backing list for the adapter and the item click handler; list positions index straight into
	 * it.
	 */
	private List<WatcherInfo> watcherInfoList = new ArrayList<WatcherInfo>();
	private ListAdapter listAdapter;
	/**
	 * Written only by the loadVoiceFile callback, which rows call as they are bound.
	 */
	private File voiceFile;
	/**
	 * Read once when the activity is constructed; its keyId is parsed as an int to decide whether
	 * a tapped row is the current user.
	 */
	private User self = UserDBManager.getManager().getCurrentUser();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guard_list);
		intiView();
	}

	/**
	 * Wires the title, back button and refresh listeners, then starts the first load through the
	 * pull-down path, so page 1 is fetched like any later refresh.
	 */
	private void intiView() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("守护者");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.guard_refreshListView);
		mListView = pullToRefreshListView.getRefreshableView();

		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setListViewDividerGone();
		requester = HttpAPIRequester.getInstance();

		// getStringExtra gives null when the extra is absent, and that null goes into the request
		// params as is.
		videoId = getIntent().getStringExtra("videoId");

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing before the request means a successful pull-down replaces the
						// whole list rather than adding to it. The shown adapter is told at once,
						// so a failed or empty answer leaves no stale rows.
						isRefresh = true;
						pageNum = 1;
						watcherInfoList.clear();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
						// apiParams is a map shared across requests. Clearing it drops keys from
						// any earlier request before the two needed ones are set.
						apiParams.clear();
						apiParams.put("videoId", videoId);
						apiParams.put("pageNum", pageNum + "");
						requester.execute(URLConstant.QUERYWATCHMENLIST, GuardListActivity.this);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = false;
						// The counter moves before the request is sent. For example, after pages 1
						// and 2 have loaded, the next pull-up asks for page 3.
						pageNum++;
						apiParams.clear();
						apiParams.put("videoId", videoId);
						apiParams.put("pageNum", pageNum + "");
						requester.execute(URLConstant.QUERYWATCHMENLIST, GuardListActivity.this);
					}
				});


		// Called only here, so the label shows when the screen was opened.
		setLastUpdateTime();
		// Runs after the refresh listener is registered, so a refresh started here has a handler.
		pullToRefreshListView.doPullRefreshing(true, 500);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				WatcherInfo info = watcherInfoList.get(position);
				Intent intent = null;
				// The row's int userId is compared with the current user's keyId. Integer.parseInt
				// throws NumberFormatException if keyId is not numeric. Both screens get the id in
				// the "friendId" extra.
				if(info.getUserId()==Integer.parseInt(self.keyId)){
					intent = new Intent(GuardListActivity.this, MyProfileActivity.class);
					
				}else{
					intent = new Intent(GuardListActivity.this, UserDetailActivity.class);
				}
				intent.putExtra("friendId",info.getUserId()+"");
				startActivity(intent);
			}
		});
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label instead of a formatted epoch.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Both indicators are completed whatever gesture ran, so the active one always stops.
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.onPullUpRefreshComplete();
		if (url.equals(URLConstant.QUERYWATCHMENLIST)) {
			// Only a "200" code changes the list. Any other code still stops the indicators but
			// leaves rows and paging as they are.
			if (code.equals("200")) {
				List<WatcherInfo> mList = new ArrayList<WatcherInfo>();
				JSONObject obj = JSONObject.parseObject(data.toString());
				String dataList = obj.getString("dataList");
				// An empty JSON array "[]" is two characters, so the length test treats it as no
				// data. Only an array with content is parsed.
				if (StringUtils.isNotEmpty(dataList) && dataList.length() > 2) {
					mList = JSONObject.parseArray(dataList, WatcherInfo.class);
					watcherInfoList.addAll(mList);
					// After a pull-down the list was already cleared, so the new adapter shows
					// just this first page.
					if (isRefresh) {
						listAdapter = new ListAdapter();
						mListView.setAdapter(listAdapter);
					} else {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					// An empty appended page ends scroll loading. An empty first page leaves the
					// cleared list and the old adapter, already told of it, as they are.
					if (!isRefresh) {
						pullToRefreshListView.setHasMoreData(false);
					}
				}
			}
		}

	}

	@Override
	public void onRequest(String url) {

	}

	@Override
	public void onFailed(Exception e, String url) {
		// On failure pageNum is left unchanged (a failed pull-down has already emptied the list);
		// only the refresh indicators are reset.
		showToask("数据请求失败!");
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the global voice player when the screen leaves the foreground, so a motto started
		// here stops playing.
		GlobalVoicePlayer.getPlayer().stop();
	}

	/**
	 * Requests the object under voicekey from the loader returned for this activity. A failed load
	 * is ignored.
	 */
	private void loadVoiceFile(String voicekey) {
		AsyncAliyunOSSObjectLoader asyncLoader = AsyncAliyunOSSObjectLoader
				.getAsyncOSSObjectLoader(GuardListActivity.this);
		asyncLoader.loadDrawable(voicekey, new AsyncAliyunOSSObjectLoader.FileLoadedCallback() {
			@Override
			public void fileLoaded(File file, String currentKey) {
				voiceFile = file;
			}

			@Override
			public void fileLoadFail(String currentKey) {

			}
		});
	}

	/**
	 * Reads watcherInfoList directly. Any change to that list must be followed by
	 * notifyDataSetChanged on the adapter attached to mListView.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return watcherInfoList.size();
		}

		@Override
		public WatcherInfo getItem(int position) {
			return watcherInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler uses position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			
			// Child views are looked up once per inflated row and cached in the tag, and recycled
			// rows reuse them. Because of this, each field below is set again on every bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_nearby_user, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.nearby_username);
				viewHolder.sexTv = (TextView) convertView
						.findViewById(R.id.nearby_usersex);
				viewHolder.voiceLengthTv = (TextView) convertView
						.findViewById(R.id.near_tv_voice_length);
				viewHolder.spaceTv = (TextView) convertView
						.findViewById(R.id.near_tv_voice_space);
				viewHolder.tvConstellation = (TextView) convertView
						.findViewById(R.id.tv_nearby_constellation);
				viewHolder.tvMotto = (TextView) convertView
						.findViewById(R.id.near_location);
				viewHolder.voiceLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_nearby_voice);
				viewHolder.waveformAnim = (ImageView) convertView
						.findViewById(R.id.near_waveformAnim);
				viewHolder.waveformImage = (ImageView) convertView
						.findViewById(R.id.near_waveformImage);
				viewHolder.userIcon = (CornerImageView) convertView
						.findViewById(R.id.nearby_user_photo);
				viewHolder.splitLine = (ImageView) convertView.findViewById(R.id.img_splitline);
				viewHolder.line = convertView.findViewById(R.id.view_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.splitLine.setVisibility(View.GONE);
			viewHolder.userIcon.load(
					Constant.BuildIconUrl.getIconUrl(watcherInfoList.get(position).getIcon()),
					R.drawable.default_avatar);

			viewHolder.voiceLayout.setOnClickListener(voiceClic);

			// The shared voiceClic listener reads this tag to learn which row was tapped and which
			// two waveform views to toggle.
			viewHolder.voiceLayout.setTag(new Object[] { position,
					viewHolder.waveformImage, viewHolder.waveformAnim });

			// Sex 0 gets the female style and icon, and 1 gets the male style and icon. The icon's
			// bounds are set because setCompoundDrawables draws only within explicit bounds.
			if (watcherInfoList.get(position).getSex() == 0) {
				viewHolder.sexTv.setBackgroundResource(R.drawable.female_bg);
				Drawable myImage = getResources().getDrawable(
						R.drawable.icon_fmen);
				myImage.setBounds(0, 0, myImage.getMinimumWidth(),
						myImage.getMinimumHeight());
				viewHolder.sexTv.setCompoundDrawables(myImage, null, null, null);
			} else if (watcherInfoList.get(position).getSex() == 1) {
				viewHolder.sexTv.setBackgroundResource(R.drawable.male_bg);
				Drawable myImage = getResources().getDrawable(
						R.drawable.icon_man);
				myImage.setBounds(0, 0, myImage.getMinimumWidth(),
						myImage.getMinimumHeight());
				viewHolder.sexTv.setCompoundDrawables(myImage, null, null, null);
			}

			if (StringUtils.isNotEmpty(watcherInfoList.get(position).getConstellation())) {
				viewHolder.tvConstellation.setText(watcherInfoList.get(position).getConstellation());
			} else {
				viewHolder.tvConstellation.setText("");
			}

			// Age is the current year minus the text before the first '-'. For example, a leading
			// field 30 below the current year shows 30. A non-numeric year throws
			// NumberFormatException.
			if (StringUtils.isNotEmpty(watcherInfoList.get(position).getBirthday())) {
				String[] birth = watcherInfoList.get(position).getBirthday().split("-");
				if (birth != null && birth[0] != null) {
					int currentYear = Calendar.getInstance().get(Calendar.YEAR);
					int age = currentYear - Integer.valueOf(birth[0]);
					viewHolder.sexTv.setText(String.valueOf(age));
				}
			} else {
				viewHolder.sexTv.setText("0");
			}

			if (watcherInfoList.get(position).getVoiceMotto()!=null && StringUtils.isNotEmpty(watcherInfoList.get(position).getVoiceMotto())) {
				((TextView) convertView.findViewById(R.id.near_location))
						.setVisibility(View.GONE);
				viewHolder.voiceLayout.setVisibility(View.VISIBLE);

				// The voice motto is a JSON object with optional "length" and "filePath" keys.
				JSONObject json = JSON.parseObject(watcherInfoList.get(position).getVoiceMotto());
				String length = "";
				if (json.containsKey("length")) {
					length = json.getString("length");
					// The length is parsed as a float and truncated. "7.8" shows 7″ and gives 7
					// spaces, and anything over 15 seconds is capped at 15 spaces.
					viewHolder.voiceLengthTv.setText((int) Float.parseFloat(length) + "″");
					int voiceLength = (int) Float.parseFloat(length);
					if (voiceLength > 15) {
						voiceLength = 15;
					}
					String spaceStr = "";
					for (int i = 1; i <= voiceLength; i++) {
						spaceStr += " ";
					}
					viewHolder.spaceTv.setText(spaceStr);
				}

				if (json.containsKey("filePath")) {
					String voicekey = json.getString("filePath");
					loadVoiceFile(voicekey);
				}

			} else {
				((TextView) convertView.findViewById(R.id.near_location))
						.setVisibility(View.VISIBLE);
				viewHolder.voiceLayout.setVisibility(View.GONE);
			}

			viewHolder.name.setText(watcherInfoList.get(position).getName());
			viewHolder.tvMotto.setText(watcherInfoList.get(position).getMotto());

			return convertView;
		}

		/**
		 * One listener serves all rows. It looks up the tapped row's filePath, loads that file
		 * again, and plays it with a listener bound to that row's waveform views.
		 */
		private View.OnClickListener voiceClic = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Object[] obj = (Object[]) v.getTag();
				final int position = (Integer) obj[0];
				final ImageView waveImage = (ImageView) obj[1];
				final ImageView waveAnim = (ImageView) obj[2];
				WatcherInfo target = getItem(position);
				String voicekey = JSON.parseObject(target.getVoiceMotto()).getString("filePath");

				// Final so the loader callback below can capture it. On start it shows the
				// animation in place of the static waveform, and on stop or completion it swaps
				// them back.
				final GlobalVoicePlayer.OnPlayListener listener =
							new GlobalVoicePlayer.OnPlayListener() {
								@Override
								public void onPlayStop() {
									waveImage.setVisibility(View.VISIBLE);
									waveAnim.setVisibility(View.GONE);
								}

								@Override
								public void onPlayStart() {
									waveImage.setVisibility(View.GONE);
									waveAnim.setVisibility(View.VISIBLE);
								}

								@Override
								public void onFail(Exception e) {

								}

								@Override
								public void onCompletion(MediaPlayer mediaplayer) {
									waveImage.setVisibility(View.VISIBLE);
									waveAnim.setVisibility(View.GONE);
									// After a clip ends, a separate global media player plays a
									// short raw sound.
									GlobalMediaPlayer.getPlayer().start(
											R.raw.play_completed);
								}
							};
				// This row's file plays once the loader hands it over, which may be later and on
				// another thread.
				AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(GuardListActivity.this).loadDrawable(voicekey,
						new AsyncAliyunOSSObjectLoader.FileLoadedCallback() {
							@Override
							public void fileLoaded(final File file, String currentKey) {
								// Posting to the UI thread keeps the player start, and the view
								// changes its listener makes, on the main thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										GlobalVoicePlayer.getPlayer().start(file, listener);
									}
								});
							}

							@Override
							public void fileLoadFail(String currentKey) {
							}
						});
			}
		};
	}

	/**
	 * Cached child views of one inflated item_nearby_user row, stored as that row's tag.
	 */
	private class ViewHolder {
		CornerImageView userIcon;
		TextView name;
		TextView voiceLengthTv;
		TextView spaceTv;
		TextView sexTv;
		LinearLayout voiceLayout;
		ImageView waveformAnim;
		ImageView waveformImage;
		TextView tvMotto;
		TextView tvConstellation;
		ImageView splitLine;
		View line;
	}
}
