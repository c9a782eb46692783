/*
 * Shows a shared face-group card inside a chat bubble. initView reads the icon, title, summary and
 * group id from the message's JSON content, so it needs the child views that onFinishInflate looks
 * up. onClick then opens the group's detail screen with the stored group id.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.ui.more.animemoji.EmojiDetailActivity;

public class ChatFaceShareView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private WebImageView ivIcon;
	private TextView tvTitle;
	private TextView tvSummary;
	private BaseMessage message;//消息
	private String groupId;

	public ChatFaceShareView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
	}

	public ChatFaceShareView(Context context) {
		super(context);
		this.context = context;
	}

	public ChatFaceShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		ivIcon = (WebImageView) findViewById(R.id.iv_face_group);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSummary = (TextView) findViewById(R.id.tv_summary);
	}

	public void initView(BaseMessage msg) {
		this.message = msg;
		JSONObject json = JSONObject.parseObject(msg.getContent());
		// The image field is turned into a full URL by Constant.BuildIconUrl, and default_pic is
		// passed as the fallback resource.
		ivIcon.load(Constant.BuildIconUrl.getIconUrl(json.getString("image")), R.drawable.default_pic);
		tvTitle.setText(json.getString("title"));
		tvSummary.setText(json.getString("summary"));
		// Sent and received messages use separate right and left bubble backgrounds.
		if(message.isSend()){ //如果是发出去的
			setBackgroundResource(R.drawable.bg_chat_face_share_right);
		}else{
			setBackgroundResource(R.drawable.bg_chat_face_share_left);
		}
		// Kept for onClick; it is null when the JSON has no gifGroupId, since fastjson's getString
		// returns null for a missing key.
		groupId = json.getString("gifGroupId");
	}

	@Override
	public void onClick(View view) {
		// The group id travels as a string extra named groupId.
		Intent intent = new Intent(context, EmojiDetailActivity.class);
		intent.putExtra("groupId", groupId);
		context.startActivity(intent);
	}

}
