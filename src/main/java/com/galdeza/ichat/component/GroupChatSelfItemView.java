/*
 * Fills one group chat row for a message sent by the current user. The avatar and the profile id
 * come from the application's current user, not from the message. onFinishInflate looks up all
 * children once. initMessage then hides every content view and shows the one that matches the
 * message type, using the same type codes as the other member's row. Last, it sets the send
 * indicator from the status string: "-1" or "-2" starts an animated progress image, "-3" shows the
 * error icon, and any other status hides both.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.ui.more.MyProfileActivity;

public class GroupChatSelfItemView extends BaseChaItemView implements View.OnClickListener {

    private View my_chat_balloon;

    private WebImageView my_headImageView;
    private EmoticonsTextView my_text;
    private ChatWebImageView my_image_layout;
    private ChatVoiceViewSelf my_voice_layout;
    private ChatFileView my_file_layout;
    private ChatLocationView my_location_layout;
    private ChatGiftView my_gift_layout;
    private ChatWebGifImageView webGifImageView;
    private ChatFaceShareView chatFaceShareView;
    private ChatVideoView chatVideoView;
    private ChatBigVideoView chatBigVideoView;
    private ChatGpageView	 chatMyGpageView;

    /**
     * These two views are changed only by the status block at the end of initMessage.
     */
    private View erroricon;
    private ImageView sendProgressbar;

    private TextView tvDatetime;
    public GroupChatSelfItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public GroupChatSelfItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        my_chat_balloon = findViewById(R.id.my_chat_balloon);

        // The balloon starts with no click handler; initMessage attaches one for the types that
        // need it.
        my_chat_balloon.setOnClickListener(null);
        erroricon = findViewById(R.id.erricon);
        sendProgressbar = (ImageView) findViewById(R.id.sendinProgressbar);
        my_headImageView = (WebImageView) findViewById(R.id.my_headImageView);
        my_text = (EmoticonsTextView) findViewById(R.id.my_text);
        my_image_layout = (ChatWebImageView) findViewById(R.id.my_image_layout);
        my_voice_layout = (ChatVoiceViewSelf) findViewById(R.id.my_voice_layout);
        my_file_layout = (ChatFileView) findViewById(R.id.my_file_layout);
        my_location_layout = (ChatLocationView) findViewById(R.id.my_location_layout);
        my_gift_layout = (ChatGiftView) findViewById(R.id.my_gift_layout);
        webGifImageView = (ChatWebGifImageView) findViewById(R.id.layout_chat_face);
        chatFaceShareView = (ChatFaceShareView) findViewById(R.id.layout_face_share);
        chatVideoView = (ChatVideoView) findViewById(R.id.layout_chat_video);
        chatBigVideoView = (ChatBigVideoView) findViewById(R.id.layout_chat_big_video);
        chatMyGpageView = (ChatGpageView) findViewById(R.id.my_gpage_layout);
        // Long-presses on the balloon go to the long-click handler inherited from the base class.
        my_chat_balloon.setOnLongClickListener(this);

    }

    private void hideAll(){
    	my_text.setVisibility(View.GONE);
    	my_voice_layout.setVisibility(View.GONE);
    	my_image_layout.setVisibility(View.GONE);
    	my_file_layout.setVisibility(View.GONE);
    	my_location_layout.setVisibility(View.GONE);
    	my_gift_layout.setVisibility(View.GONE);
    	webGifImageView.setVisibility(View.GONE);
    	chatFaceShareView.setVisibility(View.GONE);
    	chatVideoView.setVisibility(View.GONE);
    	chatBigVideoView.setVisibility(View.GONE);
    	chatMyGpageView.setVisibility(View.GONE);
    }
    /**
     * The avatar URL is rebuilt from the current user's icon on every bind, so getCurrentUser must
     * return a user here.
     */
    public void initMessage(GroupChatBean message, TextView tvDatetime,int position) {
        this.message = message;
    	this.tvDatetime = tvDatetime;
    	this.position = position;
        my_headImageView.load(Constant.BuildIconUrl.getIconUrl(GaldezaApplication.getInstance().getCurrentUser().getIcon()),R.drawable.default_avatar);

        my_headImageView.setOnClickListener(this);
        // Clears the click listener left over from the message this reused row showed before.
        my_chat_balloon.setOnClickListener(null);

        // A null or unknown type reaches the final text branch, because the constant is always on
        // the left of equals.
        if ("1".equals(message.getMsgType())) {
        	hideAll();
            my_image_layout.setVisibility(View.VISIBLE);
            my_image_layout.load(message);
            my_chat_balloon.setOnClickListener(my_image_layout);
        } else if ("2".equals(message.getMsgType())) {// voice
        	hideAll();
            my_voice_layout.setVisibility(View.VISIBLE);
            my_voice_layout.initView(message);
            my_chat_balloon.setOnClickListener(my_voice_layout);
        } else if ("3".equals(message.getMsgType())) {// file
        	hideAll();
            my_file_layout.setVisibility(View.VISIBLE);
            my_file_layout.initView(message);
            my_chat_balloon.setOnClickListener(my_file_layout);
        } else if ("4".equals(message.getMsgType())) {// loc
        	hideAll();
            my_location_layout.setVisibility(View.VISIBLE);
            my_location_layout.initView(message);
            my_location_layout.setOnClickListener(my_location_layout);
            my_location_layout.setOnLongClickListener(this);
        } else if ("5".equals(message.getMsgType())) {
        	hideAll();
            my_gift_layout.setVisibility(View.VISIBLE);
            my_gift_layout.initView(message);
            my_chat_balloon.setOnClickListener(null);
        } else if ("6".equals(message.getMsgType())) {
        	hideAll();
        	webGifImageView.setVisibility(View.VISIBLE);
        	webGifImageView.load(message);
        	webGifImageView.setOnLongClickListener(this);
        } else if ("7".equals(message.getMsgType())) {
        	hideAll();
        	chatFaceShareView.setVisibility(View.VISIBLE);
        	chatFaceShareView.initView(message);
        	my_chat_balloon.setOnClickListener(chatFaceShareView);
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
        	chatMyGpageView.setVisibility(View.VISIBLE);
        	chatMyGpageView.initView(message);
        	my_chat_balloon.setOnClickListener(chatMyGpageView);
        } else {
        	hideAll();
            my_text.setVisibility(View.VISIBLE);
            my_text.setFaceSize(30);
            my_text.setText(message.getContent());
            my_location_layout.setVisibility(View.GONE);
            my_text.setOnLongClickListener(this);
        }

        // Runs after the content branch, so the indicator does not depend on the type. For
        // example, status "-2" hides the error icon, shows the progress image and starts its
        // animation.
        if ("-1".equals(message.getStatus()) || "-2".equals(message.getStatus())) {

            erroricon.setVisibility(View.GONE);
            sendProgressbar.setVisibility(View.VISIBLE);
            // The cast on the next line needs progress_point to be an animation drawable; any
            // other kind of resource throws a ClassCastException.
            sendProgressbar.setImageResource(R.drawable.progress_point);
            ((AnimationDrawable) sendProgressbar.getDrawable()).start();


        } else if ("-3".equals(message.getStatus())) {
            // Status "-3" shows the error icon and hides the progress image.
            erroricon.setVisibility(View.VISIBLE);
            sendProgressbar.setVisibility(View.GONE);
        } else {
            sendProgressbar.setVisibility(View.GONE);
            erroricon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the profile screen with the current user's own id in the "friendId" extra.
        if (v.getId() == R.id.my_headImageView) { // 查看信息
            Intent intent = new Intent(context, MyProfileActivity.class);
            intent.putExtra("friendId", GaldezaApplication.getInstance().getCurrentUser().getId());
            context.startActivity(intent);

        }

    }

}
