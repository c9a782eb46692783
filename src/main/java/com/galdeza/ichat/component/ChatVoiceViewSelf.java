/*
 * Shows a voice message sent by the user: its length and a run of spaces that grows with the
 * length. It finds the cached file under CACHE_DIR or requests it from OSS, and plays it through
 * GlobalVoicePlayer on click. The player's callbacks switch between the static waveform image and
 * the animation. Unlike the received-message view, it has no unread dot, no auto-play registration
 * and no status update.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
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
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;

import java.io.File;
import java.io.IOException;

/**
 * 自定义语音布局
 * 
 */
public class ChatVoiceViewSelf extends LinearLayout implements View.OnClickListener, GlobalVoicePlayer.OnPlayListener {

    private BaseMessage message;
    private File voiceFile;
    private String voiceKey;
    private String length;

    private TextView tvVoiceLegth;
    private TextView tvVoiceSpace;
    private Context context;

    public ChatVoiceViewSelf(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
    }

    public ChatVoiceViewSelf(Context context, AttributeSet atts, int style) {
        super(context, atts, style);
        this.context = context;

    }

    public ChatVoiceViewSelf(Context context) {
        super(context);
        this.context = context;
    }

    public void initView(BaseMessage message) {
        this.message = message;
        ChatMessageItem.MsgItemVoice msgitem = new ChatMessageItem.MsgItemVoice();
        msgitem = JSON.parseObject(message.getContent(), ChatMessageItem.MsgItemVoice.class);
        voiceKey = msgitem.filePath;
        length = msgitem.length;
        tvVoiceLegth = (TextView) findViewById(R.id.tv_voice_length);
        tvVoiceSpace = (TextView) findViewById(R.id.tv_voice_space);
        loadVoiceFile();

        StringBuilder sb = new StringBuilder();
        // Three spaces per second, capped at 20 seconds. For example, length "7" gives 21 spaces
        // and "35" gives 60.
        int lenths = Integer.parseInt(this.length) > 20 ? 20 : Integer.parseInt(this.length);
        for (int i = 1; i <= lenths; i++) {
            sb.append("   ");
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
        // A key that resolves outside the cache directory leaves the file null, so clicks do
        // nothing.
        if (!isInsideDir(new File(Constant.CACHE_DIR, ""), voiceFile)) {
            voiceFile = null;
            return;
        }
        if (!voiceFile.exists()) {
            voiceFile = null;
            AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(context).loadDrawable(voiceKey, new AsyncAliyunOSSObjectLoader.FileLoadedCallback() {

                @Override
                public void fileLoaded(File file, String key) {
                    // Compares the key the loader reports with the view's current key, so a result
                    // for a voice the view no longer shows is dropped.
                    if (voiceKey.equals(key)) {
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
            // The trailing separator keeps a sibling directory that shares the prefix from
            // counting as inside. An IOException counts as outside.
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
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
    public void onPlayStop() {
        findViewById(R.id.waveformImage).setVisibility(View.VISIBLE);
        findViewById(R.id.waveformAnim).setVisibility(View.GONE);
    }

    @Override
    public void onFail(Exception e) {
        e.printStackTrace();
        Toast.makeText(context, "播放失败，请确定您已开启录音权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // While the download is still pending, a click does nothing and gives no message.
        if (voiceFile != null) {
            GlobalVoicePlayer.getPlayer().start(voiceFile, this);
        }
    }
}
