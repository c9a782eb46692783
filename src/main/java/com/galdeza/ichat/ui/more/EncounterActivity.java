/*
 * Shows a stack of encounter cards, each another user, and plays the voice clip attached to the
 * top card. The card list is a static field first filled from EncounterDBManager and shown at
 * once; an ENCOUNTER_URL reply then replaces it and saves it back. Card position p maps to list
 * index size-1-p. A broadcast with action ENCOUNTER_ACTION reports the new top position and resets
 * the voice button for that card. Taps go through onClick to loadVoiceFile, which fetches the clip
 * when none is cached, and to playSource, which toggles between start and stop and drives a round
 * progress bar from a polling thread.
 */
package com.galdeza.ichat.ui.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.EncounterInfo;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.EncounterDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.chat.StrangerChatActivity;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.CardContainer;
import com.galdeza.ichat.wiget.RoundProgressBar;
import com.galdeza.ichat.wiget.SimpleCardStackAdapter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class EncounterActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {

	private TextView tvTitle;
	private Button btnBack;

	// cardview变量声明
	private CardContainer mCardContainer;
	private SimpleCardStackAdapter adapter;
	/**
	 * Read once at construction; its keyId and sex become the ENCOUNTER_URL request parameters.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();// 当前本地USERINFO
	/**
	 * Static, so it is loaded from the database when the class is first used and is shared by
	 * every instance; onSuccess clears and refills it in place.
	 */
	public static List<EncounterInfo> encounterInfolist = EncounterDBManager
			.getManager().queryList();
	/**
	 * Position of the top card as last broadcast; position 0 is the list's last element.
	 */
	public int currentPosition = 0;
	private String myMottoLength; // 当前遇到的缘分的声音长度
	private RoundProgressBar mRoundProgressBar;// 圆形进度条
	private HttpAPIRequester requester;
	private String flag = "ENCOUNTER_ACTION";
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static Activity mActivity;// 声明一个静态Activity对象

	private MediaPlayer mMediaPlayer;
	/**
	 * The downloaded clip for the current card; null means the next tap must download it first.
	 */
	private File voiceFile;
	private String voicekey;
	/**
	 * True once playSource has started the player; the next playSource call then stops instead of
	 * starting.
	 */
	private boolean mPlayState;
	private int mPlayCurrentPosition;
	private ProgressBar progressBar;
	private ImageView chatImage;
	private ImageView btnImage;// 缘分播放
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Card position when the current clip started, so completion only resets the button if the
	 * user is still on that card.
	 */
	private int playCurrenposition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encounter);
		initView();
		mActivity = this;
	}

	private void initView() {
		View mBackLayout = findViewById(R.id.LAYOUT_TOP_BACK);
		mBackLayout.setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle.setText("巧遇");

		btnImage = (ImageView) findViewById(R.id.encounter_voiceplay);
		chatImage = (ImageView) findViewById(R.id.encounter_chat);
		progressBar = (ProgressBar) findViewById(R.id.encounter_progress);
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);

		// 初始化CardVie组件
		mCardContainer = (CardContainer) findViewById(R.id.peoplecontainerLayout);
		adapter = new SimpleCardStackAdapter(this);
		requester = HttpAPIRequester.getInstance();

		// 注册广播
		RegisteLinster();

		// Cached cards are shown before the network reply, so the stack is filled while the
		// request runs.
		if (encounterInfolist != null && !encounterInfolist.isEmpty()
				&& encounterInfolist.size() > 0) {
			for (EncounterInfo info : encounterInfolist) {
				adapter.add(info);
			}
			mCardContainer.setAdapter(adapter);
			// Prepares the voice button for card position 0, which is the list's last element.
			getFirstVoiceMotto(encounterInfolist);
		}

		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		apiParams.put("sex", user.getSex());
		requester.execute(URLConstant.ENCOUNTER_URL, this);

		btnImage.setOnClickListener(this);
		chatImage.setOnClickListener(this);

	}

	/**
	 * 1 means a tap starts playback, downloading the clip first if needed; 0 means a clip was just
	 * started and a tap stops it.
	 */
	private int playFlag = 0;// 播放标识

	/**
	 * Example: with five entries, index 4 is card position 0. voiceMotto is JSON text with
	 * filePath, the download key, and length, whose float value is truncated for the progress
	 * maximum, so "12.7" gives 12.
	 */
	private void getFirstVoiceMotto(List<EncounterInfo> enList) {
		if (StringUtils
				.isNotEmpty(enList.get(enList.size() - 1).getVoiceMotto())) {
			playFlag = 1;
			btnImage.setClickable(true);
			mPlayState = false;
			btnImage.setBackgroundResource(R.drawable.encounter_playstar);
			JSONObject json = JSON.parseObject(enList.get(enList.size() - 1)
					.getVoiceMotto());
			if (json.containsKey("filePath")) {
				voicekey = json.getString("filePath");
			}
			if (json.containsKey("length")) {
				myMottoLength = json.getString("length");
				mRoundProgressBar.setMax((int) Float.parseFloat(myMottoLength));
			}

		} else {
			btnImage.setClickable(false);
			btnImage.setBackgroundResource(R.drawable.encounter_unable);
		}

	}

	private void loadVoiceFile(String voicekey) {
		AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(this).loadDrawable(
				voicekey, new AsyncAliyunOSSObjectLoader.FileLoadedCallback() {
					@Override
					public void fileLoaded(File file, String voiceUrl) {
						progressBar.setVisibility(View.GONE);
						// Caching the file lets later taps on the same card play it without
						// downloading again.
						voiceFile = file;
						playSource(voiceFile.getAbsolutePath());
					}

					@Override
					public void fileLoadFail(String iconUrl) {
					}
				});
	}

	private void playSource(String soundsource) {

		if (!mPlayState) {
			// The old player is released only once the field holds the new one, since the progress
			// thread reads the field.
			MediaPlayer old = mMediaPlayer;
			mMediaPlayer = new MediaPlayer();
			if (old != null) {
				old.release();
			}
			mRoundProgressBar.setVisibility(View.VISIBLE);
			// Records which card owns this playback, for the check in the completion listener.
			playCurrenposition = currentPosition;
			playFlag = 0;
			try {
				mMediaPlayer.setDataSource(soundsource);
				mMediaPlayer.prepare();
				mMediaPlayer.start();

				// Polls the player until it stops, turning milliseconds into whole seconds for the
				// progress bar, so 3500 ms shows as 3.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mPlayCurrentPosition = 0;
						while (mMediaPlayer.isPlaying()) {
							mPlayCurrentPosition = mMediaPlayer
									.getCurrentPosition() / 1000;
							mRoundProgressBar.setProgress(mPlayCurrentPosition);
						}
					}
				}).start();
				// Reached only when setDataSource, prepare and start returned without throwing.
				mPlayState = true;
				btnImage.setBackgroundResource(R.drawable.encounter_voicestop);

				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mMediaPlayer.stop();
								mPlayState = false;
								// If the user has moved to another card, the finished clip leaves
								// that card's button as the receiver set it.
								if (playCurrenposition == currentPosition) {
									playFlag = 1;
									btnImage.setBackgroundResource(R.drawable.encounter_playstar);
								}
								mRoundProgressBar.setProgress(0);
								mRoundProgressBar.setVisibility(View.GONE);
							}
						});

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any caught exception leaves mPlayState false, so the button is re-armed and a
			// failure toast is shown.
			if (!mPlayState) {
				playFlag = 1;
				mRoundProgressBar.setVisibility(View.GONE);
				showToask("语音播放失败");
			}

		} else {// 如果正在播放的话
			// A second call toggles playback off; a player that has already finished is reset
			// instead of stopped.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					playFlag = 1;
					mPlayState = false;
					mMediaPlayer.stop();
					btnImage.setBackgroundResource(R.drawable.encounter_playstar);
					mPlayCurrentPosition = 0;
					mRoundProgressBar.setProgress(mPlayCurrentPosition);
					mRoundProgressBar.setVisibility(View.GONE);
				} else {
					playFlag = 1;
					mPlayState = false;
					mMediaPlayer.reset();
					btnImage.setBackgroundResource(R.drawable.encounter_playstar);
					mPlayCurrentPosition = 0;
					mRoundProgressBar.setProgress(mPlayCurrentPosition);
					mRoundProgressBar.setVisibility(View.GONE);

				}
			}
		}

	}

	private void RegisteLinster() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(flag);
		// Paired with UnregisteLinster, which onDestroy calls.
		registerReceiver(receiveBroadCast, filter);
	}

	private void UnregisteLinster() {
		unregisterReceiver(receiveBroadCast);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.encounter_chat:

			startChat();

			break;
		case R.id.encounter_voiceplay:
			// With playFlag 1 and no cached file, the clip is downloaded and playback begins in
			// the loader callback.
			if (playFlag == 1) {
				if (voiceFile == null) {
					loadVoiceFile(voicekey);
				} else {
					playSource(voiceFile.getAbsolutePath());

				}
			} else if (playFlag == 0 && voiceFile != null) {
				playSource(voiceFile.getAbsolutePath());
			}
			break;
		}

	}

	private void startChat() {
		// currentPosition counts from the list's end, so it must be below size to give an index of
		// at least 0; with size 5, position 1 picks index 3.
		if (currentPosition < encounterInfolist.size()) {
			EncounterInfo info = encounterInfolist.get(encounterInfolist.size()
					- currentPosition - 1);
			Intent intent = new Intent(EncounterActivity.this,
					StrangerChatActivity.class);
			intent.putExtra("starangerId", String.valueOf(info.getUserId()));
			intent.putExtra("starangerName", info.getName());
			intent.putExtra("starangerIcon", info.getIcon());
			startActivity(intent);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String URL) {
		hideProgressDialog();
		// Stamped on both success and failure, so the time records when the last encounter request
		// finished.
		GaldezaApplication.cacheMap.put("encounterTime",
				System.currentTimeMillis());
		if (URL.equals(URLConstant.ENCOUNTER_URL)) {
			if ("200".equals(code)) {
				String dataList = JSONObject.parseObject(data.toString())
						.getString("dataList");
				// Cleared because the cards are about to change and the cached clip belongs to the
				// old top card.
				voiceFile = null;
				List<EncounterInfo> mlist = JSONObject.parseArray(dataList,
						EncounterInfo.class);
				// An empty reply keeps the current cards and only shows a toast.
				if (!mlist.isEmpty()) {
					encounterInfolist.clear();
					encounterInfolist.addAll(mlist);
					EncounterDBManager.getManager().save(encounterInfolist);
					getFirstVoiceMotto(encounterInfolist);
					// A new adapter is built and set on the container again, rather than refilling
					// the old one.
					adapter = new SimpleCardStackAdapter(this);
					for (EncounterInfo info : encounterInfolist) {
						adapter.add(info);
					}
					mCardContainer.setAdapter(adapter);
				} else {
					showToask("缘分已尽...");
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UnregisteLinster();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The sender puts the new top-card position under "data"; a missing extra counts as
			// position 0.
			int position = intent.getIntExtra("data", 0);
			currentPosition = position;
			voiceFile = null;
			mPlayState = false;
			mRoundProgressBar.setVisibility(View.GONE);
			// Stops a clip that belongs to another card; a clip of this same card keeps playing,
			// though mPlayState is already false.
			if (playCurrenposition != currentPosition && mMediaPlayer != null) {
				mMediaPlayer.stop();
			}

			// size-1-position must be at least 0 to be a valid index; otherwise the button keeps
			// its previous state.
			if (!encounterInfolist.isEmpty()
					&& encounterInfolist.size() - 1 - position >= 0) {
				if (StringUtils.isNotEmpty(encounterInfolist.get(
						encounterInfolist.size() - 1 - position)
						.getVoiceMotto())) {
					playFlag = 1;
					btnImage.setClickable(true);
					btnImage.setBackgroundResource(R.drawable.encounter_playstar);
					JSONObject json = JSON.parseObject(encounterInfolist.get(
							encounterInfolist.size() - 1 - position)
							.getVoiceMotto());
					if (json.containsKey("filePath")) {
						voicekey = json.getString("filePath");
					}
					if (json.containsKey("length")) {
						myMottoLength = json.getString("length");
						mRoundProgressBar.setMax((int) Float
								.parseFloat(myMottoLength));
					}
				} else {
					btnImage.setClickable(false);
					btnImage.setBackgroundResource(R.drawable.encounter_unable);
				}
			}
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the map filled in initView; it is not rebuilt here.
		return apiParams;
	}

	@Override
	public void onRequest(String POST_PATH) {
	}

	@Override
	public void onFailed(Exception error, String URL) {
		// Stamps the same time key as onSuccess, so a failed request also counts as a finished
		// attempt.
		hideProgressDialog();
		showToask("网络请求失败,请检查网络哦!");
		GaldezaApplication.cacheMap.put("encounterTime",
				System.currentTimeMillis());
	}
}
