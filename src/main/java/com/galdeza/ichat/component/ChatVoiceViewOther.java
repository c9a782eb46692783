/*
 * Shows a received voice message: its length in seconds, a run of spaces whose width grows with
 * the length, an unread dot and a waveform. initView parses the content into a key and a length,
 * then either finds the cached file under CACHE_DIR or requests it from OSS. A click plays the
 * file through GlobalVoicePlayer, whose start, stop, completion and fail callbacks switch between
 * the static waveform image and the animation. Playing also marks the message as status "2" in
 * memory and in the database that matches its kind. Unread views register with
 * VoiceAutoPlayListener, which can trigger playVoice(BaseMessage) and is told when playback
 * completes.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.util.VoiceAutoPlayListener;

import java.io.File;
import java.io.IOException;

/**
 * 自定义语音布局
 * 
 */
public class ChatVoiceViewOther extends LinearLayout implements View.OnClickListener, GlobalVoicePlayer.OnPlayListener {

    private BaseMessage message;
    private File voiceFile;
    private String voiceKey;
    private String length;

    private TextView tvVoiceLegth;
    private TextView tvVoiceSpace;
    private Context context;

    public ChatVoiceViewOther(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
    }

    public ChatVoiceViewOther(Context context) {
        super(context);
        this.context = context;
    }

    public ChatVoiceViewOther(Context context, AttributeSet atts, int style) {
        super(context, atts, style);
        this.context = context;

    }

    /**
     * Must run after the children exist, because it looks them up with findViewById.
     */
    public void initView(BaseMessage message) {
        this.message = message;
        ChatMessageItem.MsgItemVoice msgitem = new ChatMessageItem.MsgItemVoice();
        msgitem = JSON.parseObject(message.getContent(), ChatMessageItem.MsgItemVoice.class);
        voiceKey = msgitem.filePath;
        length = msgitem.length;
        tvVoiceLegth = (TextView) findViewById(R.id.tv_voice_length);
        tvVoiceSpace = (TextView) findViewById(R.id.tv_voice_space);
        loadVoiceFile();
        // Status "2" counts as listened. Any other status shows the dot and registers the view for
        // auto-play.
        if (!"2".equals(message.getStatus())) {
            findViewById(R.id.voiceReadDot).setVisibility(View.VISIBLE);
            VoiceAutoPlayListener.getInstance().addListener(this);
        } else {
            findViewById(R.id.voiceReadDot).setVisibility(View.GONE);
        }

        StringBuilder sb = new StringBuilder();
        // Two spaces per second, capped at 20 seconds. For example, length "7" gives 14 spaces and
        // "35" gives 40. A length that is not numeric throws NumberFormatException.
        int lenths = Integer.parseInt(this.length) > 20 ? 20 : Integer.parseInt(this.length);
        for (int i = 1; i <= lenths; i++) {
            sb.append("  ");
        }
        tvVoiceLegth.setText(this.length + "\"");
        tvVoiceSpace.setText(sb.toString());

        ImageView imageView = (ImageView) findViewById(R.id.waveformAnim);
        AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();

        ad.start();

    }

    private void loadVoiceFile() {
        setTag(voiceKey);
        voiceFile = new File(Constant.CACHE_DIR, voiceKey);
        // The resolved path must stay under the cache directory. A key such as "../x" resolves
        // outside it, so the file stays null and no download starts.
        if (!isInsideDir(new File(Constant.CACHE_DIR, ""), voiceFile)) {
            voiceFile = null;
            return;
        }
        if (!voiceFile.exists()) {
            // Stays null until the download lands, and playVoice shows the "downloading" toast
            // meanwhile.
            voiceFile = null;
            final String requestKey = voiceKey;
            AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(context).loadDrawable(voiceKey, new AsyncAliyunOSSObjectLoader.FileLoadedCallback() {

                @Override
                public void fileLoaded(File file, String key) {
                    Log.e("语音对话", "成功" + key);
                    // Uses the key captured at request time, so a recycled view that now shows
                    // another voice ignores the late file.
                    if (requestKey.equals(voiceKey)) {
                        voiceFile = file;
                    }
                }

                @Override
                public void fileLoadFail(String key) {
                }
            });
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling directory such as "cache2" from matching the
            // prefix "cache". An IOException counts as outside.
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Hands the finished message to the auto-play listener, then restores the static waveform
        // and plays the completion sound.
        VoiceAutoPlayListener.getInstance().playCompletion(message);
        findViewById(R.id.waveformImage).setVisibility(View.VISIBLE);
        findViewById(R.id.waveformAnim).setVisibility(View.GONE);
        GlobalMediaPlayer.getPlayer().start(R.raw.play_completed);
    }

    @Override
    public void onPlayStart() {
        findViewById(R.id.waveformImage).setVisibility(View.GONE);
        findViewById(R.id.waveformAnim).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFail(Exception e) {
        e.printStackTrace();
        Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayStop() {
        findViewById(R.id.waveformImage).setVisibility(View.VISIBLE);
        findViewById(R.id.waveformAnim).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        playVoice();
    }

    public void playVoice() {
        // The message is still marked as read below even when the file is not ready yet.
        if (voiceFile != null) {
            GlobalVoicePlayer.getPlayer().start(voiceFile, this);
        } else {
            Toast.makeText(context, "语音正在下载，请稍候", Toast.LENGTH_SHORT).show();
        }
        if (!"2".equals(message.getStatus())) {
            message.setStatus("2");
            findViewById(R.id.voiceReadDot).setVisibility(View.GONE);
            // Group messages update the group table, type "4" updates the stranger table, and
            // everything else updates the normal message table.
            if (message instanceof GroupChatBean) {
                GroupMessageDBManager.getManager().updateStatus(message.getKeyId(), "2");
            } else {
                if (StringUtils.isNotEmpty(message.getType()) && message.getType().equals("4")) {
                    StrangerMessageDBManager.getManager().updateStatus(message.getKeyId(), "2");
                } else {
                    MessageDBManager.getManager().updateStatus(message.getKeyId(), "2");
                }
            }
        }
    }

    public boolean playVoice(BaseMessage message) {
        // Matches on keyId. this.message must already be bound by initView.
        if (message != null && message.getKeyId().equals(this.message.getKeyId())) {
            playVoice();
            return true;
        } else {
            return false;
        }
    }
}
