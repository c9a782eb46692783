/*
 * Chat input bar that switches between text mode and voice mode, and toggles an emoticon panel and
 * a tool panel below the text box. Clicks from the wired buttons and the box arrive at onClick. It
 * changes visibilities, forwards typed text to the operation listener, or starts picker, camera,
 * location, red-packet and video activities for a result on the hosting Activity. The text watcher
 * swaps the send button and the tool button as the box fills or empties, and the focus listener
 * closes both panels. Emoticon picks come back through onEmoticoSelected, and every path needs
 * onFinishInflate to have looked up the child views first.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.ui.chat.ChatImageChooseActivity;
import com.galdeza.ichat.ui.chat.FileChooseActivity;
import com.galdeza.ichat.ui.chat.SelectLocationActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;
import com.galdeza.ichat.ui.more.newwallet.redpacket.PlugJBeanActivity;
import com.galdeza.ichat.ui.video.VideoRecorderActivity;
import com.galdeza.ichat.util.InputMethodUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class ChatInputPanelView extends LinearLayout implements EmoticoPanelView.OnEmoticoSelectedListener,
        android.view.View.OnClickListener, TextWatcher, View.OnFocusChangeListener {
    private String friendId;
    private Button voiceBtn;
    private View sendButton;
    private EditText messageEditText;
    private SimpleInputPanelView.OnOperationListener onOperationListener;
    private InputMethodManager inputMethodManager;
    private ChatFacePanel chatFacePanel;
    /**
     * Edge length in pixels of emoticon images, computed in onFinishInflate and 0 until then.
     */
    private int FACE_SIZE;
    private ImageButton keyboardSwitchBtn;
    private ImageButton aioToolBtn;
    private ImageView photoBtn;
    private ImageView cameraBtn;
    private ImageView fileBtn;
    private ImageView locationBtn;
    private ImageView giftBtn;
    private ImageView jbeanPacket;
    /**
     * Tool panel. Whenever it or chatFacePanel is opened, the other one is closed.
     */
    private LinearLayout aioToolPanl;
    private ImageButton emotionBtn;
    private ImageButton voiceSwitchBtn;
    private ImageView videoBtn;
    /**
     * Constructor context. Click paths cast it to Activity to start activities for a result, so
     * the view must live inside an Activity.
     */
    private Context context;

    public ChatInputPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview, which leaves every child field null there.
        if (!isInEditMode()) {
            sendButton = findViewById(R.id.sendMessageButton);
            sendButton.setOnClickListener(this);
            messageEditText = (EditText) findViewById(R.id.messageEditText);
            chatFacePanel = (ChatFacePanel) findViewById(R.id.layout_chat_face);
            chatFacePanel.setOnEmoticoSelectedListener(this);
            messageEditText.addTextChangedListener(this);
            inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            messageEditText.setOnFocusChangeListener(this);
            messageEditText.setOnClickListener(this);
            voiceBtn = (Button) findViewById(R.id.voiceButton);
            emotionBtn = (ImageButton) findViewById(R.id.chat_emotion);
            emotionBtn.setOnClickListener(this);
            aioToolBtn = (ImageButton) findViewById(R.id.chat_aio_tool);
            aioToolBtn.setOnClickListener(this);
            cameraBtn = (ImageView) findViewById(R.id.tool_camera);
            cameraBtn.setOnClickListener(this);
            photoBtn = (ImageView) findViewById(R.id.tool_photo);
            photoBtn.setOnClickListener(this);
            fileBtn = (ImageView) findViewById(R.id.tool_file);
            fileBtn.setOnClickListener(this);
            locationBtn = (ImageView) findViewById(R.id.tool_location);
            locationBtn.setOnClickListener(this);
            giftBtn = (ImageView) findViewById(R.id.tool_gift);
            videoBtn = (ImageView) findViewById(R.id.tool_video);
            videoBtn.setOnClickListener(this);
            jbeanPacket = (ImageView) findViewById(R.id.tool_jbeanpacket);
            jbeanPacket.setOnClickListener(this);

            voiceSwitchBtn = (ImageButton) findViewById(R.id.voiceSwitchButton);
            voiceSwitchBtn.setOnClickListener(this);
            keyboardSwitchBtn = (ImageButton) findViewById(R.id.keyboardSwitchButton);
            keyboardSwitchBtn.setOnClickListener(this);
            aioToolPanl = (LinearLayout) findViewById(R.id.panelAioTool);
            // Converts 20 dp to pixels with rounding: at density 3.0, 20*3+0.5 = 60.5 truncates to
            // 60; at density 1.5 it gives 30.
            FACE_SIZE = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voiceSwitchButton:
                voiceSwitch();
                break;
            // Returns from voice mode to text mode and shows the keyboard. The send/tool swap is
            // redone here because onTextChanged fires only on edits, not when the box becomes
            // visible again.
            case R.id.keyboardSwitchButton:
                messageEditText.setVisibility(VISIBLE);
                keyboardSwitchBtn.setVisibility(GONE);
                voiceBtn.setVisibility(GONE);
                voiceSwitchBtn.setVisibility(VISIBLE);
                messageEditText.requestFocus();
                if (StringUtils.isNotEmpty(messageEditText.getText())) {
                    sendButton.setVisibility(VISIBLE);
                    aioToolBtn.setVisibility(GONE);
                }
                InputMethodUtil.getInstance().showInputMethod(context, messageEditText);
                break;
            case R.id.chat_emotion: {
                // Toggle: either hide the face panel and refocus the box, or drop the keyboard and
                // show the face panel while closing the tool panel, so only one panel is open.
                if (chatFacePanel.isShown()) {
                    messageEditText.requestFocus();
                    chatFacePanel.setVisibility(View.GONE);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                    chatFacePanel.setVisibility(View.VISIBLE);
                    aioToolPanl.setVisibility(View.GONE);
                }

                // Whichever branch ran, the bar ends in text mode, so tapping emoticons while in
                // voice mode also leaves voice mode.
                keyboardSwitchBtn.setVisibility(GONE);
                voiceBtn.setVisibility(GONE);
                voiceSwitchBtn.setVisibility(VISIBLE);
                messageEditText.setVisibility(VISIBLE);
                break;
            }
            case R.id.sendMessageButton:
                // Requires setOnOperationListener to have been called first. The box text is
                // handed over as a plain string, with inserted emoticon keys still in it as text.
                onOperationListener.onSendContent(messageEditText.getText().toString());
                break;
            case R.id.chat_aio_tool: {
                if (aioToolPanl.getVisibility() == View.VISIBLE) {
                    aioToolPanl.setVisibility(View.GONE);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                    // Clearing focus makes the next tap on the box a fresh focus gain, so
                    // onFocusChange closes this panel again.
                    messageEditText.clearFocus();
                    aioToolPanl.setVisibility(View.VISIBLE);
                    chatFacePanel.setVisibility(View.GONE);
                }
                messageEditText.setVisibility(VISIBLE);
                keyboardSwitchBtn.setVisibility(GONE);
                voiceBtn.setVisibility(GONE);
                voiceSwitchBtn.setVisibility(VISIBLE);
                if (StringUtils.isNotEmpty(messageEditText.getText())) {
                    aioToolBtn.setVisibility(GONE);
                    sendButton.setVisibility(VISIBLE);
                }
                break;
            }

            // Tapping a box that is already focused gives no focus event, so the face panel is
            // closed here as well.
            case R.id.messageEditText:
                chatFacePanel.setVisibility(GONE);
                break;

            // 更多功能
            case R.id.tool_camera: {
                takePhoto();
                break;
            }
            // Request codes 1, 2, 3, 4, 16 and 17 below must match what the host activity handles in
            // onActivityResult.
            case R.id.tool_photo: {
                ((Activity) context).startActivityForResult(new Intent(context,
                        ChatImageChooseActivity.class), 1);
                break;
            }
            case R.id.tool_file: {
                ((Activity) context).startActivityForResult(new Intent(context,
                        FileChooseActivity.class), 3);
                break;
            }
            case R.id.tool_location: {
                Intent intentLocation = new Intent(context,
                        SelectLocationActivity.class);
                ((Activity)context).startActivityForResult(intentLocation, 4);
                break;
            }
            case R.id.tool_jbeanpacket:
                // Requires the host to be GroupChatActivity, because the current group is read
                // from it and sent as the group extra. The cast fails in any other host.
                aioToolPanl.setVisibility(View.GONE);
                Intent intent = new Intent(context,
                        PlugJBeanActivity.class);
                Group group = ((GroupChatActivity) context).getGroup();
                intent.putExtra("group", group);
                ((Activity) context).startActivityForResult(intent, 17);
                break;
            case R.id.tool_video:
            {
                // Sends a recordTimeMax extra of 8 and flags the request as coming from the chat
                // screen.
                Intent intentViedeo = new Intent(context, VideoRecorderActivity.class);
                intentViedeo.putExtra("recordTimeMax",8);
                intentViedeo.putExtra("isFromChat", true);
                ((Activity) context).startActivityForResult(intentViedeo, 16);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Enters voice mode from any state, closing both panels and the keyboard so nothing stays open
     * beside the voice button.
     */
    private void voiceSwitch() {
        messageEditText.setVisibility(GONE);// 隐藏messageEditText
        keyboardSwitchBtn.setVisibility(VISIBLE);// 显示键盘按钮
        voiceBtn.setVisibility(VISIBLE);// 显示语音按钮
        sendButton.setVisibility(GONE);// 隐藏发送按钮
        aioToolBtn.setVisibility(VISIBLE);// 显示工具栏
        messageEditText.setVisibility(GONE);// 隐藏messageEditText
        voiceSwitchBtn.setVisibility(GONE);// 隐藏语音开关按钮
        if (chatFacePanel.getVisibility() == VISIBLE) {// 如果表情栏显示，则隐藏
            chatFacePanel.setVisibility(View.GONE);
        }
        if (aioToolPanl.getVisibility() == VISIBLE) {// 如果工具栏显示，则隐藏
            aioToolPanl.setVisibility(View.GONE);
        }
        messageEditText.clearFocus();
        InputMethodUtil.getInstance().hideInputMethod(context, messageEditText);
    }

    // 隐藏所有布局
    public void hideAllLayout() {
        // 隐藏表情面板
        if (chatFacePanel.isShown()) {
            // Reached only when isShown is true, meaning the panel and all its ancestors are
            // visible. A panel under a hidden ancestor keeps its own visibility.
            chatFacePanel.setVisibility(View.GONE);
        }

        // 隐藏工具栏
        if (aioToolPanl.isShown()) {
            aioToolPanl.setVisibility(View.GONE);
        }
        // 隐藏输入法键盘
        messageEditText.clearFocus();
        InputMethodUtil.getInstance().hideInputMethod(context, messageEditText);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Camera capture needs mounted external storage. Otherwise a toast asks for a memory card
        // and nothing is started.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // Every capture targets this same file under the cache directory, which the camera is
            // told to write through EXTRA_OUTPUT.
            String IMAGE_FILE_LOCATION = Constant.CACHE_DIR + "/temp.jpg";// 照片保存路径
            File tmpFile = new File(IMAGE_FILE_LOCATION);
            if (!tmpFile.exists()) {
                try {
                    // A failed create is only logged; the camera intent is still sent with this
                    // file's URI.
                    tmpFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            intent.putExtra("return-data", true);
            ((Activity) context).startActivityForResult(intent, 2);
        } else {
            Toast.makeText(context, "请先插入内存卡", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the box closes both panels so they do not stack with the keyboard. Losing focus
        // changes nothing.
        if (hasFocus) {
            chatFacePanel.setVisibility(GONE);
            aioToolPanl.setVisibility(View.GONE);
        }
    }

    public boolean isMsgEditFouced() {
        return messageEditText.isFocused();
    }

    /**
     * 返回表情面板或更多面板是否显示
     */
    public boolean moreLayoutIsShown() {
        // Uses isShown, so a panel under a hidden ancestor counts as not shown.
        return chatFacePanel.isShown() || aioToolPanl.isShown();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Acts only in text mode, since in voice mode the box is hidden. Example: typing the first
        // character hides the tool button and shows send; deleting the last character reverses
        // that.
        if (messageEditText.isShown()) {// 编辑框显示时
            if (!StringUtils.isEmpty(messageEditText.getText())) {// 当前输入框中有字符时
                aioToolBtn.setVisibility(GONE);
                sendButton.setVisibility(VISIBLE);
            } else {
                sendButton.setVisibility(GONE);
                aioToolBtn.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置当前对话方的id
     */
    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    /**
     * 设置为群聊的形式
     */
    public void setIsGroupChatMode() {
        // Swaps the gift tool for the red-packet tool, and the gift button also loses any click
        // listener.
        findViewById(R.id.rel_gift).setVisibility(GONE);
        findViewById(R.id.rel_jbeanpacket).setVisibility(VISIBLE);
        giftBtn.setVisibility(View.INVISIBLE);
        giftBtn.setOnClickListener(null);
    }

    @Override
    public void onEmoticoSelected(String key) {
        // DELETE works like backspace at the cursor. Nothing happens when the cursor is at
        // position 0.
        if ("DELETE".equals(key)) {
            int selection = messageEditText.getSelectionStart();
            String text = messageEditText.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                // 光标前是表情标记时整段删除
                if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    messageEditText.getText().delete(start, end);
                } else {
                    messageEditText.getText().delete(selection - 1, selection);
                }
            }

        } else {
            try {
                // The key string itself is inserted and covered by an image span, so the text
                // keeps the key while the box shows the picture. Any exception from the id lookup
                // or drawable load is swallowed and nothing is appended.
                SpannableString ss = new SpannableString(key);
                int id = GaldezaApplication.emoticonsIdMap.get(key);
                Drawable drawable = getResources().getDrawable(id);
                if (drawable != null) {
                    // Square bounds of FACE_SIZE pixels per side, aligned to the text baseline.
                    drawable.setBounds(0, 0, FACE_SIZE, FACE_SIZE);
                    ImageSpan span = new ImageSpan(drawable,
                            ImageSpan.ALIGN_BASELINE);
                    ss.setSpan(span, 0, key.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageEditText.append(ss);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 设置点击事件回调
     */
    public void setOnOperationListener(SimpleInputPanelView.OnOperationListener onSendContentListener) {
        this.onOperationListener = onSendContentListener;
    }

    /**
     * 设置动态表情选择回调
     */
    public void setOnDynamicFaceSelectedListener(ChatDynamicFaceViewPager.OnDynamicFaceSelectedListener listener) {
        // Forwards straight to the face panel, so it must run after onFinishInflate.
        chatFacePanel.setOnDynamicFaceSelectedListener(listener);
    }

    public void showChatFacePanel() {
        // Same as opening the face panel from its button, but it also clears focus, so a later tap
        // on the box closes the panel through onFocusChange.
        inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        messageEditText.clearFocus();
        chatFacePanel.setVisibility(View.VISIBLE);
        aioToolPanl.setVisibility(View.GONE);

        keyboardSwitchBtn.setVisibility(GONE);
        voiceBtn.setVisibility(GONE);
        voiceSwitchBtn.setVisibility(VISIBLE);
        messageEditText.setVisibility(VISIBLE);
    }

    public EditText getEdit() {
        return messageEditText != null ? messageEditText : null;
    }
}
