/*
 * Renders one outgoing stranger-chat message row. initMessage picks a single content view by the
 * message's msgType, loads the current user's avatar, and shows a sending spinner or an error icon
 * based on the status. onFinishInflate must run first, because it caches every child view that
 * initMessage and hideAll use. The send callbacks match a server acknowledgement to the bound
 * message by key id. On a match they mark the message sent in memory and in the database, refresh
 * the time label passed to initMessage, and unregister the listener.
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
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.StringUtils;

public class StrangerChatSelfItemView extends BaseChaItemView implements
		OnMessageSendListener,View.OnClickListener {

	/**
	 * Time label belongs to the enclosing row and is not found here; it is kept so a send
	 * acknowledgement can rewrite it with the server time.
	 */
	private TextView tvDatetime;
	private View  my_chat_balloon;
	private View  erroricon;
	private EmoticonsTextView   my_text;
	private WebImageView my_headImageView;
	
	private ChatWebImageView my_image_layout;
	
	private ChatVoiceViewSelf  my_voice_layout;
	private ChatFileView  my_file_layout;
	private ChatLocationView my_location_layout;
	private ChatGiftView my_gift_layout;
	private ImageView sendProgressbar;
	private ChatWebGifImageView webGifImageView;
	
	private ChatFaceShareView chatFaceShareView;
	private ChatVideoView chatVideoView;
	private ChatBigVideoView chatBigVideoView;
	
    public StrangerChatSelfItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public StrangerChatSelfItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void onFinishInflate() {
    	super.onFinishInflate();
    	// Every later method relies on these lookups, so the layout must contain each id with the
    	// matching view type, or the casts throw.
    	my_chat_balloon=findViewById(R.id.my_chat_balloon);
    	my_chat_balloon.setOnClickListener(null);
    	erroricon=findViewById(R.id.erricon);
    	sendProgressbar =(ImageView) findViewById(R.id.sendinProgressbar);
    	my_headImageView= (WebImageView) findViewById(R.id.my_headImageView);
    	my_text =(EmoticonsTextView) findViewById(R.id.my_text);
    	my_image_layout =(ChatWebImageView) findViewById(R.id.my_image_layout);
    	my_voice_layout=(ChatVoiceViewSelf) findViewById(R.id.my_voice_layout);
    	my_file_layout =(ChatFileView) findViewById(R.id.my_file_layout);
    	my_location_layout=(ChatLocationView) findViewById(R.id.my_location_layout);
    	my_gift_layout=(ChatGiftView) findViewById(R.id.my_gift_layout);
    	webGifImageView=(ChatWebGifImageView) findViewById(R.id.layout_chat_face);
    	chatFaceShareView = (ChatFaceShareView) findViewById(R.id.layout_face_share);
    	chatVideoView = (ChatVideoView) findViewById(R.id.layout_chat_video);
    	chatBigVideoView = (ChatBigVideoView) findViewById(R.id.layout_chat_big_video);
    	// Long presses on the balloon are handled by this view itself.
    	my_chat_balloon.setOnLongClickListener(this);
    }
    
    /**
     * Resets the row before a new message is bound: it drops the balloon click handler and hides
     * every content view, so a reused view shows only the one branch that initMessage turns back
     * on.
     */
    private void hideAll(){
    	my_chat_balloon.setOnClickListener(null);
    	my_text.setVisibility(View.GONE);
    	my_image_layout.setVisibility(View.GONE);
    	my_voice_layout.setVisibility(View.GONE);
    	my_file_layout.setVisibility(View.GONE);
    	my_location_layout.setVisibility(View.GONE);
    	my_gift_layout.setVisibility(View.GONE);
    	webGifImageView.setVisibility(GONE);
    	chatFaceShareView.setVisibility(View.GONE);
    	chatVideoView.setVisibility(View.GONE);
    	chatBigVideoView.setVisibility(GONE);
    }
	
	
	/**
	 * Besides choosing the content view, this sets the message, position and time-label fields
	 * that the send callbacks read later.
	 */
	public void initMessage(StrangerMessage message,TextView tvDatetime,int position){
		this.message=message;
		this.tvDatetime=tvDatetime;
		this.position=position;
		// The avatar is the signed-in user's icon, not one taken from the message; default_avatar
		// shows until it loads.
		my_headImageView.load(Constant.BuildIconUrl.getIconUrl(GaldezaApplication.getInstance().getCurrentUser().getIcon()),R.drawable.default_avatar);
		my_headImageView.setOnClickListener(this);
		
		// msgType picks the content view: 1 image, 2 voice, 3 file, 4 location, 5 and 10 gift, 6
		// animated face, 7 face share, 8 video, 9 big video. Any other value, including null,
		// falls through to plain text, and only image, voice and file forward balloon taps to
		// their content view.
		if("1".equals(message.msgType)){
			hideAll();
			my_image_layout.setVisibility(View.VISIBLE);
			my_image_layout.load(message);
			my_chat_balloon.setOnClickListener(my_image_layout);
		}else if("2".equals(message.msgType)){
			hideAll();
			my_voice_layout.setVisibility(View.VISIBLE);
			my_voice_layout.initView(message);
			my_chat_balloon.setOnClickListener(my_voice_layout);
		}else if("3".equals(message.msgType)){
			hideAll();
			my_file_layout.setVisibility(View.VISIBLE);
			my_file_layout.initView(message);
			my_chat_balloon.setOnClickListener(my_file_layout);
		}else if("4".equals(message.msgType)){
			hideAll();
			my_location_layout.setVisibility(View.VISIBLE);
			my_location_layout.initView(message);
			// For location, the click and long-click listeners go on the content view itself
			// rather than on the balloon.
			my_location_layout.setOnClickListener(my_location_layout);
			my_location_layout.setOnLongClickListener(this);
		}else if("5".equals(message.msgType)){
			hideAll();
			my_gift_layout.setVisibility(View.VISIBLE);
			my_gift_layout.initView(message);
			my_chat_balloon.setOnClickListener(null);
		}else if("10".equals(message.msgType)){
			hideAll();
			my_gift_layout.setVisibility(View.VISIBLE);
			my_gift_layout.initView(message);
			my_chat_balloon.setOnClickListener(null);
		}else if("6".equals(message.getMsgType())){
			hideAll();
			webGifImageView.setVisibility(View.VISIBLE);
			webGifImageView.load(message);
			webGifImageView.setOnLongClickListener(this);
		}else if("7".equals(message.getMsgType())){
			hideAll();
			chatFaceShareView.setVisibility(View.VISIBLE);
			chatFaceShareView.initView(message);
		}else if("8".equals(message.getMsgType())){
			hideAll();
			chatVideoView.setVisibility(View.VISIBLE);
			chatVideoView.initMessage(message);
			chatVideoView.setOnLongClickListener(this);
		}else if("9".equals(message.getMsgType())){
			hideAll();
			chatBigVideoView.setVisibility(View.VISIBLE);
			chatBigVideoView.initMessage(message);
			chatBigVideoView.setOnLongClickListener(this);
		}else{
			hideAll();
			my_text.setVisibility(View.VISIBLE);
			my_text.setFaceSize(30);
			my_text.setText(message.content);
			my_text.setOnLongClickListener(this);
		}
		
		
		// Status -1 or -2 shows the animated spinner, -3 shows the error icon, and any other value
		// hides both.
		if("-1".equals(message.status)||"-2".equals(message.getStatus())){
			erroricon.setVisibility(View.GONE);
			sendProgressbar.setVisibility(View.VISIBLE);
			// progress_point must resolve to an AnimationDrawable, because the next line casts the
			// drawable to start its frames and would throw otherwise.
			sendProgressbar.setImageResource(R.drawable.progress_point);
			((AnimationDrawable)(sendProgressbar.getDrawable())).start();
		}else{
			if("-3".equals(message.status)){
				erroricon.setVisibility(View.VISIBLE);
				sendProgressbar.setVisibility(View.GONE);
			}else{
				sendProgressbar.setVisibility(View.GONE);
				erroricon.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	public void onSentSucceedbyr(final MsgBody packet) {
			// Acts only on a MESSAGE_SEND acknowledgement whose msgid equals this message's key id
			// while the status is not yet 1. The status check turns a repeated acknowledgement
			// into a no-op, so the sound and the database write happen once.
			if(StringUtils.isNotEmpty(packet.getKey())&&packet.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND)&&StringUtils.isNotEmpty(packet.getMsgid())&&packet.getMsgid().equals(message.getKeyId())&&!message.getStatus().equals("1")){
				message.setStatus("1");
				message.setCreateTime(packet.getDate());
				// Persists the same status and server time just written to the message, so the row
				// and the stored copy agree.
				StrangerMessageDBManager.getManager().updateStatusAndDate(message.getKeyId(),"1",message.getCreateTime());
					erroricon.setVisibility(View.GONE);
					GlobalMediaPlayer.getPlayer().start(R.raw.sent_message);
					sendProgressbar.setVisibility(View.GONE);
					// The packet date must be a numeric string; otherwise Long.parseLong throws
					// after the status has already been saved.
					tvDatetime.setText(DateUtil.getChatDate(Long.parseLong(packet.getDate())));
				CIMConnectorManager.removeMessageSendListener(packet.getMsgid());
			}
	}

	@Override
	public void onSentFailedbyr(Exception e, MsgBody p) {
			// A failure leaves the status, spinner and icons unchanged; a matching failure only
			// removes the listener for this message id.
			if(!StringUtils.isEmpty(p.getKey())&&p.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND)&&!StringUtils.isEmpty(p.getMsgid())&&p.getMsgid().equals(message.getKeyId())){
				CIMConnectorManager.removeMessageSendListener(p.getMsgid());
			}
	}

	@Override
	public void onClick(View v) {
		// An avatar tap opens the profile screen with the current user's id as the friendId extra;
		// taps on other views do nothing.
		if(v.getId() == R.id.my_headImageView){ //点击头像跳转个人页面
			Intent intent = new Intent(context, MyProfileActivity.class);
			intent.putExtra("friendId", GaldezaApplication.getInstance().getCurrentUser().getId());
			context.startActivity(intent);
		}
	}
	
}
