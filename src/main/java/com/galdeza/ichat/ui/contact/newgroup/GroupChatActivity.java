/*
 * Runs the chat screen for one group, whose id comes from the launching intent. The group, title,
 * background and the user's membership are read from the local database. A loader pages stored
 * history into msgData, which backs the list adapter. Outgoing content of every kind goes through
 * submitToSendQueue, which saves, sends and appends the message; send acknowledgements then mark
 * it sent. Touch dispatch also drives hold-to-record voice messages. Two parallel lists track
 * @-mentions until the next send, and replies to package grab requests open the result screens.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.MD5;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.GroupChatAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.JcoinPackageInfo;
import com.galdeza.ichat.bean.LoactionBean;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.bean.PackageRobDetailBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RobDataListBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.CIMMessageSendHandler;
import com.galdeza.ichat.cim.client.android.OnMessageSendListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.comparator.ChatRecordTimeAscComparator;
import com.galdeza.ichat.component.ChatDynamicFaceViewPager;
import com.galdeza.ichat.component.ChatInputPanelView;
import com.galdeza.ichat.component.ChatListView;
import com.galdeza.ichat.component.GroupChatOtherItemView;
import com.galdeza.ichat.component.SimpleInputPanelView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.JcoinPackageInfoDBManager;
import com.galdeza.ichat.loader.GroupChatMessageLoader;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.observer.PowerKeyObserver;
import com.galdeza.ichat.ui.base.ChatBase;
import com.galdeza.ichat.ui.more.animemoji.CollectionFace;
import com.galdeza.ichat.ui.more.animemoji.FaceItem;
import com.galdeza.ichat.ui.more.newwallet.redpacket.OpenPacketDialog;
import com.galdeza.ichat.ui.more.newwallet.redpacket.PacketDetailActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.PhotoItem;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.ListUtils;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.MessageUtil;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Serves as the listener for clicks, older-page pulls, input panel operations, send
 * acknowledgements and the history loader, so all of these callbacks arrive on this one instance.
 */
public class GroupChatActivity extends ChatBase implements View.OnClickListener, ChatListView.OnPreviouListener, SimpleInputPanelView.OnOperationListener, OnMessageSendListener,
        LoaderManager.LoaderCallbacks<List<GroupChatBean>> {
    /**
     * Set in onCreate. onDestroy clears it only while it still points at the instance being
     * destroyed, so destroying an older instance leaves a newer one in place.
     */
    public static Activity mActivity;
    /**
     * Intent extra key for the group id. onClick also passes the id to the group info screen under
     * this key.
     */
    public static final String GROUP_ID = "group_id";
    private String groupId;
    private TextView tvTitle;
    private ImageView rightBtn;
    private ChatListView chatListView;
    private GroupChatAdapter adapter;
    private EditText etMessage;
    /**
     * History page for the loader, starting at 1. onPreviou raises it, and onLoadFinished lowers
     * it again when a page comes back empty. A load of page 1 replaces msgData; any other page
     * merges into it.
     */
    private int currentPage = 1;
    private ChatInputPanelView chatInputPanelView;
    /**
     * Maps a location snapshot key to the JSON payload of its pending location message. The
     * message is sent only when complete() reports that the snapshot with that key finished
     * uploading.
     */
    private Map<String, String> uploadBaiduMaps = new HashMap<String, String>();
    /** Map snapshot keys whose upload has failed once and been started again. */
    private Set<String> retriedBaiduMaps = new HashSet<String>();
    /**
     * Shared list behind the adapter. Loads keep it sorted by time, oldest first, and each new
     * outgoing message is appended at the end.
     */
    private ArrayList<GroupChatBean> msgData = new ArrayList<>();
    // 以下信息关于录音 start
    private Button voiceButton;
    /**
     * A new file for each recording, named by a random UUID in the cache directory. Only its file
     * name goes into the voice payload.
     */
    private File voiceFile;
    private View layoutVoice;
    private ImageView ivVoiceIcon;
    private TextView tvVoiceHint;
    /**
     * True from a successful recorder start until the recording is sent, discarded or cancelled.
     * The move, up and cancel branches act only while it is set.
     */
    private boolean isVoiceRecording = false;
    private MediaRecorder mediaRecorder;
    /**
     * Millisecond clock values. Their difference gives the length of the recording and the time
     * left before the 60-second limit.
     */
    private long startTime;
    private long endTime;
    // 以上信息关于录音 end
    private User mSelf = GaldezaApplication.getInstance().getCurrentUser();
    private GroupChatMessageLoader messageLoader;
    private ChatRecordTimeAscComparator chatRecordTimeAscComparator = new ChatRecordTimeAscComparator();
    /**
     * Read from the group in initGroupData and passed to the adapter on each refresh.
     */
    private boolean isShowNickName = false;
    private WebImageView ivChatBackground;
    private Group group;
    /**
     * Keeps GroupHeadUtil.generate to one call per activity instance, even though events run
     * initGroupData again.
     */
    boolean mIsGetIcon = false;
    /**
     * Handler what code that scrolls the list to its last row. What code 1 restores the voice
     * overlay to its idle state.
     */
    private static final int WHAT_LISTVIEW_SCROLL_BOTTOM = 3;
    public WeakReference<Activity> wrActivity = new WeakReference<Activity>(this);
    /**
     * atUserId and atUserName are parallel lists: the same index is one mention. onUserAt adds to
     * both, removals take the same index from both, and submitToSendQueue clears both after
     * attaching the ids.
     */
    private ArrayList<Long> atUserId = new ArrayList<Long>();
    private ArrayList<String> atUserName = new ArrayList<String>();
    private PowerKeyObserver mPowerKeyObserver;
    /**
     * Set through setPackageId before a grab reply arrives. onReplyReceived and
     * parsePackageRobDetail use it as the database key of the package.
     */
    private String packageId;

    /**
     * Created with no looper argument, so it runs on the thread that constructs the activity.
     * Scroll messages are posted 100 ms after an append so the list has its new count when the
     * selection moves.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initVoiceLayout();
                    break;
                case WHAT_LISTVIEW_SCROLL_BOTTOM:
                    chatListView.setSelection(chatListView.getCount() - 1);
                default:
                    break;
            }
        }
    };

    /**
     * Finishes at once when the intent has no group id. Otherwise it builds the screen and shows
     * the inherited customDialog when the current user has no icon. mActivity is assigned in both
     * cases.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsGetIcon = false;
        mActivity = this;
        setContentView(R.layout.activity_group_chat);
        GaldezaApplication.addChatActivitys(wrActivity);
        groupId = getIntent().getStringExtra(GROUP_ID);
        if (StringUtils.isEmpty(groupId)) {
            finish();
        } else {
            initViews();
            if (StringUtils.isEmpty(GaldezaApplication.getInstance().getCurrentUser().icon)) {
                customDialog.show();
            }
        }
    }

    public Group getGroup() {
        return group;
    }

    /**
     * findViews must run before initGroupData, because initGroupData writes the title and switches
     * the input panel's visibility. The adapter is still null on this first pass, so initGroupData
     * skips its refresh branch.
     */
    private void initViews() {
        findViews();
        initGroupData();
        if (group == null) {
            finish();
        } else {
            // A long press on a member's head reaches onUserAt with the long-click flag set, so
            // that path inserts the "@" itself.
            adapter = new GroupChatAdapter(this, msgData, new GroupChatOtherItemView.OnUserHeadLongClickAtListener() {

                @Override
                public void onAt(String userId, String alias) {
                    onUserAt(userId, alias, true);
                }
            });
            chatListView.setOnPreviouListener(this);
            chatListView.setAlwaysDrawnWithCacheEnabled(false);
            chatListView.setAdapter(adapter);
            chatInputPanelView.setOnOperationListener(this);
            chatInputPanelView.setIsGroupChatMode();
            chatInputPanelView.setOnDynamicFaceSelectedListener(new ChatDynamicFaceViewPager.OnDynamicFaceSelectedListener() {
                @Override
                public void onDynamicFaceSelected(FaceItem item) {
                    // A dynamic face is sent only when it has a key id and its group id is not
                    // "0". Both ids go through Integer.parseInt, so a non-numeric value throws out
                    // of this listener.
                    if (StringUtils.isNotEmpty(item.getKeyId()) && !item.getGroupId().equals("0")) {
                        JSONObject json = new JSONObject();
                        json.put("image", item.getIcon());
                        json.put("h", item.getHeight());
                        json.put("w", item.getWidth());
                        json.put("stype", "gif");
                        json.put("itemId", Integer.parseInt(item.getKeyId()));
                        json.put("name", item.getName());
                        json.put("gifGroupId", Integer.parseInt(item.getGroupId()));
                        // Faces, dice and rock-paper-scissors all go out as type "6". Only the
                        // sticker branch below ever asks for an upload.
                        submitToSendQueue(json.toJSONString(), null, "6");
                    }
                }

                @Override
                public void onCollectFaceSelected(CollectionFace item) {
                    String icon = item.getIcon();
                    // The dice value is nextInt(6) + 1: nextInt returns 0 to 5, so the result is 1
                    // to 6. The "icon_jsb" branch gives 1 to 3 the same way. The type field tells
                    // the two apart.
                    if (icon.equals("icon_dice")) {
                        JSONObject json = new JSONObject();
                        json.put("type", 1);
                        json.put("value", new Random().nextInt(6) + 1);
                        submitToSendQueue(json.toJSONString(), null, "6");
                    } else if (icon.equals("icon_jsb")) {
                        JSONObject json = new JSONObject();
                        json.put("type", 2);
                        json.put("value", new Random().nextInt(3) + 1);
                        submitToSendQueue(json.toJSONString(), null, "6");
                    } else {
                        JSONObject json = new JSONObject();
                        json.put("image", item.getIcon());
                        json.put("h", item.getHeight());
                        json.put("w", item.getWidth());
                        // The "gif" stype is added only when getStype() is 1; otherwise the
                        // payload has no stype key.
                        if (item.getStype() == 1) {
                            json.put("stype", "gif");
                        }
                        // An upload flag of 1 sends with a null flag. Any other value passes true,
                        // which adds isNeedUpload to the message body.
                        if (item.isUpLoad() == 1) {
                            submitToSendQueue(json.toJSONString(), null, "6");
                        } else {
                            submitToSendQueue(json.toJSONString(), true, "6");
                        }
                    }
                }
            });
            // Runs on every relayout of the input panel. While the more panel is shown or the edit
            // box has focus, the list scrolls to its last row, so the newest messages stay in view
            // when the keyboard or panel changes the layout.
            findViewById(R.id.custom_input_panel).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (chatInputPanelView.moreLayoutIsShown() || chatInputPanelView.isMsgEditFouced()) {
                        chatListView.smoothScrollToPosition(chatListView.getCount() - 1);
                    }
                }
            });
            etMessage = chatInputPanelView.getEdit();
            // onUserAt removes this filter for a moment while it appends "@", so text inserted by
            // code does not open the mention picker.
            etMessage.setFilters(new InputFilter[] {new AtInputFilter()});
            // Makes delete remove a whole mention at once. For "hi @Tom x" with the cursor right
            // after "Tom", selection is 7 and atIndex is 3. Since 7 is at most 3 + 3 + 1,
            // characters 3 to 7 are deleted, the cursor moves to the end, and "Tom" and its id
            // leave both lists.
            etMessage.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DEL:
                                try {
                                    int selection = etMessage.getSelectionStart();
                                    if (selection > 0) {
                                        String text = etMessage.getText().toString();
                                        int atIndex = text.toString().substring(0, selection).lastIndexOf("@");
                                        if (atIndex >= 0) {
                                            String text2 = text.substring(atIndex, text.length());
                                            int deleteIndex = -1;
                                            for (String userName : atUserName) {
                                                if (text2.startsWith("@" + userName) && selection > atIndex
                                                        && selection <= userName.length() + atIndex + 1) {
                                                    Editable editable = etMessage.getText();
                                                    editable.delete(atIndex, userName.length() + atIndex + 1);
                                                    etMessage.setText(editable);
                                                    etMessage.setSelection(editable.length());
                                                    deleteIndex = atUserName.indexOf(userName);
                                                    // Returning true consumes the key, so the default
                                                    // one-character delete does not also run after the
                                                    // whole mention is removed.
                                                    result = true;
                                                    break;
                                                }
                                            }
                                            if (deleteIndex != -1) {
                                                atUserName.remove(deleteIndex);
                                                atUserId.remove(deleteIndex);
                                                result = true;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            default:
                                ;
                        }
                    }
                    return result;
                }
            });
            // Starts the history load only after the list and adapter are wired, because
            // onLoadFinished writes into msgData and moves the list selection.
            loadChatRecord();
            mPowerKeyObserver = new PowerKeyObserver(this);
            // Pressing the power key during a recording stops it and deletes the file; the
            // observer is started and stopped around each recording.
            mPowerKeyObserver.setPowerKeyListener(new PowerKeyObserver.OnPowerKeyListener() {
                
                @Override
                public void onPowerKeyPressed() {
                    stopVoiceAndDeleteFile();
                }
            });
            // Registers for GroupChatEvent delivery; onDestroy unregisters.
            EventBus.getDefault().register(this);
            // Callers can ask for the face panel to be open when the screen appears.
            if (getIntent().getBooleanExtra("action_show_face_panel", false)) {
                chatInputPanelView.showChatFacePanel();
            }
        }
    }

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
        chatListView = (ChatListView) findViewById(R.id.chat_list);
        chatInputPanelView = (ChatInputPanelView) findViewById(R.id.customInputPanelView);
        rightBtn = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
        voiceButton = (Button) findViewById(R.id.voiceButton);
        layoutVoice = findViewById(R.id.voice_hint_layout);
        ivVoiceIcon = (ImageView) findViewById(R.id.voice_hint_flash);
        tvVoiceHint = (TextView) findViewById(R.id.voiceHintText);
        ivChatBackground = (WebImageView) findViewById(R.id.iv_group_chat_bg);
        rightBtn.setImageResource(R.drawable.icon_top_group);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
    }

    /**
     * Runs at start and again on group change events, so each piece of state it sets is rewritten
     * every time. A missing membership row, or one flagged as not in the group, hides the input
     * panel and the group info button.
     */
    private void initGroupData() {
        group = GroupDBManager.getManager().queryGroupNotMember(groupId);
        if (group == null) {
            finish();
        } else {
            setGroupChatBackground();
            isShowNickName = group.isShowNickName();
            int groupMemberSize = GroupMemberDBManager.getManager().queryMemberSize(groupId);
            GroupMember member = GroupMemberDBManager.getManager().queryMember(groupId, self.getKeyId());
            if (member == null || member.isNotInGroup()) {
                setSelfIsNotInGroup();
            } else {
                showSelfInGroup();
                if (!mIsGetIcon) {// 只生成一次
                    mIsGetIcon = true;
                    GroupHeadUtil.generate(groupId);
                }
            }
            StringBuffer titleBuffer = new StringBuffer();
            String s = "";
            // The title uses the group name, else the stored default name, else a name built from
            // members and saved. A name built on this pass is also used for the title.
            if (StringUtils.isEmpty(group.getName())) {
                if (StringUtils.isEmpty(group.getDefaultName())) {
                    // Builds a name from the members returned for the head. Each member
                    // contributes a non-empty friend remark when one exists, and otherwise its
                    // member name. Names are joined with "、". The loop stops once the name reaches
                    // 30 characters, so the last name added can carry it past 30. The result is
                    // saved, so later passes use the stored default name.
                    List<GroupMember> gms = GroupMemberDBManager.getManager().queryMemberForHead(group.getId());
                    String defaultName = "";
                    for (int i = 0; i < gms.size(); i++) {
                        GroupMember g = gms.get(i);
                        String n;
                        Friend f = FriendDBManager.getManager().queryFriendByUserId(g.getUserId());
                        g.getName();
                        if (f != null) {
                            if (StringUtils.isNotEmpty(f.getRemark())) {
                                n = f.getRemark();
                            } else {
                                n = g.getName();
                            }
                        } else {
                            n = g.getName();
                        }
                        if ("".equals(defaultName)) {
                            defaultName = n;
                        } else {
                            defaultName = defaultName + "、" + n;
                        }
                        if (defaultName.length() >= 30) {
                            break;
                        }
                    }
                    group.setDefaultName(defaultName);
                    GroupDBManager.getManager().updateGroup(group);
                    s = defaultName;
                } else {
                    s = group.getDefaultName();
                }
            } else {
                s = group.getName();
            }
            titleBuffer.append(s);
            // A positive member count is shown in parentheses, for example "Team(5)". Middle
            // ellipsizing keeps both the start of the name and the count visible.
            if (groupMemberSize > 0) {
                titleBuffer.append("(" + groupMemberSize + ")");
            }
            tvTitle.setText(titleBuffer.toString());
            tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            // Only reruns get here with an adapter. They refresh it with the possibly changed
            // nickname setting and jump to the last row.
            if (adapter != null) {
                adapter.notifyDataSetChanged(isShowNickName);
                chatListView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    /**
     * The first call goes through initLoader with id 1, which returns the new or retained
     * loader as messageLoader. Later calls reuse that loader with the current page and restart it.
     */
    private void loadChatRecord() {
        if (messageLoader == null) {
            messageLoader = (GroupChatMessageLoader) getLoaderManager().initLoader(1, null, this);
        } else {
            messageLoader.setCurrentPage(currentPage);
            messageLoader.reset();
            messageLoader.startLoading();
        }
    }

    /**
     * Works in two modes. When the voice button is hidden, a press outside the input panel closes
     * its panels and the event passes on. When it is shown, the events below drive hold-to-record.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (voiceButton.getVisibility() != View.VISIBLE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int eventX = (int) event.getRawX(), eventY = (int) event.getRawY();
                Rect rect = new Rect();
                chatInputPanelView.getGlobalVisibleRect(rect);
                if (!rect.contains(eventX, eventY)) {
                    chatInputPanelView.hideAllLayout();
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // loc holds left and top from getLocationInWindow, then right and bottom computed from the
        // button size. The event's x and y are checked against these bounds.
        int loc[] = new int[4];
        voiceButton.getLocationInWindow(loc);
        loc[2] = loc[0] + voiceButton.getWidth();
        loc[3] = loc[1] + voiceButton.getHeight();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A press inside the button stops voice playback and plays the start sound. It
                // stops any recorder still marked as recording, then records AMR_NB audio from the
                // microphone into a new file.
                if (event.getY() >= loc[1] && event.getY() <= loc[3] && event.getX() >= loc[0] && event.getX() <= loc[2]) {
                    GlobalVoicePlayer.getPlayer().reset();
                    GlobalMediaPlayer.getPlayer().start(R.raw.startrecord);
                    if (isVoiceRecording && mediaRecorder != null) {
                        try {
                            mediaRecorder.stop();
                            mediaRecorder.release();
                        } catch (Exception e) {
                        }
                    }
                    try {
                        handler.removeMessages(1);
                        layoutVoice.setVisibility(View.VISIBLE);
                        tvVoiceHint.setText("上滑手指，取消发送");
                        ivVoiceIcon.setImageResource(R.drawable.voice_hint_amin);
                        ((AnimationDrawable) ivVoiceIcon.getDrawable()).start();
                        mediaRecorder = new MediaRecorder();
                        String path = Constant.CACHE_DIR + "/" + UUID.randomUUID().toString();
                        voiceFile = new File(path);
                        voiceFile.createNewFile();
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
                        mediaRecorder.prepare();
                        startTime = System.currentTimeMillis();
                        mediaRecorder.start();
                        isVoiceRecording = true;
                        mPowerKeyObserver.startListen();
                    } catch (Exception e) {
                        isVoiceRecording = false;
                        initVoiceLayout();
                        showToask("录音失败，请确定已开启录音权限");
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isVoiceRecording) {
                    long time = System.currentTimeMillis();
                    // Time left is 60000 minus the elapsed time. At 52300 ms elapsed, 7700 ms are
                    // left and the hint shows "7". Under 500 ms left, the recording stops and is
                    // sent with length "60". Above 10 s left, the hint only follows whether the
                    // finger is inside the button. The limit is checked only when move events
                    // arrive.
                    int voiceLeftTime = (int) (60000 - (time - startTime));
                    if (voiceLeftTime < 500) {
                        isVoiceRecording = false;
                        endTime = System.currentTimeMillis();
                        try {
                            mediaRecorder.stop();
                            mediaRecorder.release();
                        } catch (Exception e) {
                        }
                        layoutVoice.setVisibility(View.GONE);
                        tvVoiceHint.setText("上滑手指，取消发送");
                        tvVoiceHint.setBackgroundDrawable(null);
                        ChatMessageItem.MsgItemVoice voice = new ChatMessageItem.MsgItemVoice();
                        voice.filePath = voiceFile.getName();
                        voice.length = String.valueOf(60);
                        submitToSendQueue(JSONObject.toJSONString(voice), null, "2");
                        mPowerKeyObserver.stopListen();
                    } else if (voiceLeftTime < 10 * 1000) {
                        tvVoiceHint.setText(String.valueOf(voiceLeftTime / 1000));
                        tvVoiceHint.setBackgroundDrawable(null);
                    } else {
                        if (event.getY() >= loc[1] && event.getY() <= loc[3] && event.getX() >= loc[0] && event.getX() <= loc[2]) {
                            // This check repeats the one above, so inside the button the hint is
                            // always reset to the default text.
                            if (event.getY() >= loc[1] && event.getY() <= loc[3] && event.getX() >= loc[0] && event.getX() <= loc[2]) {
                                tvVoiceHint.setText("上滑手指，取消发送");
                                tvVoiceHint.setBackgroundDrawable(null);
                            }
                        } else {
                            // Outside the button, the hint warns on a red background that
                            // releasing the finger cancels the recording.
                            tvVoiceHint.setText("松开手指，取消发送");
                            tvVoiceHint.setBackgroundResource(R.drawable.red_bg);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // stop can throw RuntimeException, for example when no audio was captured. The
                // throw is ignored so that release and the cleanup below still run.
                if (isVoiceRecording) {
                    endTime = System.currentTimeMillis();
                    try {
                        mediaRecorder.stop();
                    } catch (RuntimeException e) {
                    }
                    mediaRecorder.release();
                    Rect rect = new Rect();
                    voiceButton.getGlobalVisibleRect(rect);
                    int eventX = (int) event.getRawX();
                    int eventY = (int) event.getRawY();
                    // The release point is tested in screen coordinates against the button's
                    // visible rectangle. A release inside sends the recording if more than 1200 ms
                    // passed and the file is not empty; the length is whole seconds rounded down,
                    // so 3900 ms gives "3". A shorter press shows the too-short hint and deletes
                    // the file.
                    if (rect.contains(eventX, eventY)) {
                        if (endTime - startTime > 1200) {
                            initVoiceLayout();
                            if (voiceFile.length() > 0) {
                                ChatMessageItem.MsgItemVoice voice = new ChatMessageItem.MsgItemVoice();
                                voice.filePath = voiceFile.getName();
                                voice.length = String.valueOf((endTime - startTime) / 1000);
                                submitToSendQueue(JSONObject.toJSONString(voice), null, "2");
                            } else {
                                showToask("录音失败，请确定已开启录音权限");
                                FileUtils.deleteQuietly(voiceFile);
                            }
                        } else {
                            showVoiceTooShort();
                            FileUtils.deleteQuietly(voiceFile);
                        }
                        isVoiceRecording = false;
                    } else {
                        // Releasing outside the button discards the recording.
                        initVoiceLayout();
                        FileUtils.deleteQuietly(voiceFile);
                        isVoiceRecording = false;
                    }
                    mPowerKeyObserver.stopListen();
                }
                break;
            // Returning true without calling super keeps second-finger events away from the views
            // during a recording gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (isVoiceRecording) {
                    stopVoiceAndDeleteFile();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Called from the power-key listener, and when a recording gesture is cancelled. It expects a
     * recorder to exist.
     */
    private void stopVoiceAndDeleteFile() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
        }
        mediaRecorder.release();
        initVoiceLayout();
        FileUtils.deleteQuietly(voiceFile);
        isVoiceRecording = false;
        mPowerKeyObserver.stopListen();
    }

    /**
     * Hides the overlay and sets its hint text, background and icon back to the idle state. The
     * handler's what code 1 lands here after the too-short hint.
     */
    private void initVoiceLayout() {
        layoutVoice.setVisibility(View.GONE);
        tvVoiceHint.setText("上滑手指，取消发送");
        tvVoiceHint.setBackgroundDrawable(null);
        ivVoiceIcon.setImageResource(R.drawable.voice_hint_amin);
    }

    /**
     * Keeps the overlay up with the too-short icon. Handler message 1 restores the idle layout one
     * second later.
     */
    private void showVoiceTooShort() {
        tvVoiceHint.setText("说话时间太短");
        tvVoiceHint.setBackgroundDrawable(null);
        ivVoiceIcon.setImageResource(R.drawable.ic_voice_too_short);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * The background view is hidden while loading, on failure and on cancel. It is shown,
     * stretched to fit, only after a load completes. A group with no background picture keeps it
     * hidden.
     */
    private void setGroupChatBackground() {
        if (StringUtils.isNotEmpty(group.getBgpic())) {
            ivChatBackground.load(Constant.BuildIconUrl.getIconUrl(group.getBgpic()), R.drawable.circle_default_bg, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ivChatBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    view.setVisibility(View.GONE);
                }
            });
        } else {
            ivChatBackground.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this group id in the application cache map while the screen is in front, clears
        // this group's stored @ messages, and refreshes the list. onDestroy removes the cache
        // entry.
        GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.GROUP_CHAT_ID, groupId);
        GroupMessageDBManager.getManager().removeAtMessage(groupId);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.GROUP_CHAT_ID);
        GlobalVoicePlayer.getPlayer().stop();
        // Drops pending scroll and layout-reset messages so none of them runs after the views are
        // gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    /**
     * Starts the member picker with the ids already mentioned, under request code 14. The result
     * reaches onUserAt without the long-click flag, because the typed "@" is already in the text.
     */
    private void goAt() {
        Intent intent = new Intent(this, SelectAtUserActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("selectedUser", atUserId);
        startActivityForResult(intent, 14);
    }

    private void onUserAt(String userId, String alias, boolean isUserHeadLongClick) {
        try {
            Long userIdL = Long.parseLong(userId);
            if (!atUserId.contains(userIdL)) {
                if (isUserHeadLongClick) {
                    etMessage.setFilters(new InputFilter[0]);
                    etMessage.append("@");
                    etMessage.setFilters(new InputFilter[] {new AtInputFilter()});
                }
                etMessage.append(alias + " ");
                atUserId.add(userIdL);
                atUserName.add(alias);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only RESULT_OK results are handled. Each request code picks one content kind: camera photo,
     * gallery video or photos, info text, location, mention, local video, or a history reload.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {// 拍照
                try {
                    // The camera writes to this fixed path in the cache directory, so each capture
                    // replaces the one before it.
                    String path = Constant.CACHE_DIR + "/temp.jpg";
                    packToSend(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1) {
                try {
                    boolean isVideo = data.getBooleanExtra("isVideo", false);
                    if (isVideo) {// 发视频
                        PhotoItem video = (PhotoItem) data.getSerializableExtra("select_result");
                        JSONObject json = new JSONObject();
                        // The video's key is the MD5 of the file's contents. It names the cover
                        // image and the "<key>.mp4" video. The file is also copied locally to a
                        // folder and file named by the MD5 of the video's URL.
                        String key = FileUtil.getFileMD5(new File(video.getPath()));
                        json.put("img", key);
                        json.put("h", video.getHeight());
                        json.put("w", video.getWidth());
                        json.put("byte", video.getSize());
                        json.put("t", video.getDuration());
                        json.put("video", key + ".mp4");
                        String videoKey = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(key + ".mp4"));
                        File videoFile = new File(Constant.VIDEO_DIR + File.separator + videoKey, videoKey);
                        FileUtils.copyFile(new File(video.getPath()), videoFile);
                        submitToSendQueue(json.toJSONString(), null, "9");
                    } else {// 发图片
                        ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) data.getSerializableExtra("select_result");
                        if (photos != null && !photos.isEmpty()) {
                            // Each selected photo is packed and sent as its own message.
                            for (PhotoItem item : photos) {
                                String path = item.getPath();
                                packToSend(path);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                submitToSendQueue(data.getStringExtra("info"), null, "3");
            } else if (requestCode == 4) {// 地图定位
                // The location message is not sent here. Its snapshot is uploaded first, and the
                // payload waits in uploadBaiduMaps until complete() is called for that key.
                LoactionBean location = (LoactionBean) data.getSerializableExtra("info");
                String iconkey = location.image;
                File file = new File(Constant.BuildIconUrl.getCacheIconPath(iconkey));
                try {
                    FileUploader.asyncUpload(iconkey, file, GroupChatActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject json = new JSONObject();
                json.put("w", location.width);
                json.put("icon", location.icon);
                json.put("location", location.location);
                json.put("zoom", location.zoom);
                json.put("describe", location.name);
                json.put("longitude", location.longitude);
                json.put("latitude", location.latitude);
                json.put("img", iconkey);
                json.put("h", location.height);
                uploadBaiduMaps.put(iconkey, json.toString());
            } else if (requestCode == 14) {// 选择@的人
                try {
                    String userName = data.getStringExtra("userName");
                    String userId = data.getStringExtra("userId");
                    onUserAt(userId, userName, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 16) {
                // The local video's id serves as the image key and, with ".mp4", as the "sight"
                // value. It is sent as type "8".
                LocalVideo video = (LocalVideo) data.getSerializableExtra("video");
                JSONObject json = new JSONObject();
                json.put("img", video.getId());
                json.put("h", video.getHeight());
                json.put("w", video.getWidth());
                json.put("byte", video.getSize());
                json.put("t", video.getDuration());
                json.put("sight", video.getId() + ".mp4");
                submitToSendQueue(json.toJSONString(), null, "8");
            } else if (requestCode == 17) {
                loadChatRecord();
                adapter.notifyDataSetChanged(isShowNickName);
            }
        }
    }

    @Override
    public void complete(String key, File file) {
        if (uploadBaiduMaps.containsKey(key)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitToSendQueue(uploadBaiduMaps.get(key), null, "4");
                }
            });
        }
    }

    @Override
    public void failed(Exception e, String key) {
        super.failed(e, key);
        // A failed map upload is started again once; a second failure leaves the location unsent.
        if (uploadBaiduMaps.containsKey(key) && retriedBaiduMaps.add(key)) {
            File file = new File(Constant.BuildIconUrl.getCacheIconPath(key));
            try {
                FileUploader.asyncUpload(key, file, GroupChatActivity.this);
                Log.e("groupchatActivity", "上传地图失败，正在重新上传");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The request callbacks from the base class are not used by this screen.
     */
    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
    }

    @Override
    public void onFailed(Exception e, String url) {

    }

    @Override
    public void onSentSucceedbyr(MsgBody body) {
        if (!StringUtils.isEmpty(body.getKey()) && body.getKey().equals(CIMConstant.RequestKey.MESSAGE_SEND) && !StringUtils.isEmpty(body.getMsgid())) {
            String messagekeyid = body.getMsgid();
            for (int i = msgData.size() - 1; i >= 0; i--) {
                GroupChatBean msg = msgData.get(i);
                if (msg.getKeyId().equals(body.getMsgid())) {
                    msg.setStatus("1");
                    boolean hasFocus = etMessage.hasFocus();
                    adapter.notifyDataSetChanged(isShowNickName);
                    if (hasFocus) {
                        etMessage.requestFocus();
                    }
                    break;
                }
            }
            CIMConnectorManager.removeMessageSendListener(messagekeyid);
            GroupMessageDBManager.getManager().queryMessageById(messagekeyid);
        }

    }

    @Override
    public void onSentFailedbyr(Exception exception, MsgBody body) {
    }

    @Override
    public void onSendContent(String content) {
        submitToSendQueue(content, null, "0");
    }

    /**
     * The image key is the MD5 of the source file. The decoded and rotated bitmap is saved at
     * quality 50 into the image loader's disc cache entry for that key's URL. When getThumbnail
     * returns the same bitmap, the thumbnail key is the original key; otherwise it is the MD5 of
     * the key. Passing false for the upload flag acts like null, since the flag is added only when
     * true.
     */
    private void packToSend(String filePath) throws Exception {
        File file = new File(filePath);
        String fileMD5 = FileUtil.getFileMD5(file);
        Bitmap bitmap = BitmapUtil.getBitmapFronPath(this, filePath);
        bitmap = BitmapUtil.getRotationBitmap(filePath, bitmap);
        String orgImage = fileMD5;
        File orgFile = ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(orgImage));
        BitmapUtil.saveBitmap(bitmap, orgFile, 50);
        ChatMessageItem.MsgItemImage itemImage = new ChatMessageItem.MsgItemImage();
        itemImage.image = orgImage;
        itemImage.oh = bitmap.getHeight();
        itemImage.ow = bitmap.getWidth();
        String thumbnailFile = MD5.getMD5(orgImage);
        Bitmap thumbnail = BitmapUtil.getThumbnail(bitmap, MD5.getMD5("http://media-bucket.example/" + thumbnailFile), 50);
        itemImage.tw = thumbnail.getWidth();
        itemImage.th = thumbnail.getHeight();
        if (thumbnail != bitmap) {
            itemImage.thumbnail = thumbnailFile;
        } else {
            itemImage.thumbnail = orgImage;
        }
        submitToSendQueue(JSON.toJSONString(itemImage), false, "1");
        if (bitmap != null && !thumbnail.isRecycled()) {
            bitmap.recycle();
        }
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
        }
    }

    /**
     * The single send path for every content kind. It creates a GroupMessage with an uppercase
     * UUID, the send flag set, status "-1" and the current time. It saves the message, registers
     * the acknowledgement listener for its id, sends the body, then appends a matching bean with
     * the same id so onSentSucceedbyr can find it.
     */
    public void submitToSendQueue(String content, Boolean isNeedUpload, String msgType) {
        GroupMessage message = new GroupMessage(StringUtils.getUUID().toUpperCase(), groupId, true, msgType, "-1", String.valueOf(System.currentTimeMillis()),
                content);
        message.setType("3");
        // The face and tool panels are closed and the edit box is cleared on every send, including
        // sends that do not come from text.
        findViewById(R.id.layout_chat_face).setVisibility(View.GONE);
        findViewById(R.id.panelAioTool).setVisibility(View.GONE);
        etMessage.setText("");
        GroupMessageDBManager.getManager().saveMessage(message);
        CIMConnectorManager.registerMessageSendListener(GroupChatActivity.this, this, message.keyId);
        MsgBody msgbody = MessageUtil.transformMessage(CIMConstant.RequestKey.MESSAGE_SEND, message);
        // The body carries the group's key id from the database record, which can differ from the
        // groupId string.
        msgbody.put("gId", group.getKeyId());
        if (isNeedUpload != null && isNeedUpload) {
            msgbody.put("isNeedUpload", true);
        }
        // Pending mentions go with whatever message is sent next, of any type, and are then
        // cleared from both lists.
        if (!atUserId.isEmpty()) {
            msgbody.put("gatlist", JSONArray.toJSONString(atUserId));
            atUserId.clear();
            atUserName.clear();
        }
        CIMMessageSendHandler.getInstance(this).sendMessage(msgbody);
        GroupChatBean bean = new GroupChatBean(message.getKeyId(), groupId, true, msgType, "-1", message.getCreateTime(), content);
        msgData.add(bean);
        adapter.notifyDataSetChanged(isShowNickName);
        handler.sendEmptyMessageDelayed(WHAT_LISTVIEW_SCROLL_BOTTOM, 100);
        // After an empty first page, onLoadFinished leaves currentPage at 0. For example, in a new
        // group the page 1 load returns nothing and currentPage drops to 0; the first send sets it
        // back to 1.
        if (msgData.size() == 1) {
            if (currentPage == 0) {
                currentPage = 1;
            }
        }
        etMessage.requestFocus();
        etMessage.setSelection(0);
    }

    private void setSelfIsNotInGroup() {
        chatInputPanelView.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
    }

    private void showSelfInGroup() {
        chatInputPanelView.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPreviou() {
        currentPage++;
        loadChatRecord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            case R.id.TOP_RIGHT_IMAGEVIEW:
                Intent intent = new Intent(this, GroupInfoActivity.class);
                intent.putExtra(GROUP_ID, groupId);
                startActivityForResult(intent, 291);
                break;
        }
    }

    @Override
    public Map<String, Object> getRequestParams() {
        return null;
    }

    @Override
    public void onRequest(String url) {
    }

    @Override
    public Loader<List<GroupChatBean>> onCreateLoader(int id, Bundle args) {
        if (messageLoader == null) {
            messageLoader = new GroupChatMessageLoader(this, groupId);
        }
        return messageLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<GroupChatBean>> loader, List<GroupChatBean> data) {
        chatListView.previousComplete();
        if (data != null && !data.isEmpty()) {
            if (currentPage == 1) {
                msgData.clear();
                msgData.addAll(data);
            } else {
                msgData.addAll(data);
                List tmp = ListUtils.removeRepeat(msgData);
                msgData.clear();
                msgData.addAll(tmp);
                tmp.clear();
            }
            Collections.sort(msgData, chatRecordTimeAscComparator);
            adapter.notifyDataSetChanged(isShowNickName);
            if (currentPage == 1) {
                chatListView.setSelection(chatListView.getCount() - 1);
            } else {
                chatListView.setSelection(data.size());
            }
        } else {
            // An empty page undoes the page step from onPreviou; an empty page 1 leaves
            // currentPage at 0.
            currentPage--;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<GroupChatBean>> loader) {

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(GroupChatEvent event) {
        if (event.getGroupId().equals(groupId)) {
            if (event.isGroupDataChanged()) {
                initGroupData();
            }
            if (event.isGroupMemberChanged()) {
                initGroupData();
                currentPage = 1;
                loadChatRecord();
            }
            if (event.isGroupRemoved()) {
                setSelfIsNotInGroup();
            }
            if (event.isGroupMessageChanged()) {
                currentPage = 1;
                loadChatRecord();
            }
        }
    }

    /**
     * Runs on every edit, deletions included, before the change is applied. If the cursor lies
     * inside a tracked mention, that mention is dropped from both lists and its text stays in
     * place. Typing a half-width or full-width at sign opens the member picker. The source is
     * returned unchanged, so this filter never alters the text.
     */
    private class AtInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int selection = etMessage.getSelectionStart();
            if (selection > 0) {
                String text = etMessage.getText().toString();
                int atIndex = text.toString().substring(0, selection).lastIndexOf("@");
                if (atIndex >= 0) {
                    String text2 = text.substring(atIndex, text.length());
                    int deleteIndex = -1;
                    for (String userName : atUserName) {
                        // The upper bound here is atIndex plus the name length, so a cursor just
                        // after the name's last character, for example 4 for "@Tom" at 0, does not
                        // drop the mention. The delete key listener includes that position.
                        if (text2.startsWith("@" + userName) && selection > atIndex && selection <= userName.length() + atIndex) {
                            deleteIndex = atUserName.indexOf(userName);
                            break;
                        }
                    }
                    if (deleteIndex != -1) {
                        atUserName.remove(deleteIndex);
                        atUserId.remove(deleteIndex);
                    }
                }
            }
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                goAt();
            }
            return source;
        }
    }
    
    public void setPackageId(String packageId){
        this.packageId = packageId;
    }
    
    /**
     * Only replies with key "31" are handled here, after the base class has seen them. Code "200"
     * stores status "1042" for the package, parses the detail and opens the detail screen with it.
     * Codes "1041" and "1040" open the dialog with status "1041". Code "1042" opens the detail
     * screen with only the package id. Any other code goes to ReturnCodeUtil's toast.
     */
    public void onReplyReceived(MsgBody body) {
        super.onReplyReceived(body);
        String key = body.getKey();
        String code = body.getCode();
        if ("31".equals(key)) {
            hideProgressDialog();
            if ("200".equals(code)) {
                Log.e("抢礼包成功回执", body.toString());
                JcoinPackageInfoDBManager.getInstance().updateInfoByPackageId(new String[]{"packStatus"}, new String[]{"1042"}, packageId);
                PackageRobDetailBean prdb = parsePackageRobDetail(body);
                Intent intent = new Intent(this,PacketDetailActivity.class);
                intent.putExtra("robPackageDetail", prdb);
                intent.putExtra("packageId", packageId);
                startActivity(intent);
            } else if ("1041".equals(code) || "1040".equals(code)) {
                OpenPacketDialog dialog = new OpenPacketDialog(this);
                dialog.setPackageStatus("1041",packageId);
                dialog.show();
            } else if ("1042".equals(code)) {
                Intent intent = new Intent(this, PacketDetailActivity.class);
                intent.putExtra("packageId", packageId);
                startActivity(intent);
            } else {
                ReturnCodeUtil.showToast(code);
            }
        }
    }
    
    /**
     * Reads the optional changeComment, dataList and jcoinPackage entries of the reply data. It
     * fills the detail bean and updates the stored package record. Without jcoinPackage, only the
     * change comment is stored.
     */
    private PackageRobDetailBean parsePackageRobDetail(MsgBody body) {
        PackageRobDetailBean prdb = new PackageRobDetailBean();
        Map<String, Object> map = body.getData();
        String changeComment = "";
        if (map.containsKey("changeComment")) {
            changeComment = (String) map.get("changeComment");
        }
        if (map.containsKey("dataList")) {
            List<RobDataListBean> dataList = new ArrayList<RobDataListBean>();
            String jo = map.get("dataList").toString();
            // The value is turned into text, parsed as an array, then parsed again with a
            // TypeReference, so it ends as an ArrayList of RobDataListBean whatever type the map
            // held.
            JSONArray ja = JSONObject.parseArray(jo);
            dataList = JSONObject.parseObject(ja.toString(), new TypeReference<ArrayList<RobDataListBean>>() {
            });
            if (dataList != null) {
                prdb.setDataList(dataList);
                String keyId = GaldezaApplication.getInstance().getCurrentUser().keyId;
                String msg = body.getMsg();
                // The reply's msg is stored as the user's remark only when it is not empty, and
                // only when dataList was present and parsed.
                if (StringUtils.isNotEmpty(msg)) {
                    JcoinPackageInfoDBManager.getInstance().updateSelfRemarkInfo(msg, packageId);
                }
            }
        }
        if (map.containsKey("jcoinPackage")) {
            JSONObject packOb = (JSONObject) JSONObject.parse(map.get("jcoinPackage").toString());
            // fastjson's getIntValue gives 0 for a missing key, so an absent fee or count is
            // stored as 0.
            int robFee = packOb.getIntValue("robFee");
            prdb.setRobFee(robFee);
            int robNum = packOb.getIntValue("robNum");
            prdb.setRobNum(robNum);
            int splitNum = packOb.getIntValue("splitNum");
            prdb.setSplitNum(splitNum);
            int totalFee = packOb.getIntValue("totalFee");
            prdb.setTotalFee(totalFee);
            String senderId = packOb.getString("userId");
            prdb.setUserId(senderId);
            JcoinPackageInfoDBManager.getInstance().updateInfoByPackageId(new String[] {"totalFee", "splitNum", "changeComment" }, new String[] {
                    totalFee + "", splitNum + "", changeComment }, packageId);
            // When someone else sent the package and its record exists, a local notice of type
            // "300_10" is saved and appended as a received message with status "1". Its content is
            // set only when the sender's name is known.
            if (!mSelf.keyId.equals(senderId)) {
                JcoinPackageInfo info = JcoinPackageInfoDBManager.getInstance().getInfoByPackageId(packageId);
                if (info != null) {
                    GroupMessage gMsg = new GroupMessage();
                    String senderName = info.getUserName();
                    if (senderName != null) {
                        gMsg.setContent("你领取了" + senderName + "发的礼包");
                    }
                    gMsg.setMsgType("300_10");
                    gMsg.setCreateTime(System.currentTimeMillis() + "");
                    gMsg.setGroupId(groupId);
                    gMsg.setIsSend(false);
                    gMsg.setStatus("1");
                    gMsg.setKeyId(StringUtils.getUUID());
                    GroupMessageDBManager.getManager().saveMessage(gMsg);
                    GroupChatBean bean = new GroupChatBean(gMsg.getKeyId(), gMsg.getGroupId(), false, gMsg.getMsgType(), "1", gMsg.getCreateTime(), gMsg.getContent());
                    msgData.add(bean);
                    adapter.notifyDataSetChanged(isShowNickName);
                    handler.sendEmptyMessageDelayed(WHAT_LISTVIEW_SCROLL_BOTTOM, 100);
                }
            }
        } else {
            JcoinPackageInfoDBManager.getInstance().updateInfoByPackageId(new String[] { "changeComment" }, new String[] { changeComment }, packageId);
        }
        return prdb;
    }
}
