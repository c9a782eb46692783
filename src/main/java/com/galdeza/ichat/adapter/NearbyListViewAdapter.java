/*
 * Binds each nearby-user record to a recycled item_nearby_user row, filling the avatar, appearance
 * time, sex and age badge, charm level, constellation, voice or text motto, display name and
 * distance. getView reuses a ViewHolder stored in the row's tag, so most branches that hide or
 * change a view also set it back in the other case. A row with a voice motto starts fetching its
 * file as soon as it is drawn. Tapping the voice area reads the row index and waveform views back
 * from the tag, loads the file again and plays it, showing the animated waveform in place of the
 * static one while it plays. The friend table is checked for each row so that a saved remark can
 * replace the user's own name.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.NearbyInfo;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class NearbyListViewAdapter extends BaseAdapter {
	protected Context context;
	protected List<NearbyInfo> list;
	/**
	 * Current user, read at construction and read again in notifyDataSetChanged.
	 */
	User self;

	public NearbyListViewAdapter(Context c, List<NearbyInfo> list) {
		context = c;
		this.list = list;
		self = UserDBManager.getManager().getCurrentUser();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NearbyInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reloads the current user before the rows are redrawn, so the new data is drawn with a
		// fresh copy of the logged-in profile.
		self = UserDBManager.getManager().getCurrentUser();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int index, View friendItemView, ViewGroup parent) {
		final NearbyInfo target = getItem(index);
		ViewHolder viewHolder;
		// Child views are looked up only for a newly inflated row. A recycled row reuses the
		// ViewHolder in its tag, so each field below has to be set again for the new position.
		if (friendItemView == null) {
			viewHolder = new ViewHolder();
			friendItemView = LayoutInflater.from(context).inflate(R.layout.item_nearby_user, null);
			viewHolder.findView(friendItemView);
			friendItemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) friendItemView.getTag();
		}
		
		viewHolder.userIcon.load(Constant.BuildIconUrl.getIconUrl(target.getIcon()),
				R.drawable.default_avatar);

		// Appends 前 to whatever getTimeRange returns.
		viewHolder.appearTimeTv.setText(new StringBuilder(String.valueOf(target.getTimeRange()))
				.append("前").toString());
		// 设置性别
		Drawable myImage = null;
		// Sex "0" gets the female background and icon and "1" gets the male ones. Any other value
		// leaves the background and icon the recycled row last had. The icon needs explicit bounds
		// because setCompoundDrawables draws nothing without them.
		if (target.getSex().equals("0")) {
			viewHolder.img.setBackgroundResource(R.drawable.female_bg);
			myImage = context.getResources().getDrawable(R.drawable.icon_fmen);
			myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
			viewHolder.img.setCompoundDrawables(myImage, null, null, null);
		} else if (target.getSex().equals("1")) {
			viewHolder.img.setBackgroundResource(R.drawable.male_bg);
			myImage = context.getResources().getDrawable(R.drawable.icon_man);
			myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
			viewHolder.img.setCompoundDrawables(myImage, null, null, null);
		}

		// -- 魅力等级Begin
		myImage = context.getResources().getDrawable(R.drawable.nearbyuser_whitecharm0);
		myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
		viewHolder.tvcharmlv.setCompoundDrawables(myImage, null, null, null);

		if (StringUtils.isNotEmpty(target.getCharmLv())) {
			// Buckets the level into 0, 1–6, 7–12, 13–18, 19–24, 25–29 and 30 or more. For
			// example, 14 picks the 13–18 drawable. A negative level matches no branch and keeps
			// the level-0 drawable loaded above.
			int thecharmLv = Integer.valueOf(target.getCharmLv());
			if (thecharmLv == 0) {
				myImage = context.getResources().getDrawable(R.drawable.nearbyuser_whitecharm0);
			} else if (thecharmLv > 0 && thecharmLv <= 6) {
				myImage = context.getResources().getDrawable(R.drawable.nearbyuser_whitecharm1_6);
			} else if (thecharmLv > 6 && thecharmLv <= 12) {
				myImage = context.getResources().getDrawable(R.drawable.nearbyuser_whitecharm7_12);
			} else if (thecharmLv > 12 && thecharmLv <= 18) {
				myImage = context.getResources().getDrawable(R.drawable.nearbyuser_whitecharm13_18);
			} else if (thecharmLv > 18 && thecharmLv <= 24) {
				myImage = context.getResources().getDrawable(R.drawable.nearbyuser_whitecharm19_24);
			} else if (thecharmLv > 24 && thecharmLv <= 29) {
				myImage = context.getResources().getDrawable(R.drawable.nearbyuser_whitecharm25_29);
			} else if (thecharmLv > 29) {
				myImage = context.getResources().getDrawable(R.drawable.nearbyuser_whitecharm30);
			}

			myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
			viewHolder.tvcharmlv.setCompoundDrawables(myImage, null, null, null);
			viewHolder.tvcharmlv.setText(new StringBuilder(String.valueOf(thecharmLv)).toString());
		}
		// -- 魅力等级End

		if (StringUtils.isNotEmpty(target.getConstellation())) {
			// The split line beside the constellation is shown and hidden together with it.
			viewHolder.tvConstellation.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.tvConstellation.setText(target.getConstellation());
		} else {
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.tvConstellation.setVisibility(View.GONE);
			viewHolder.tvConstellation.setText("");
		}

		if (StringUtils.isNotEmpty(target.getBirthday())) {
			// Only the year before the first dash is used, and the age is the current calendar
			// year minus that year; month and day play no part. An age of 0 leaves the badge text
			// empty instead of showing "0".
			String[] birth = target.getBirthday().split("-");
			if (birth != null && birth[0] != null) {

				Calendar c = Calendar.getInstance();
				int i = c.get(Calendar.YEAR);
				int age = i - Integer.valueOf(birth[0]);
				if (age != 0) {
					viewHolder.img.setText(new StringBuilder(
							String.valueOf(age)).toString());
				} else {
					viewHolder.img.setText("");
				}
			}

		} else {
			viewHolder.img.setText("");
		}

		// A non-empty voice motto replaces the text motto: the near_location view, which is
		// tvMotto, is hidden and the voice area is shown. Otherwise the reverse happens.
		if (target.getVoiceMotto() != null
				&& StringUtils.isNotEmpty(target.getVoiceMotto())) {
			((TextView)friendItemView.findViewById(R.id.near_location)).setVisibility(View.GONE);
			viewHolder.voiceLayout.setVisibility(View.VISIBLE);
			viewHolder.voiceLayout.setOnClickListener(voiceClic);
			// voiceClic casts this tag back as [index, static waveform, animated waveform], so the
			// order and types here must match it.
			viewHolder.voiceLayout.setTag(new Object[] { index, viewHolder.waveformImage,
					viewHolder.waveformAnim });
			// The voice motto is a JSON object, and its length and filePath keys are each
			// optional.
			JSONObject json = JSON.parseObject(target.getVoiceMotto());
			if (json.containsKey("length")) {
				String length = json.getString("length");
				// The length is parsed as a float and truncated, so "7.8" shows 7″. The spacer
				// then gets one space per whole unit, capped at 15, so "20.5" gives 15 spaces.
				viewHolder.voiceLengthTv.setText((int) Float
						.parseFloat(length) + "″");

				String spaceStr = "";
				int voiceLength = (int) Float.parseFloat(length);
				int spaceLength = voiceLength > 15 ? 15 : voiceLength;
				for (int i = 1; i <= spaceLength; i++) {
					spaceStr = spaceStr + " ";
				}
				viewHolder.spaceTv.setText(spaceStr);
			}
			if (json.containsKey("filePath")) {
				String voicekey = json.getString("filePath");
				// Starts fetching the voice file when the row is drawn, before any tap.
				AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(context).loadFileInThread(voicekey);
			}
		} else {
			((TextView)friendItemView.findViewById(R.id.near_location)).setVisibility(View.VISIBLE);
			viewHolder.voiceLayout.setVisibility(View.GONE);
			viewHolder.tvMotto.setText(target.getMotto());
		}

		// 设置备注名
		Friend mfriend = FriendDBManager.getManager().queryFriendByUserId(
				target.getUserId());

		// A non-empty remark saved for this user in the friend table takes precedence over the
		// user's own name.
		if (mfriend != null) {
			String remark = mfriend.getRemark();

			if (StringUtils.isNotEmpty(remark)) {
				viewHolder.nearName.setText(remark);
			} else {
				viewHolder.nearName.setText(target.getName());
			}

		} else {
			viewHolder.nearName.setText(target.getName());
		}
		// 设置距离
		Double distance = target.getDistance();
		// getDistance turns the value into a two-decimal km string. A null distance shows 未知距离.
		if (distance != null) {
			String dis = getDistance(""
					+ target.getDistance());
			if (dis != null) {
				viewHolder.tvDistance.setText(dis);
			} else {
				F.e("未知距离：friend定位为null");
				viewHolder.tvDistance.setText("未知距离");
			}
		} else {
			viewHolder.tvDistance.setText("未知距离");
		}

		return friendItemView;
	}

	/**
	 * Holds the child views of one row; findView looks them up once and the row keeps the holder
	 * in its tag.
	 */
	static class ViewHolder {
		/**
		 * 用户头像
		 */
		CornerImageView userIcon;
		/**
		 * 用户备注名
		 */
		TextView nearName;
		/**
		 * 用户性别
		 */
		TextView img;
		/**
		 * 签名
		 */
		TextView tvMotto;
		/**
		 * 出现时间
		 */
		TextView appearTimeTv;
		/**
		 * 魅力等级
		 */
		TextView tvcharmlv;
		/**
		 * 心情语音layout
		 */
		LinearLayout voiceLayout;
		/**
		 * 语音时长
		 */
		TextView voiceLengthTv;
		/**
		 * 语音长度等于多少个空格
		 */
		TextView spaceTv;
		/**
		 * 星座显示
		 */
		TextView tvConstellation;
		/**
		 * 波形图
		 */
		ImageView waveformImage;
		/**
		 * 波形图动画
		 */
		ImageView waveformAnim;
		/**
		 * 距离
		 */
		TextView tvDistance;
		
		/**
		 * Split line next to the constellation, shown only when a constellation is present.
		 */
		View line;

		void findView(View view) {
			userIcon = (CornerImageView) view.findViewById(R.id.nearby_user_photo);
			nearName = (TextView) view.findViewById(R.id.nearby_username);
			img = (TextView) view.findViewById(R.id.nearby_usersex);
			appearTimeTv = (TextView) view.findViewById(R.id.appeartime_tv);
			tvcharmlv = (TextView) view.findViewById(R.id.nearby_userlevel);
			voiceLayout = (LinearLayout) view.findViewById(R.id.layout_nearby_voice);
			voiceLengthTv = (TextView) view.findViewById(R.id.near_tv_voice_length);
			spaceTv = (TextView) view.findViewById(R.id.near_tv_voice_space);
			tvConstellation = (TextView) view.findViewById(R.id.tv_nearby_constellation);
			waveformImage = (ImageView) view.findViewById(R.id.near_waveformImage);
			waveformAnim = (ImageView) view.findViewById(R.id.near_waveformAnim);
			tvDistance = (TextView) view.findViewById(R.id.distance);
			// tvMotto is the same near_location view that getView shows and hides by id.
			tvMotto = (TextView) view.findViewById(R.id.near_location);
			line = view.findViewById(R.id.img_splitline_sex);
		}
	}

	/**
	 * One listener is shared by every voice area. It learns which row was tapped only from the tag
	 * set in getView.
	 */
	private View.OnClickListener voiceClic = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			Object[] obj = (Object[]) v.getTag();
			final int position = (Integer) obj[0];
			final ImageView waveImage = (ImageView) obj[1];
			final ImageView waveAnim = (ImageView) obj[2];
			// The voice key is read from the item again at tap time, so the list must still hold
			// that position.
			NearbyInfo target = getItem(position);
			String voicekey = JSON.parseObject(target.getVoiceMotto())
					.getString("filePath");
			// voiceFile is cleared before each load and set again only when a file arrives.
			voiceFile = null;
			loadVoiceFile(voicekey, v,
						new GlobalVoicePlayer.OnPlayListener() {

							@Override
							public void onPlayStop() {
								// Stopping or completing playback restores the static waveform,
								// and starting playback shows the animation in its place.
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
							public void onCompletion(MediaPlayer mp) {
								waveImage.setVisibility(View.VISIBLE);
								waveAnim.setVisibility(View.GONE);
								// On completion, the raw completion sound is also played through
								// the shared media player.
								GlobalMediaPlayer.getPlayer().start(
										R.raw.play_completed);
							}
						});
		}
	};

	/**
	 * Last voice file delivered by the loader. This one field is shared by all rows.
	 */
	private File voiceFile;

	/** The loaded file plays with the listener, posted to the tapped row's UI thread. */
	private void loadVoiceFile(String voicekey, final View row, final GlobalVoicePlayer.OnPlayListener listener) {
		// If the load fails, the callback does nothing: no sound plays and the waveform stays
		// static.
		AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(context)
				.loadDrawable(voicekey, new AsyncAliyunOSSObjectLoader.FileLoadedCallback() {

					@Override
					public void fileLoadFail(String currentKey) {
					}

					@Override
					public void fileLoaded(final File file,
							String key) {
						voiceFile = file;
						row.post(new Runnable() {
							@Override
							public void run() {
								GlobalVoicePlayer.getPlayer().start(file, listener);
							}
						});
					}
				});
	}

	/**
	 * Parses the text as a float, rounds half up to two places and appends km, so "1.2345" becomes
	 * 1.23 and then "1.23km". Because the BigDecimal is built from the float's exact binary value,
	 * a value just below a half step rounds down. Trailing zeros are dropped, so 2.5 gives
	 * "2.5km".
	 */
	private String getDistance(String value) {
		String ret = null;
		if (value != null) {
			float distance = Float.parseFloat(value);
			double af = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			ret = new StringBuilder(String.valueOf(af)).append("km").toString();
		}
		return ret;
	}
}
