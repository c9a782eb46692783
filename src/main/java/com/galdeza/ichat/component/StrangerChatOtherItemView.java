/*
 * Chat row for a message received from a stranger: an avatar plus one content view chosen by the
 * message type. onFinishInflate looks up the child views once. initMessage then binds a
 * StrangerMessage: it hides every content view, shows the one matching msgType and routes balloon
 * taps to it where that view handles clicks. Tapping the avatar opens UserDetailActivity for the
 * friendId saved by initMessage, while message, position and context are fields inherited from
 * BaseChaItemView.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

public class StrangerChatOtherItemView extends BaseChaItemView implements View.OnClickListener {
    // 对方的消息
    private WebImageView others_headImageView;
    private ChatWebImageView others_image_layout;
    private ChatVoiceViewOther others_voice_layout;// 语音
    private ChatLocationView others_location_layout;// 位置
    private ChatFileView others_file_layout;// 文件
    private ChatGiftView others_gift_layout;// 礼物
    private ChatWebGifImageView webGifImageView;//表情
    private ChatFaceShareView chatFaceShareView;// 推荐表情
    private ChatVideoView chatVideoView;//小视频
    private ChatBigVideoView chatBigVideoView;//大视频
    // 对方
    private View others_chat_balloon;
    private Drawable balloonBackground;
    private EmoticonsTextView others_text;// 对方文本
    private String friendId;
    
    private String icon;

    public StrangerChatOtherItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	public void onFinishInflate() {
    	super.onFinishInflate();
    	// Children can be looked up only once inflation has finished, and initMessage relies on
    	// these fields being set.
    	others_chat_balloon = findViewById(R.id.others_chat_balloon);
        others_text = (EmoticonsTextView)findViewById(R.id.others_text);
        others_headImageView = (WebImageView)findViewById(R.id.others_headImageView);
        others_image_layout = (ChatWebImageView)findViewById(R.id.others_image_layout);
        others_voice_layout = (ChatVoiceViewOther)findViewById(R.id.others_voice_layout);
        others_file_layout = (ChatFileView)findViewById(R.id.others_file_layout);
        others_location_layout = (ChatLocationView)findViewById(R.id.others_location_layout);
        others_gift_layout = (ChatGiftView)findViewById(R.id.others_gift_layout);

        webGifImageView  = (ChatWebGifImageView)findViewById(R.id.layout_chat_face);
        chatFaceShareView = (ChatFaceShareView)findViewById(R.id.layout_face_share);
        chatVideoView = (ChatVideoView)findViewById(R.id.layout_chat_video);
        chatBigVideoView = (ChatBigVideoView)findViewById(R.id.layout_chat_big_video);
        // Long presses on the balloon are handled by this view for every message type.
        others_chat_balloon.setOnLongClickListener(StrangerChatOtherItemView.this);
        // The original background is kept so initMessage can restore it after the location, gift
        // and type 10 branches swap in a transparent one.
        balloonBackground = others_chat_balloon.getBackground();
    }

    public StrangerChatOtherItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * All ten content views are hidden so that each branch of initMessage can show exactly one.
     */
    private void hideAll(){
    	others_text.setVisibility(View.GONE);
    	others_image_layout.setVisibility(View.GONE);
        others_voice_layout.setVisibility(View.GONE);
        others_file_layout.setVisibility(View.GONE);
        others_location_layout.setVisibility(View.GONE);
        others_gift_layout.setVisibility(View.GONE);
    	
    	webGifImageView.setVisibility(View.GONE);
    	chatFaceShareView.setVisibility(View.GONE);
    	chatVideoView.setVisibility(View.GONE);
    	chatBigVideoView.setVisibility(View.GONE);
    }
    
    public void initMessage(StrangerMessage message, String friendId,String icon,int position) {
    	super.message = message;
        this.friendId = friendId;
    	this.position = position;
    	// The same row can be bound again to a different message, so the balloon's click listener
    	// and background from the earlier binding are reset first.
    	others_chat_balloon.setOnClickListener(null);
    	others_chat_balloon.setBackgroundDrawable(balloonBackground);
        // The icon is turned into a URL by Constant.BuildIconUrl, with default_avatar passed as
        // the fallback drawable.
        others_headImageView.load(Constant.BuildIconUrl.getIconUrl(icon),R.drawable.default_avatar);
        others_headImageView.setOnClickListener(this);
    	// For type "1", "2" and "3" (image, voice and file), the matching view itself acts as the
    	// balloon's click listener.
    	if ("1".equals(message.msgType)) {
    		hideAll();
    		others_image_layout.setVisibility(View.VISIBLE);
    		others_image_layout.load(message);
    		others_chat_balloon.setOnClickListener(others_image_layout);
        } else if ("2".equals(message.msgType)) {
        	hideAll();
        	others_voice_layout.setVisibility(View.VISIBLE);
        	others_voice_layout.initView(message);
            others_chat_balloon.setOnClickListener(others_voice_layout);
        }
        else if ("3".equals(message.msgType)) {
        	hideAll();
        	others_file_layout.setVisibility(View.VISIBLE);
        	others_file_layout.initView(message);
            others_chat_balloon.setOnClickListener(others_file_layout);
        }
        else if ("4".equals(message.msgType)) {
        	hideAll();
        	// For location, the balloon loses its background, and clicks and long presses go to
        	// the location view instead of the balloon.
        	others_chat_balloon.setBackgroundResource(android.R.color.transparent);
        	others_location_layout.setVisibility(View.VISIBLE);
        	others_location_layout.initView(message);
            others_location_layout.setOnClickListener(others_location_layout);
            others_location_layout.setOnLongClickListener(this);
        }
        else if ("5".equals(message.msgType)) {
        	hideAll();
        	others_chat_balloon.setBackgroundResource(android.R.color.transparent);
        	others_gift_layout.setVisibility(View.VISIBLE);
        	others_gift_layout.initView(message);
        }else if ("10".equals(message.msgType)) {
            hideAll();
            others_chat_balloon.setBackgroundResource(android.R.color.transparent);
            others_gift_layout.setVisibility(View.VISIBLE);
            others_gift_layout.initView(message);
        }else if("6".equals(message.getMsgType())){
        	hideAll();
        	webGifImageView.setVisibility(View.VISIBLE);
        	webGifImageView.load(message);
        	webGifImageView.setOnLongClickListener(this);
        }else if("7".equals(message.getMsgType())){
       	 	hideAll();
       	 	chatFaceShareView.setVisibility(View.VISIBLE);
       	 	// For type "7", balloon taps are routed to the shared-face view.
       	 	chatFaceShareView.initView(message);
            others_chat_balloon.setOnClickListener(chatFaceShareView);
       }else if ("8".equals(message.getMsgType())) {
    	   hideAll();
    	   chatVideoView.setVisibility(View.VISIBLE);
    	   chatVideoView.initMessage(message);
    	   chatVideoView.setOnLongClickListener(this);
	   }else if ("9".equals(message.getMsgType())) {
		   hideAll();
		   chatBigVideoView.setVisibility(View.VISIBLE);
		   chatBigVideoView.initMessage(message);
		   chatBigVideoView.setOnLongClickListener(this);
       }else {
        	hideAll();
        	others_text.setVisibility(View.VISIBLE);
        	others_text.setFaceSize(30);
        	others_text.setText(message.content);
        	others_text.setOnLongClickListener(this);
        }
    }

	@Override
	public void onClick(View v) {
		// Only the avatar registers this listener, and the intent carries friendId under the key
		// "friendId".
		if(v.getId()==R.id.others_headImageView){
			Intent intent = new Intent(context,UserDetailActivity.class);
            intent.putExtra("friendId",friendId);
            context.startActivity(intent);
		} 
		
	} 
}
