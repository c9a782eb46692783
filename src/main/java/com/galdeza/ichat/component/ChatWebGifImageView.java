/*
 * Shows a sticker chat message inside a layout that holds an animated image view and a download
 * label. load parses the message content as JSON. With an "image" key it sizes the view from half
 * the given "w"/"h" values in dp and shows a static or animated version; when the Wi-Fi-only
 * preference is on and the device is off Wi-Fi, the animated version waits until the label is
 * tapped. With "type" and "value" it plays a dice or hand-game animation once, marks the message
 * played in memory and database, then shows the final face. onFinishInflate must run before load,
 * since it binds the child views and reads the preference.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.ui.more.animemoji.DynamicFaceDetailActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.PreferenceUtils;

import java.io.File;

/**
 * 支持网络和本地表情、猜拳表情
 * 
 *
 */
public class ChatWebGifImageView extends LinearLayout implements View.OnClickListener {

	/**
	 * Kept for reading preferences, dp conversion, the Wi-Fi check and starting the detail
	 * activity.
	 */
	private Context context;

	private volatile WebGifImageView webGifImageView;
	private TextView tvLoad;
	private BaseMessage message;
	private Handler handler;
	/**
	 * Key of the last network sticker, reused when the download label is tapped to fetch its
	 * "_gif" variant.
	 */
	private String iconKey;
	
	/**
	 * Read once at inflate, so a later change of the preference does not reach views that already
	 * exist.
	 */
	private boolean isLoadOnlyWifi = false;

	public ChatWebGifImageView(Context context) {
		super(context);
		this.context = context;
	}

	public ChatWebGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChatWebGifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		
		isLoadOnlyWifi = PreferenceUtils.getPrefBoolean(context, "flow_control_only_wifi", false);
		
		webGifImageView = (WebGifImageView) findViewById(R.id.iv_dynamic_face);
		tvLoad  = (TextView)findViewById(R.id.tv_download);
		
	}

	public void load(BaseMessage message) {
		
		// Reference comparison: the same object is skipped, but an equal, distinct message object
		// is reloaded.
		if(this.message != null && this.message == message){
			// 相同消息避免重复刷新
			return;
		}

		this.message = message;

		// Drops a pending final-face runnable from the previous message; left in place, it would
		// mark the new message as played and draw the old result.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		// Stops any in-flight display and clears the bitmap, so a recycled view never shows the
		// previous message's image.
		ImageLoader.getInstance().cancelDisplayTask(webGifImageView);
		webGifImageView.setImageBitmap(null);

		ViewGroup.LayoutParams params = webGifImageView
				.getLayoutParams();

		final JSONObject json = JSONObject.parseObject(message.getContent());

		if (json.containsKey("image")) {// 网络表情
			
			iconKey = json.getString("image");
			tvLoad.setVisibility(View.GONE);

            // Width is half of "w" in dp with integer division, e.g. w=241 gives 120dp; a missing
            // or non-numeric value falls back to WRAP_CONTENT.
            try {
                final int w = Integer.parseInt(json.getString("w"));
                params.width = PixelUtil.dp2px(context, w / 2);
            } catch (Exception e) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            try {
                final int h = Integer.parseInt(json.getString("h"));
                params.height = PixelUtil.dp2px(context, h / 2);
            } catch (Exception e) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            webGifImageView.setLayoutParams(params);

			// The whole view opens the sticker detail screen; onClick checks again that the
			// content is a network sticker.
			setOnClickListener(this);
			
			boolean isGif = false;
			// Only "stype" equal to "gif" takes the animated path; anything else is shown as a
			// static image.
			if(json.containsKey("stype") && json.getString("stype").equals("gif")){
				isGif = true;
			}

            if(isGif){
            		// A cached "_gif" file or a Wi-Fi connection loads the animation at once.
            		// Otherwise the static key is shown, the label appears, and whole-view clicks
            		// are turned off until the label is tapped.
            		if(isLoadOnlyWifi){
            			//判断缓存是否存在
        				File file = ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(iconKey+"_gif"));
        				
            			if(file.exists()){
            				webGifImageView.load(iconKey+"_gif", false);
            			}else{
	            				if(AppTools.isWifi(context)){
	            					webGifImageView.load(iconKey+"_gif", false);
	            				}else{
	            					webGifImageView.load(iconKey, false);
	            					tvLoad.setVisibility(View.VISIBLE);
	            					tvLoad.setOnClickListener(this);
	            					setOnClickListener(null);
	            				}
            			}
            		}else{
            			webGifImageView.load(iconKey+"_gif", false);
            		}
            }else{
            		webGifImageView.displayImage(iconKey);
            }
		} else if (json.containsKey("type") && json.containsKey("value")) {// 本地表情
			final int type = json.getIntValue("type");
			final int value = json.getIntValue("value");

			final ViewGroup.LayoutParams params1 = webGifImageView
					.getLayoutParams();
			// Local faces always use a fixed 60dp square, whatever size the JSON holds.
			params1.width = PixelUtil.dp2px(context, 60);
			params1.height = PixelUtil.dp2px(context, 60);

			webGifImageView.setBackgroundDrawable(null);
			tvLoad.setVisibility(View.GONE);

			// Without "isPlayed" the animation runs once; with it the final face is drawn at once,
			// so scrolling back never replays it.
			if (!json.containsKey("isPlayed")) {
				AnimationDrawable ad;
				if (type == 1) {// 表情骰子
					ad = (AnimationDrawable) getResources().getDrawable(
							R.drawable.anim_chat_face_dice);
				} else {// 猜拳表情
					if (message.isSend()) {
						ad = (AnimationDrawable) getResources().getDrawable(
								R.drawable.anim_chat_face_jsb);
					} else {
						ad = (AnimationDrawable) getResources().getDrawable(
								R.drawable.anim_chat_face_jsb_left);
					}
				}

				// Delay is the sum of all frame durations, e.g. 10 frames of 100ms give 1000ms
				// before the final face replaces the animation.
				int duration = 0;

				for (int i = 0; i < ad.getNumberOfFrames(); i++) {
					duration += ad.getDuration(i);
				}

				webGifImageView.setImageDrawable(ad);

				ad.start();

				if (handler == null) {
					// Created lazily on the thread that calls load and shared by later loads, so
					// removeCallbacksAndMessages above can cancel its runnable.
					handler = new Handler();
				}

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateMessgaePlayed(json);
						if (type == 1) {
							setDice(value);
						} else {
							setJSB(value);
						}
					}
				}, duration);
			} else {
				if (type == 1) {
					setDice(value);
				} else {
					setJSB(value);
				}
			}
		}
	}

	/**
	 * Re-parses the current message content and adds isPlayed=true. It writes the result to the
	 * message and to the database table matching its subclass; other subclasses change only in
	 * memory.
	 */
	private void updateMessgaePlayed(JSONObject json) {
		JSONObject json1 = JSONObject.parseObject(message.getContent());
		json1.put("isPlayed", true);
		message.setContent(json1.toJSONString());

		if (message instanceof Message) {
			MessageDBManager.getManager().updateContent(message.getKeyId(),
					json1.toJSONString());
		} else if (message instanceof StrangerMessage) {
			StrangerMessageDBManager.getManager().updateContent(
					message.getKeyId(), json1.toJSONString());
		} else if (message instanceof GroupChatBean) {
			GroupMessageDBManager.getManager().updateContent(
					message.getKeyId(), json1.toJSONString());
		}
	}

	/**
	 * Values 1 to 6 pick the matching dice face; any other value shows face 1.
	 */
	private void setDice(int value) {
		switch (value) {
		case 1:
			webGifImageView.setImageResource(R.drawable.dice_1);
			break;
		case 2:
			webGifImageView.setImageResource(R.drawable.dice_2);
			break;
		case 3:
			webGifImageView.setImageResource(R.drawable.dice_3);
			break;
		case 4:
			webGifImageView.setImageResource(R.drawable.dice_4);
			break;
		case 5:
			webGifImageView.setImageResource(R.drawable.dice_5);
			break;
		case 6:
			webGifImageView.setImageResource(R.drawable.dice_6);
			break;
		default:
			webGifImageView.setImageResource(R.drawable.dice_1);
			break;
		}
	}

	/**
	 * Sent messages use the plain images and received ones the "_left" variants; values outside 1
	 * to 3 show the same image as 3.
	 */
	private void setJSB(int value) {

		boolean isSend = message.isSend();

		switch (value) {
		case 1:
			webGifImageView
					.setImageResource(isSend ? R.drawable.jsb_j
							: R.drawable.jsb_j_left);
			break;
		case 2:
			webGifImageView
					.setImageResource(isSend ? R.drawable.jsb_s
							: R.drawable.jsb_s_left);
			break;
		case 3:
			webGifImageView
					.setImageResource(isSend ? R.drawable.jsb_b
							: R.drawable.jsb_b_left);
			break;
		default:
			webGifImageView
					.setImageResource(isSend ? R.drawable.jsb_b
							: R.drawable.jsb_b_left);
			break;
		}
	}

	/**
	 * A tap on the whole view opens the detail screen for network stickers only. A tap on the
	 * label loads the "_gif" variant, hides the label and restores whole-view clicks.
	 */
	@Override
	public void onClick(View v) {
		if (v == this) {

			JSONObject json = JSONObject.parseObject(message.getContent());

			if (json.containsKey("image")) {// 网络表情
				Intent intent = new Intent(context,
						DynamicFaceDetailActivity.class);
				intent.putExtra("message", message);
				context.startActivity(intent);
			}
		}else if(v.getId() == R.id.tv_download){
			webGifImageView.load(iconKey+"_gif");
			tvLoad.setVisibility(View.GONE);
			
			setOnClickListener(this);
		}
	}

}
