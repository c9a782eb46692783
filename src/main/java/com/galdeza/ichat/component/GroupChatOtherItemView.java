/*
 * Fills one group chat row for a message sent by another member. onFinishInflate looks up every
 * child view once, and it must run before initMessage. initMessage then records the message,
 * sender id and position, resets the balloon's click listener and background, and loads the
 * sender's avatar. It calls hideAll and shows only the child that matches the message type string.
 * Avatar clicks open the sender's detail screen. A long-press on the avatar passes the sender's id
 * and alias to the row's listener, and other long-presses go to the base class.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

public class GroupChatOtherItemView extends BaseChaItemView implements View.OnClickListener {

    private View      others_chat_balloon;
    /**
     * Read once at inflate time; it is the only copy initMessage can use to restore the balloon
     * after a location or gift row has made it transparent.
     */
    private Drawable  others_chat_balloon_background;

    private EmoticonsTextView        others_text;
    private WebImageView       others_headImageView;
    private ChatWebImageView     others_image_layout;
    private ChatVoiceViewOther others_voice_layout;
    private ChatFileView others_file_layout;
    private ChatLocationView others_location_layout;
    private ChatGiftView others_gift_layout;
    private ChatWebGifImageView webGifImageView;
    private ChatFaceShareView chatFaceShareView;
    private ChatVideoView chatVideoView;
    private ChatBigVideoView chatBigVideoView;
    private ChatGpageView chatGpageOtherView;
    /**
     * Supplied to each row through initMessage and called from onLongClick with the sender's user
     * id and alias.
     */
    public interface OnUserHeadLongClickAtListener{
    	public void onAt(String userid,String username);
    }


    /**
     * Replaced on every initMessage call and sent as the "friendId" extra when the avatar is
     * clicked.
     */
    private String friendId;
    private OnUserHeadLongClickAtListener  onUserHeadLongClickAtListener;

    /**
     * Keeps the context because onClick uses it to start the detail activity.
     */
    public GroupChatOtherItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public GroupChatOtherItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped, so the fields stay null and initMessage
        // cannot run there.
        if (!isInEditMode()) {
            others_chat_balloon = findViewById(R.id.others_chat_balloon);
            others_chat_balloon_background = others_chat_balloon.getBackground();

            others_text = (EmoticonsTextView) findViewById(R.id.others_text);
            others_headImageView = (WebImageView) findViewById(R.id.others_headImageView);
            others_image_layout = (ChatWebImageView) findViewById(R.id.others_image_layout);
            others_voice_layout = (ChatVoiceViewOther) findViewById(R.id.others_voice_layout);
            others_file_layout = (ChatFileView) findViewById(R.id.others_file_layout);
            others_location_layout = (ChatLocationView) findViewById(R.id.others_location_layout);
            others_gift_layout = (ChatGiftView) findViewById(R.id.others_gift_layout);
            webGifImageView = (ChatWebGifImageView) findViewById(R.id.layout_chat_face);
            chatFaceShareView = (ChatFaceShareView) findViewById(R.id.layout_face_share);
            chatVideoView = (ChatVideoView) findViewById(R.id.layout_chat_video);
            chatBigVideoView = (ChatBigVideoView) findViewById(R.id.layout_chat_big_video);
            chatGpageOtherView = (ChatGpageView) findViewById(R.id.others_gpage_layout);
            // Balloon long-presses reach onLongClick, which hands every non-avatar view to the
            // base class.
            others_chat_balloon.setOnLongClickListener(this);
        }
    }

    /**
     * Called first in every type branch so that a reused row never keeps showing the content of
     * the message it held before.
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
    	chatGpageOtherView.setVisibility(View.GONE);
    }
    
    /**
     * Rows are reused, so listeners and the background are reset before the type branch sets its
     * own. The icon value is turned into a URL, and default_avatar is the placeholder.
     */
    public void initMessage(GroupChatBean message, String friendId, String icon, int position,OnUserHeadLongClickAtListener  onUserHeadLongClickAtListener) {
    	this.onUserHeadLongClickAtListener = onUserHeadLongClickAtListener;
        this.message = message;
        this.friendId = friendId;
        this.position = position;

        // Without this, a reused balloon would keep forwarding clicks to the previous message's
        // view for types that set none, such as location, gift, face, video and text.
        others_chat_balloon.setOnClickListener(null);
        // Location and gift rows change the balloon background, so the original one is put back.
        others_chat_balloon.setBackgroundDrawable(others_chat_balloon_background);
        
        others_headImageView.load(Constant.BuildIconUrl.getIconUrl(icon), R.drawable.default_avatar);

        others_headImageView.setOnClickListener(this);
        others_headImageView.setOnLongClickListener(this);
        // The constant goes first in each equals, so a null type does not throw and falls through
        // to the text branch. For example, "11" shows the gpage view, while "10" or null shows
        // plain text.
        if ("1".equals(message.getMsgType())) {
        	hideAll();
            others_image_layout.setVisibility(View.VISIBLE);
            others_image_layout.load(message);
            others_chat_balloon.setOnClickListener(others_image_layout);
            others_gift_layout.setVisibility(View.GONE);
        } else if ("2".equals(message.getMsgType())) {
        	hideAll();
            others_voice_layout.setVisibility(View.VISIBLE);
            others_voice_layout.initView(message);
            others_chat_balloon.setOnClickListener(others_voice_layout);
        } else if ("3".equals(message.getMsgType())) {
        	hideAll();
            others_file_layout.setVisibility(View.VISIBLE);
            others_file_layout.initView(message);
            others_chat_balloon.setOnClickListener(others_file_layout);
        } else if ("4".equals(message.getMsgType())) {
            // The location view gets its own click and long-click handlers and the balloon is made
            // transparent; the balloon's click listener stays null.
            others_chat_balloon.setBackgroundResource(android.R.color.transparent);
            hideAll();
            others_location_layout.setVisibility(View.VISIBLE);
            others_location_layout.initView(message);
            others_location_layout.setOnClickListener(others_location_layout);
            others_location_layout.setOnLongClickListener(this);
        } else if ("5".equals(message.getMsgType())) {
        	// Gift rows also get a transparent balloon and no click handler at all.
        	hideAll();
        	others_chat_balloon.setBackgroundResource(android.R.color.transparent);
            others_gift_layout.setVisibility(View.VISIBLE);
            others_gift_layout.initView(message);
        } else if ("6".equals(message.getMsgType())) {
        	hideAll();
        	webGifImageView.setVisibility(View.VISIBLE);
        	webGifImageView.load(message);
        	webGifImageView.setOnLongClickListener(this);
        } else if ("7".equals(message.getMsgType())) {
        	hideAll();
        	chatFaceShareView.setVisibility(View.VISIBLE);
        	chatFaceShareView.initView(message);
        	others_chat_balloon.setOnClickListener(chatFaceShareView);
        } else if ("8".equals(message.getMsgType())) {
        	hideAll();
        	chatVideoView.setVisibility(View.VISIBLE);
        	chatVideoView.initMessage(message);
        	chatVideoView.setOnLongClickListener(this);
        } else if ("9".equals(message.getMsgType())) {
        	hideAll();
        	chatBigVideoView.setVisibility(View.VISIBLE);
        	chatBigVideoView.initMessage(message);
        	chatBigVideoView.setOnLongClickListener(this);
        } else if ("11".equals(message.getMsgType())) {
        	hideAll();
        	chatGpageOtherView.setVisibility(View.VISIBLE);
        	chatGpageOtherView.initView(message);
        	others_chat_balloon.setOnClickListener(chatGpageOtherView);
        } else {
        	hideAll();
            others_text.setVisibility(View.VISIBLE);
            others_text.setFaceSize(30);
            others_text.setText(message.getContent());
            others_text.setOnLongClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the avatar is handled here; the content views receive balloon clicks through their
        // own listeners.
        if (v.getId() == R.id.others_headImageView) { // 查看信息
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("friendId", friendId);
            context.startActivity(intent);
        } 
    }
    
    @Override
	public boolean onLongClick(View v) {
		// The instanceof test guards the cast, because the alias comes from GroupChatBean.
		// Returning true consumes the long-press in both branches.
		if(v.getId() == R.id.others_headImageView){
			if(null != onUserHeadLongClickAtListener 
					&& message instanceof GroupChatBean){
				onUserHeadLongClickAtListener.onAt(message.getUserId(), ((GroupChatBean)message).getAlias());
			}
		}else{
			super.onLongClick(v);
		}
		return true;
	}

}
