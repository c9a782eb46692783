/*
 * Fills a gift message bubble. initView looks up its child views on each call, then sets the icon,
 * the name and the content text from the message's JSON content. A failure while parsing or
 * filling is logged, and the fields that follow it stay as they were.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.commen.utils.F;

public class ChatGiftView extends LinearLayout {

	private Context context;
	private GiftImageView icon;
	private TextView tvName;
	private TextView tvCount;
	private TextView tvLeaveMsg;
	private BaseMessage message;//消息

	public ChatGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChatGiftView(Context context) {
		super(context);
		this.context = context;
	}

	public ChatGiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void initView(BaseMessage message) {
		this.message = message;
		
		icon = (GiftImageView) findViewById(R.id.iv_gift_icon);
		tvName = (TextView) findViewById(R.id.tv_gift_name);
		tvCount = (TextView) findViewById(R.id.tv_gift_count);
		tvLeaveMsg = (TextView) findViewById(R.id.tv_gift_leave_msg);
		
		// The catch covers JSON parse errors as well as a null view or null content, so one bad
		// message only logs.
		try {
			JSONObject json = JSONObject.parseObject(message.getContent());
			// The giftIcon field is turned into a full URL before loading.
			icon.load(Constant.BuildIconUrl.getIconUrl(json.getString("giftIcon")));
			tvName.setText(json.getString("giftName"));
			String contentTex = json.getString("content");
			tvCount.setText(contentTex);
		} catch (Exception e) {
			F.e("解析礼物json出错");
		}
	}
}
