/*
 * Records a voice signature while the record button is held, lets the user play it back, and on
 * save uploads the file and then updates the profile. Touch events drive startRecord and
 * stopRecord, and the play and save buttons appear only after stopRecord accepts a recording.
 * Saving runs FileUploader.asyncUpload. Its complete callback builds the voiceMotto JSON and sends
 * USER_SAVE_INFO, and onSuccess with code "200" writes the value into the current user, the local
 * database and the application. The recorder field doubles as the "recording in progress" flag
 * shared by startRecord, stopRecord, the auto-stop runnable and onDestroy.
 */
package com.galdeza.ichat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.RecordUtil;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 语音签名：按住录音（2～15 秒），试听，保存时上传录音，再以 USER_SAVE_INFO 存
 * voiceMotto = {"filePath":上传的key,"length":"秒数"}。
 */
public class VoiceSignatureActivity extends CommonBaseActivity implements View.OnClickListener,
		View.OnTouchListener, HttpAPIResponser, FileUploader.OnUploadCallBack, GlobalVoicePlayer.OnPlayListener {

	/**
	 * Recording is stopped automatically after this many seconds, and the measured length is
	 * clamped to it.
	 */
	private static final int MAX_TIME = 15;// 最长录音秒数
	private static final int MIN_TIME = 2;// 最短录音秒数

	/**
	 * Captured when the activity is constructed. The same object is modified and set back as the
	 * current user after a successful save.
	 */
	private User user = GaldezaApplication.getInstance().getCurrentUser();
	private HttpAPIRequester requester;
	private Button btnRecord;
	private Button btnSave;
	private TextView tvLength;
	private View btnPlay;

	private RecordUtil recorder;
	private String recordName;
	private File recordFile;
	/**
	 * Uses elapsedRealtime, which counts from boot and is not affected by wall-clock changes, so
	 * the measured duration stays correct.
	 */
	private long startTime;
	/**
	 * Duration in seconds as a float, for example 7.5. It is sent as String.valueOf(7.5) = "7.5"
	 * and shown truncated as 7″.
	 */
	private float recordLength;
	/**
	 * Holds the JSON sent in complete so that onSuccess stores exactly the same string locally.
	 */
	private String voiceMotto;
	private Handler handler = new Handler();
	/**
	 * Posted when recording starts and removed in stopRecord and onDestroy. If the button is still
	 * held after MAX_TIME seconds, it ends the recording on the main thread.
	 */
	private Runnable stopAtMax = new Runnable() {
		@Override
		public void run() {
			stopRecord();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_signature);
		requester = HttpAPIRequester.getInstance();
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("语音签名");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		btnSave.setText("保存");
		btnSave.setVisibility(View.GONE);
		btnSave.setOnClickListener(this);
		tvLength = (TextView) findViewById(R.id.tv_voice_length);
		btnPlay = findViewById(R.id.btn_voice_play);
		btnPlay.setOnClickListener(this);
		btnPlay.setVisibility(View.GONE);
		btnRecord = (Button) findViewById(R.id.btn_voice_record);
		btnRecord.setOnTouchListener(this);
		// Shows the length of the already saved signature by parsing the "length" string as a
		// float and truncating it, so "7.8" shows 7″.
		if (StringUtils.isNotEmpty(user.getVoiceMotto())) {
			JSONObject json = JSON.parseObject(user.getVoiceMotto());
			if (json.containsKey("length")) {
				tvLength.setText((int) Float.parseFloat(json.getString("length")) + "″");
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every event, which keeps the button receiving the matching UP or
		// CANCEL. Moves are ignored, so sliding off the button does not stop recording.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopRecord();
			break;
		}
		return true;
	}

	private void startRecord() {
		// A non-null recorder means a recording is already running, so a repeated DOWN is ignored.
		if (recorder != null) {
			return;
		}
		// Stops any playback before recording and deletes the previous take, because each new take
		// gets a fresh random file name.
		GlobalVoicePlayer.getPlayer().stop();
		if (recordFile != null) {
			FileUtil.delete(recordFile);
		}
		recordName = UUID.randomUUID().toString();
		recordFile = new File(Constant.CACHE_DIR + "/" + recordName);
		recorder = new RecordUtil(recordFile.getAbsolutePath());
		try {
			recorder.start();
		} catch (IOException e) {
			// On a start failure, everything is reset to the "no recording" state so that play and
			// save stay hidden.
			recorder = null;
			FileUtil.delete(recordFile);
			recordFile = null;
			btnSave.setVisibility(View.GONE);
			btnPlay.setVisibility(View.GONE);
			showToask("无法录音，请检查录音权限");
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		btnRecord.setText("松开停止");
		// Schedules the auto-stop. Holding the button for 20 s stops the recording at 15 s, and
		// the later UP then hits the null-recorder guard in stopRecord.
		handler.postDelayed(stopAtMax, MAX_TIME * 1000);
	}

	private void stopRecord() {
		// Both the touch UP and the auto-stop runnable call this method. The first call clears the
		// recorder, so any later call does nothing.
		if (recorder == null) {
			return;
		}
		handler.removeCallbacks(stopAtMax);
		btnRecord.setText("按住录音");
		// Elapsed milliseconds are converted to seconds and capped. For example, 16300 ms gives
		// 15, and 1400 ms gives 1.4, which the next check rejects as too short.
		recordLength = Math.min(MAX_TIME, (SystemClock.elapsedRealtime() - startTime) / 1000f);
		boolean ok = true;
		try {
			recorder.stop();
		} catch (IOException e) {
			ok = false;
		}
		// Cleared before the checks, so a new press can start recording whatever the outcome.
		recorder = null;
		// The too-short check comes first. Otherwise, a failed stop, a missing file or an empty
		// file is reported as an empty recording.
		if (recordLength < MIN_TIME) {
			showToask("录音时间过短!");
			ok = false;
		} else if (!ok || !recordFile.exists() || recordFile.length() == 0) {
			showToask("录音文件为空,请重新录音或检查是否开启录音权限!");
			ok = false;
		}
		if (!ok) {
			// A rejected take is deleted and both buttons are hidden, so play and save can never
			// act on it.
			FileUtil.delete(recordFile);
			recordFile = null;
			btnSave.setVisibility(View.GONE);
			btnPlay.setVisibility(View.GONE);
			return;
		}
		// Only an accepted take reaches this point. The displayed length truncates the float, so
		// 9.9 shows 9″.
		tvLength.setText((int) recordLength + "″");
		btnSave.setVisibility(View.VISIBLE);
		btnPlay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_voice_play:
			if (recordFile != null) {
				// This activity is passed as the play listener. Only playback failure reacts, with
				// a toast.
				GlobalVoicePlayer.getPlayer().start(recordFile, this);
			}
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// The upload key is the recording's UUID name. The progress dialog is closed by
			// failed, onSuccess or onFailed.
			if (recordFile != null) {
				showProgressDialog("正在保存，请稍候...");
				FileUploader.asyncUpload(recordName, recordFile, this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void complete(String objectKey, File file) {
		// With the ordered flag, fastjson's JSONObject keeps insertion order, so "filePath" is
		// serialized before "length".
		JSONObject json = new JSONObject(true);
		json.put("filePath", objectKey);
		json.put("length", String.valueOf(recordLength));
		voiceMotto = json.toJSONString();
		// apiParams comes from the base class and is cleared so that only these two fields are
		// sent. The requester reads it through getRequestParams.
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
		apiParams.put("voiceMotto", voiceMotto);
		requester.execute(null, null, URLConstant.USER_SAVE_INFO, this);
	}

	@Override
	public void failed(Exception ex, String objectKey) {
		hideProgressDialog();
		showToask("上传失败");
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		// Only the save request is handled. Any other code shows the server's return-code message
		// and leaves the screen open.
		if (URLConstant.USER_SAVE_INFO.equals(url)) {
			if ("200".equals(code)) {
				user.setVoiceMotto(voiceMotto);
				UserDBManager.getManager().modifyProfile(user);
				GaldezaApplication.getInstance().setCurrentUser(user);
				// Sets a shared "ischanged" flag in the application's boolean cache after the
				// profile is saved.
				GaldezaApplication.cacheBooleanMap.put("ischanged", true);
				showToask("保存成功");
				finish();
			} else {
				ReturnCodeUtil.showToast(code);
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("保存失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public void onPlayStart() {
	}

	@Override
	public void onPlayStop() {
	}

	@Override
	public void onFail(Exception e) {
		showToask("播放失败");
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
	}

	@Override
	public void onDestroy() {
		// Removes the pending auto-stop so stopRecord cannot run after destruction. It then stops
		// an unfinished recording, ignoring errors, and stops the shared player that may still
		// hold this activity as listener.
		handler.removeCallbacks(stopAtMax);
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (IOException e) {
			}
			recorder = null;
		}
		GlobalVoicePlayer.getPlayer().stop();
		super.onDestroy();
	}
}
