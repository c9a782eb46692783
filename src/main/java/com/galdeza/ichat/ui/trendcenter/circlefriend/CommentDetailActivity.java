/*
 * Shows one friend-circle post with its author, text or voice clip, images, video, likers and
 * comments, and lets the current user like, comment, reply, delete or report it. onCreate wires
 * the views, shows the locally cached post and asks the server for the full detail; every request
 * shares the apiParams map, which each request method clears and refills just before calling
 * requester.execute. All server replies arrive in onSuccess or onFailed, which branch on the
 * request URL, so one method drives the UI for every request. Like and unlike change the counter
 * at once and undo it if the server refuses. Video is cached under an MD5-named file and played
 * inline, while voice clips are fetched and handed to the global voice player.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommentListadapter;
import com.galdeza.ichat.adapter.PraiseUserGridAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer.OnPlayListener;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomDialog.OnOperationListener;
import com.galdeza.ichat.component.EmoticoPanelView;
import com.galdeza.ichat.component.EmoticoPanelView.OnEmoticoSelectedListener;
import com.galdeza.ichat.component.SNSImageView;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.component.TextureVideoView;
import com.galdeza.ichat.db.CircleFriendDBManager;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.MessageCircleDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.horizontalview.HListView;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader.FileLoadedCallback;
import com.galdeza.ichat.network.FileDownloader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;
import com.galdeza.ichat.wiget.MyGridView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, emoticon picks, focus, HTTP replies, voice playback, dialog
 * buttons, video errors and preparation, and file download status.
 */
public class CommentDetailActivity extends CommonBaseActivity implements OnClickListener, OnEmoticoSelectedListener,
        OnFocusChangeListener, HttpAPIResponser, OnPlayListener, OnOperationListener, OnErrorListener,
        OnPreparedListener, FileDownloader.FileDownloadCallBack {
    EmoticoPanelView emoticoPanelView;
    private EditText commentEdit;
    private Button commentBtn;
    private Button rightBtn;
    private ImageButton emojiBtn;
    private ListView mListView;
    private int FACE_SIZE;
    private HListView hListView;
    /**
     * The only message the handler below understands; it drives the video clock refresh.
     */
    private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
    /**
     * Match the server's praise flag values, 1 for liked and 0 for not liked.
     */
    private static final int IS_PRAISE = 1, ISNOT_PRAISE = 0;
    private CommentListadapter mCommentListadapter;
    private CircleListItemInfo itemInfo;
    private CustomDialog customDialog, customDialog2, alertDialog;
    private HttpAPIRequester requester;
    private List<CirclePraiserInfo> list2;
    private PraiseUserGridAdapter mAdapter;
    /**
     * userId is the post author from the intent. toUserId is whoever the next comment goes to: the
     * author by default, or the commenter picked from the list for a reply.
     */
    private int toUserId, userId;
    private String objectId;
    /**
     * "0" sends a plain comment on the post and "1" a reply to a commenter; every success, failure
     * or reset puts it back to "0".
     */
    private String commentType = "0";
    private int praiseCount;
    /**
     * Local like state, kept in step with praiseImage's selected state and with the server
     * replies.
     */
    private int isPraise = 0;
    private String commentUUID;
    /**
     * Read once when the activity is built; the key id is parsed as an int when authorship is
     * compared.
     */
    private User user = UserDBManager.getManager().getCurrentUser();
    private int isPraised;
    /**
     * Shared with the comment adapter, so it is changed in place and then notifyDataSetChanged is
     * called.
     */
    private List<CircleCommenter> commenterList = new ArrayList<CircleCommenter>();
    private LinearLayout praiseUserLayout, praiseLayout, voiceLayout, videoViewLayout;
    private MyGridView myGridView;
    private TextView nameTv, sexTv, praiseTv, commentTv, videoArtileTv, videoNameTv;
    private TextView distanceTv, voiceLengthTv, spaceTv, videoSexTv;
    private ExpandableTextView articleTv;
    private CornerImageView headPic, videoHeadPic;
    private ImageView praiseImage, waveformImage, waveformAnim;
    private SNSImageView singleImageView;
    private ImageButton mPlayBtn;
    private SeekBar mProgress = null;
    private TextView mDuration, mCurrPostion;
    private TextureVideoView videoView;
    private ProgressBar pb;
    /**
     * Polls the video every 500 ms. It reposts itself even while the video is paused, so the loop
     * only stops when removeMessages is called on drag start or in releaseTask.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int msec;
            switch (msg.what) {
                case UI_EVENT_UPDATE_CURRPOSITION:
                    if (videoView.isPlaying()) {
                        msec = videoView.getCurrentPosition();
                        int total = videoView.getDuration();
                        updateTextViewWithTimeFormat(mCurrPostion, msec);
                        updateTextViewWithTimeFormat(mDuration, total);

                        mProgress.setMax(total);
                        mProgress.setProgress(msec);
                    }
                    // Rescheduled on every pass, whether or not the video is playing, so the clock
                    // resumes on its own after a pause.
                    mHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 500);
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment_detail);
        intiView();
    }

    private void intiView() {
        ((TextView) findViewById(R.id.TITLE_TEXT)).setText("帖子详情");
        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        emojiBtn = (ImageButton) findViewById(R.id.commentemoji_imgbtn);
        commentEdit = (EditText) findViewById(R.id.comment_EditText);
        commentBtn = (Button) findViewById(R.id.circle_comment_btn);
        emoticoPanelView = (EmoticoPanelView) findViewById(R.id.emoticoPanelView);


        rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);


        emoticoPanelView.setOnEmoticoSelectedListener(this);
        commentEdit.setOnFocusChangeListener(this);
        commentBtn.setOnClickListener(this);
        emojiBtn.setOnClickListener(this);
        // Converts 20 dp to pixels with rounding. At density 3.0 this gives 60.5, which truncates
        // to 60 px.
        FACE_SIZE = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        mListView = (ListView) findViewById(R.id.comment_ListView);
        // The post itself is a header view of the comment list, so list position 0 is the header
        // and comment n sits at position n + 1.
        View headView = getLayoutInflater().inflate(R.layout.comment_userlist_headview, null);
        headPic = (CornerImageView) headView.findViewById(R.id.comment_icon);
        nameTv = (TextView) headView.findViewById(R.id.comment_name);
        nameTv.setOnClickListener(null);
        articleTv = (ExpandableTextView) headView.findViewById(R.id.comment_content);
        // With the auto-link mask and LinkMovementMethod set, web, mail, map and phone text in the
        // post can be tapped.
        articleTv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES
                | Linkify.PHONE_NUMBERS);
        articleTv.setMovementMethod(LinkMovementMethod.getInstance());

        hListView = (HListView) headView.findViewById(R.id.horizontal_listview);
        singleImageView = (SNSImageView) headView.findViewById(R.id.singleImageView);
        sexTv = (TextView) headView.findViewById(R.id.comment_usersex);
        praiseTv = (TextView) headView.findViewById(R.id.topicdetail_praise);
        commentTv = (TextView) headView.findViewById(R.id.commentTv);
        distanceTv = (TextView) headView.findViewById(R.id.topicdetail_distance);
        praiseImage = (ImageView) headView.findViewById(R.id.praise_imge);
        commentTv.setOnClickListener(this);
        praiseUserLayout = (LinearLayout) headView.findViewById(R.id.praise_user_layout);
        myGridView = (MyGridView) headView.findViewById(R.id.commentdetail_gridview);
        praiseLayout = (LinearLayout) headView.findViewById(R.id.detail_praise_layout);
        praiseLayout.setOnClickListener(this);
        voiceLayout = (LinearLayout) headView.findViewById(R.id.layout_articledetail_voice);
        voiceLengthTv = (TextView) headView.findViewById(R.id.articledetail_voice_length);
        spaceTv = (TextView) headView.findViewById(R.id.articledetail_voice_space);
        waveformImage = (ImageView) headView.findViewById(R.id.articledetail_waveformImage);
        waveformAnim = (ImageView) headView.findViewById(R.id.articledetail_waveformAnim);
        videoViewLayout = (LinearLayout) headView.findViewById(R.id.lin_videoView);
        rlNormalArtical = (RelativeLayout) headView.findViewById(R.id.rl_normalArtical);
        videoHeadPic = (CornerImageView) headView.findViewById(R.id.videodetail_usericon);
        videoSexTv = (TextView) headView.findViewById(R.id.video_usersex);
        videoArtileTv = (ExpandableTextView) headView.findViewById(R.id.video_content);
        videoNameTv = (TextView) headView.findViewById(R.id.video_name);
        // videoView
        mPlayBtn = (ImageButton) headView.findViewById(R.id.play_btn);
        mProgress = (SeekBar) headView.findViewById(R.id.media_progress);
        mDuration = (TextView) headView.findViewById(R.id.time_total);
        mCurrPostion = (TextView) headView.findViewById(R.id.time_current);

        pb = (ProgressBar) headView.findViewById(R.id.probar);

        mPlayImage = (ImageView) headView.findViewById(R.id.img_mPlay);
        mPlayImage.setOnClickListener(this);
        // Uses mPlayBtn and mProgress, so it must run after they are found; videoView is only read
        // later, when those controls are used.
        registerCallbackForControl();
        videoView = (TextureVideoView) headView.findViewById(R.id.video_view);

        voiceLayout.setOnClickListener(this);
        headPic.setOnClickListener(this);
        videoHeadPic.setOnClickListener(this);
        // The header is added before setAdapter further down, which older platform versions
        // require for header views.
        mListView.addHeaderView(headView);
        Intent intent = getIntent();
        objectId = intent.getStringExtra("objectId");
        // A missing extra gives 0, which then goes to the server as the author id.
        userId = intent.getIntExtra("objectUserId", 0);
        toUserId = userId;
        isPraised = intent.getIntExtra("isPraise", 0);
        rangeId = intent.getIntExtra("rangeId", 0);
        // Gives setData something to show at once; the server response replaces it in onSuccess.
        itemInfo = CircleFriendDBManager.getManager().queryById(objectId);
        customDialog = new CustomDialog(this);
        customDialog.setTitle("操作");
        // The author sees a delete button and the others a report button. The two dialogs list
        // their buttons in opposite orders, so confirm is the left button for delete and the right
        // button for report.
        if (userId == Integer.parseInt(user.getKeyId())) {
            rightBtn.setText("删除");
            customDialog.setMessage("是否删除发布的帖子?");
            customDialog.setButtonsText("确定", "取消");
            // For the author, the activity's own onLeftClick deletes the post and onRightClick
            // only dismisses the dialog.
            customDialog.setOperationListener(this);
        } else {
            rightBtn.setText("举报");
            customDialog.setMessage("举报该帖子");
            customDialog.setButtonsText("取消", "确定");
            customDialog.setOperationListener(new OnOperationListener() {
                @Override
                public void onRightClick() {
                    customDialog.cancel();
                    // Refilled right before execute, because apiParams is shared and any earlier
                    // request's keys must not leak into the report.
                    apiParams.clear();
                    apiParams.put("friendCircleId", objectId);
                    apiParams.put("userId", user.getKeyId());
                    requester.execute(URLConstant.FRIEND_CIRCLE_REPORT, CommentDetailActivity.this);
                }

                @Override
                public void onLeftClick() {
                    customDialog.cancel();
                }
            });
        }
        // Its button listener is attached on each long press, so it always acts on the comment
        // that was last pressed.
        customDialog2 = new CustomDialog(this);
        customDialog2.setTitle("提示");
        customDialog2.setMessage("确定要删除该评论?");
        customDialog2.setButtonsText("确定", "取消");
        // 添加网络警告框
        alertDialog = new CustomDialog(this);
        alertDialog.setTitle("温馨提示");
        alertDialog.setMessage("当前播放使用的是非wifi环境，确定继续？");
        alertDialog.setButtonsText("确定", "取消");

        mCommentListadapter = new CommentListadapter(CommentDetailActivity.this, commenterList);
        mListView.setAdapter(mCommentListadapter);
        // When this preference is true, videos download only over Wi-Fi and no mobile-data prompt
        // is shown.
        isLoadOnlyWifi = PreferenceUtils.getPrefBoolean(this, "flow_control_only_wifi", false);
        requester = HttpAPIRequester.getInstance();

        // Any intent value other than 0 or 1 leaves isPraise at its initial 0 and the icon
        // unchanged.
        if (isPraised == IS_PRAISE) {
            praiseImage.setSelected(true);
            isPraise = IS_PRAISE;
        } else if (isPraised == ISNOT_PRAISE) {
            praiseImage.setSelected(false);
            isPraise = ISNOT_PRAISE;
        }
        // 点击评论
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                commentEdit.requestFocus();
                // position - 1 skips the header; tapping the header only focuses the input and
                // keeps the current target.
                if (commenterList.size() > 0 && position - 1 >= 0) {
                    commentType = "1";
                    toUserId = commenterList.get(position - 1).getFromUserId();
                    commentEdit.setHint("回复 : " + commenterList.get(position - 1).getFromName());
                }
            }
        });
        // 删除评论
        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the current user's own comments can be deleted; long presses on others'
                // comments or on the header do nothing.
                if (!commenterList.isEmpty() && position - 1 >= 0) {
                    if (commenterList.get(position - 1).getFromUserId() == Integer.parseInt(user.getKeyId())) {
                        if (position - 1 >= 0) {
                            customDialog2.show();
                            // Kept in a field because the delete reply in onSuccess finds the row
                            // to drop by this UUID.
                            commentUUID = commenterList.get(position - 1).getCommentUUID();
                            customDialog2.setOperationListener(new OnOperationListener() {

                                @Override
                                public void onRightClick() {
                                    customDialog2.cancel();
                                }

                                @Override
                                public void onLeftClick() {
                                    // Here the left button ("确定") confirms, so left deletes and
                                    // right cancels.
                                    deleteComment(commentUUID);
                                    customDialog2.cancel();
                                }
                            });
                        }
                    }
                }
                return false;
            }
        });
        // The dialog is hidden by whichever of onSuccess or onFailed answers the request.
        showProgressDialog("数据请求中...");
        getDetail();
    }

    /**
     * Asks for the full post. circleId and userId name the post and its author, and thisUserId
     * names the viewer.
     */
    private void getDetail() {
        apiParams.clear();
        apiParams.put("circleId", objectId);
        apiParams.put("userId", userId + "");
        apiParams.put("thisUserId", user.getKeyId());
        requester.execute(URLConstant.GETTOPICDETAIL_URL, this);
    }

    private void registerCallbackForControl() {
        PlayOnclickListener playListener = new PlayOnclickListener();
        mPlayBtn.setOnClickListener(playListener);

        // While the thumb is dragged the polling stops, so the handler does not push the bar back
        // to the playing position. On release the video seeks and polling restarts at once.
        OnSeekBarChangeListener osbc1 = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires when the handler calls setProgress, so the current-time label follows
                // both dragging and playback.
                updateTextViewWithTimeFormat(mCurrPostion, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int iseekPos = seekBar.getProgress();
                videoView.seekTo(iseekPos);
                mHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
            }
        };
        mProgress.setOnSeekBarChangeListener(osbc1);

    }

    /**
     * Toggles playback of the inline video and shows the button icon for the next action.
     */
    private class PlayOnclickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // If playing, pause and show the play icon; otherwise resume and show the pause icon.
            if (videoView.isPlaying()) {
                mPlayBtn.setBackgroundResource(R.drawable.play_btn_style);
                videoPause();
            } else {
                mPlayBtn.setBackgroundResource(R.drawable.pause_btn_style);
                videoResume();
            }
        }
    }

    /**
     * The value is in milliseconds despite the parameter name. For 3725000 ms, hh = 1, mm = 125 /
     * 60 = 2 and ss = 3725 - 3720 = 5, giving "01:02:05". For 65000 ms the hour part is 0, so it
     * shows "01:05".
     */
    private void updateTextViewWithTimeFormat(TextView view, int second) {
        int hh = second / 1000 / 3600;
        int mm = second / 1000 % 3600 / 60;
        int ss = second / 1000 - (hh * 3600 + mm * 60);
        String strTemp = null;
        if (0 != hh) {
            strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            strTemp = String.format("%02d:%02d", mm, ss);
        }
        view.setText(strTemp);
    }

    /** 创建女性标签 */
    private void setFemaleTv() {
        sexTv.setBackgroundResource(R.drawable.female_bg);
        Drawable myImage = getResources().getDrawable(R.drawable.icon_fmen);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here from its
        // minimum size.
        myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
        sexTv.setCompoundDrawables(myImage, null, null, null);
        // The video layout's tag is styled only while that view is visible.
        if (videoSexTv.getVisibility() == View.VISIBLE) {
            videoSexTv.setBackgroundResource(R.drawable.female_bg);
            Drawable myImage1 = getResources().getDrawable(R.drawable.icon_fmen);
            myImage1.setBounds(0, 0, myImage1.getMinimumWidth(), myImage1.getMinimumHeight());
            videoSexTv.setCompoundDrawables(myImage1, null, null, null);
        }
    }

    /** 创建男性标签 */
    private void setManTv() {
        sexTv.setBackgroundResource(R.drawable.male_bg);
        Drawable myImage = getResources().getDrawable(R.drawable.icon_man);
        myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
        sexTv.setCompoundDrawables(myImage, null, null, null);
        if (videoSexTv.getVisibility() == View.VISIBLE) {
            videoSexTv.setBackgroundResource(R.drawable.male_bg);
            Drawable myImage1 = getResources().getDrawable(R.drawable.icon_man);
            myImage1.setBounds(0, 0, myImage1.getMinimumWidth(), myImage1.getMinimumHeight());
            videoSexTv.setCompoundDrawables(myImage1, null, null, null);
        }

    }

    /**
     * Fills the header from itemInfo. The name comes from the friend's remark, then the friend's
     * name, then the current user's own name for their own post, and finally the name stored on
     * the post. It then handles location, images, likers, comments, voice and video in turn.
     */
    private void setData() {
        if (itemInfo != null) {
            if (FriendDBManager.getManager().queryFriendByUserId(itemInfo.getUserId() + "") != null) {
                if (StringUtils.isNotEmpty(FriendDBManager.getManager().queryFriendByUserId(itemInfo.getUserId() + "")
                        .getRemark())) {
                    nameTv.setText(FriendDBManager.getManager().queryFriendByUserId(itemInfo.getUserId() + "")
                            .getRemark());
                    videoNameTv.setText(FriendDBManager.getManager().queryFriendByUserId(itemInfo.getUserId() + "")
                            .getRemark());
                } else {
                    nameTv.setText(FriendDBManager.getManager().queryFriendByUserId(itemInfo.getUserId() + "")
                            .getName());
                    videoNameTv.setText(FriendDBManager.getManager().queryFriendByUserId(itemInfo.getUserId() + "")
                            .getName());
                }
                headPic.load(Constant.BuildIconUrl.getIconUrl(FriendDBManager.getManager()
                        .queryFriendByUserId(itemInfo.getUserId() + "").icon), R.drawable.default_avatar);
                if (videoHeadPic.getVisibility() == View.VISIBLE) {
                    videoHeadPic.load(Constant.BuildIconUrl.getIconUrl(FriendDBManager.getManager()
                            .queryFriendByUserId(itemInfo.getUserId() + "").icon), R.drawable.default_avatar);
                }
                sexTv.setVisibility(View.VISIBLE);
                // Friend records store sex as a string, and "0" means female; any other value
                // shows the male tag.
                if (FriendDBManager.getManager().queryFriendByUserId(itemInfo.getUserId() + "").getSex().equals("0")) {
                    setFemaleTv();
                } else {
                    setManTv();
                }
            } else {
                // For the viewer's own post the sex tag is made invisible rather than gone, so the
                // layout keeps its space.
                if ((itemInfo.userId + "").equals(user.keyId)) {
                    nameTv.setText(user.name);
                    videoNameTv.setText(user.name);
                    headPic.load(Constant.BuildIconUrl.getIconUrl(user.icon), R.drawable.default_avatar);
                    if (videoHeadPic.getVisibility() == View.VISIBLE) {
                        videoHeadPic.load(Constant.BuildIconUrl.getIconUrl(user.icon), R.drawable.default_avatar);

                    }
                    sexTv.setVisibility(View.INVISIBLE);
                } else {
                    nameTv.setText(itemInfo.getName());
                    videoNameTv.setText(itemInfo.getName());

                    headPic.load(Constant.BuildIconUrl.getIconUrl(itemInfo.getIcon()), R.drawable.default_avatar);
                    if (videoHeadPic.getVisibility() == View.VISIBLE) {
                        videoHeadPic.load(Constant.BuildIconUrl.getIconUrl(itemInfo.getIcon()), R.drawable.default_avatar);

                    }
                    sexTv.setVisibility(View.VISIBLE);
                    // Posts store sex as an int; values other than 0 or 1 keep the tag's current
                    // style.
                    if (itemInfo.getSex() == 0) {
                        setFemaleTv();
                    } else if (itemInfo.getSex() == 1) {
                        setManTv();
                    }
                }
            }
            sexTv.setText(itemInfo.getAge() + "");
            videoSexTv.setText(itemInfo.getAge() + "");
            articleTv.setText(itemInfo.getArticle());
            videoArtileTv.setText(itemInfo.getArticle());
            praiseTv.setText("(" + itemInfo.getPraiseCount() + ")");
            commentTv.setText("(" + itemInfo.getCommentCount() + ")");
            // The rangeId from the intent is copied onto the post before the count is written back
            // to the local database.
            itemInfo.setRangeId(rangeId);
            if (itemInfo.getPraiseFlag() == 1) {
                isPraise = IS_PRAISE;
                praiseImage.setSelected(true);
            } else if (itemInfo.getPraiseFlag() == 0) {
                isPraise = ISNOT_PRAISE;
                praiseImage.setSelected(false);
            }
            CircleFriendDBManager.getManager().updateCommentCount(itemInfo, itemInfo.getId(), itemInfo.getCommentCount());
            praiseCount = itemInfo.getPraiseCount();
            // The coordinates come as a bracketed "lng,lat" pair. For "[116.3,39.9]" the first
            // bracket and the last bracket are cut off, giving longitude 116.3 and latitude 39.9.
            // An empty value leaves the distance text as it was.
            if (StringUtils.isNotEmpty(itemInfo.getCoordinates())) {
                String[] Coordinates = itemInfo.getCoordinates().split(",");
                String longtitude = Coordinates[0].substring(1, Coordinates[0].length());
                String latitude = Coordinates[1].substring(0, Coordinates[1].length() - 1);
                // A longitude of "0" or "0.0" means no position, and "未知" is shown instead of a
                // distance.
                if (!longtitude.equals("0") && !longtitude.equals("0.0")) {
                    LatLng pt1 = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude));
                    LatLng pt2 = new LatLng(Double.parseDouble(user.getLatitude()),
                            Double.parseDouble(user.getLongitude()));
                    // DistanceUtil returns metres; dividing by 1000 gives kilometres, which
                    // getDistance rounds to two decimals.
                    String diastance = getDistance((DistanceUtil.getDistance(pt1, pt2) / 1000) + "");
                    distanceTv.setText(diastance);
                } else {
                    distanceTv.setText("未知");
                }
            }

            // A length of 2 or less covers "[]", so only a list with something in it shows
            // pictures.
            if (!StringUtils.isEmpty(itemInfo.getImages()) && itemInfo.getImages().length() > 2) {
                myGridView.setVisibility(View.VISIBLE);
                // Cuts off the outer brackets and splits on commas; each entry keeps its quotes
                // until it is used.
                final String[] urls = itemInfo.getImages().substring(1, itemInfo.getImages().length() - 1).split(",");
                if (urls.length == 1) {
                    ScreenInfo screenInfo = new ScreenInfo(this);
                    singleImageView.setVisibility(View.VISIBLE);
                    myGridView.setVisibility(View.GONE);
                    // Cuts off the quotes around the single entry before building its URL.
                    singleImageView.load(Constant.BuildIconUrl.getIconUrl(urls[0].substring(1, urls[0].length() - 1)),
                            R.drawable.circle_default_bg);
                    ViewGroup.LayoutParams layoutParams = singleImageView.getLayoutParams();
                    // A single picture is shown square, at half the screen width.
                    layoutParams.height = screenInfo.getWidth() / 2;
                    layoutParams.width = screenInfo.getWidth() / 2;
                    singleImageView.setLayoutParams(layoutParams);
                    singleImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Building NewClick_ListView opens the image browser straight away
                            // from its constructor.
                            new NewClick_ListView(urls, 0);
                        }
                    });

                } else {

                    singleImageView.setVisibility(View.GONE);
                    myGridView.setVisibility(View.VISIBLE);

                    // Four pictures are laid out 2 by 2, and any other count uses 3 columns.
                    if (urls.length == 4) {
                        myGridView.setNumColumns(2);
                    } else {
                        myGridView.setNumColumns(3);
                    }
                    myGridView.setAdapter(new CircleImageGridAdapter(urls, this));
                    myGridView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            new NewClick_ListView(urls, position);
                        }
                    });

                }
            } else {
                myGridView.setVisibility(View.GONE);
                singleImageView.setVisibility(View.GONE);
            }

            if (itemInfo.getPraises() != null) {
                // As with images, a list of 2 characters or fewer is treated as empty and the
                // likers row is hidden.
                if (itemInfo.getPraises().length() <= 2) {
                    praiseUserLayout.setVisibility(View.GONE);
                } else {
                    praiseUserLayout.setVisibility(View.VISIBLE);
                    list2 = JSONObject.parseArray(itemInfo.getPraises(), CirclePraiserInfo.class);
                    mAdapter = new PraiseUserGridAdapter(CommentDetailActivity.this, list2);
                    hListView.setAdapter(mAdapter);
                }
            } else {
                praiseUserLayout.setVisibility(View.GONE);
            }
            // The list is refilled only when comments are present, so an empty field keeps
            // whatever rows were shown before.
            if (!StringUtils.isEmpty(itemInfo.getComments())) {
                commenterList.clear();
                List<CircleCommenter> List1 = JSONObject.parseArray(itemInfo.getComments(), CircleCommenter.class);
                commenterList.addAll(List1);
                mCommentListadapter.notifyDataSetChanged();
            }
            // A voice post replaces the text with a voice bubble. The value is JSON with "length"
            // in seconds and "filePath", the object key used by loadVoiceFile.
            if (itemInfo.getVoice() != null && StringUtils.isNotEmpty(itemInfo.getVoice())) {
                voiceLayout.setVisibility(View.VISIBLE);
                articleTv.setVisibility(View.GONE);
                try {
                    JSONObject json = JSON.parseObject(itemInfo.getVoice());
                    if (json.containsKey("length")) {
                        String length = json.getString("length");
                        // The length is truncated, not rounded: "7.8" shows 7″.
                        voiceLengthTv.setText((int) Float.parseFloat(length) + "″");
                        int voiceLength = (int) Float.parseFloat(length);
                        int spaceLength;
                        // The bubble is widened by one space per second, up to 15; a 20-second
                        // clip gets 15 spaces and a 7-second clip gets 7.
                        if (voiceLength > 15) {
                            spaceLength = 15;
                        } else {
                            spaceLength = voiceLength;
                        }
                        String spaceStr = "";
                        for (int i = 1; i <= spaceLength; i++) {
                            spaceStr += " ";
                        }
                        spaceTv.setText(spaceStr);
                    }
                    if (json.containsKey("filePath")) {
                        voicekey = json.getString("filePath");
                    }
                } catch (Exception e) {
                    // Any parse failure hides the voice bubble. The text view stays hidden too, so
                    // nothing is shown for that part.
                    voiceLayout.setVisibility(View.GONE);
                    F.e("getVoice格式错误：" + itemInfo.getVoice());
                }
            } else {
                articleTv.setVisibility(View.VISIBLE);
                voiceLayout.setVisibility(View.GONE);
            }
            // A video post hides the normal layout and uses the video layout. The local file is
            // VIDEO_DIR/md5/md5, where md5 is the hash of the clip's full URL.
            if (StringUtils.isNotEmpty(itemInfo.getVideo())) {
                // 视频文件
                videoViewLayout.setVisibility(View.VISIBLE);
                rlNormalArtical.setVisibility(View.GONE);
                JSONObject obj = JSONObject.parseObject(itemInfo.getVideo());
                sight = obj.getString("sight");
                String key = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(sight));
                videoFile = new File(Constant.VIDEO_DIR + File.separator + key, key);
                if (videoFile.exists()) {
                    // isSet stops a later setData call, such as the refresh after a like, from
                    // setting the path again or downloading again.
                    if (!isSet) {
                        videoView.setVideoPath(videoFile.getPath());
                        isSet = true;
                    }
                } else if (!isSet) {
                    // Marked here too, so a later reload neither downloads again nor repeats the
                    // data warning.
                    isSet = true;
                    File parentFile = videoFile.getParentFile();
                    // The hash-named folder is created before the download writes the file into
                    // it.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // 判断是否使用wifi
                    if (isLoadOnlyWifi) {
                        // In Wi-Fi-only mode, on mobile data the video is simply not fetched and
                        // the user is not asked.
                        if (AppTools.isWifi(this)) {
                            downVideoFile(sight);
                        }
                    } else {
                        if (AppTools.isWifi(this)) {
                            downVideoFile(sight);
                        } else {
                            // On mobile data the user confirms first; here the left button ("确定")
                            // starts the download.
                            alertDialog.show();
                            alertDialog.setOperationListener(new OnOperationListener() {

                                @Override
                                public void onRightClick() {
                                    alertDialog.cancel();
                                }

                                @Override
                                public void onLeftClick() {
                                    alertDialog.cancel();
                                    downVideoFile(sight);
                                }
                            });
                        }

                    }
                }

                // Set on every setData pass; a later call only replaces the earlier listeners.
                videoView.setOnPreparedListener(this);
                videoView.setOnErrorListener(this);
                videoView.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mPlayBtn.setBackgroundResource(R.drawable.play_btn_style);
                        mPlayImage.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                videoViewLayout.setVisibility(View.GONE);
                rlNormalArtical.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the spinner until statusChange reports back; the file goes to videoFile, which setData
     * must have set first.
     */
    private void downVideoFile(String videoKey) {
        pb.setVisibility(View.VISIBLE);
        FileDownloader.getInstance().download(Constant.BuildIconUrl.getIconUrl(videoKey), videoFile, this);
    }

    /**
     * One handler for every click source registered in intiView, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentemoji_imgbtn:
                // onFocusChange hides the emoticon panel when the input gains focus. So focus is
                // requested after closing the panel, and the keyboard is hidden and focus cleared
                // before the panel is shown.
                if (emoticoPanelView.getVisibility() == View.VISIBLE) {
                    emoticoPanelView.setVisibility(View.GONE);
                    commentEdit.requestFocus();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0); // 强制隐藏键盘
                    commentEdit.clearFocus();
                    emoticoPanelView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.circle_comment_btn:
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                // Empty input shows a toast and sends nothing; otherwise the panel is closed and
                // the comment is posted to the current toUserId.
                if (StringUtils.isNotEmpty(commentEdit.getText().toString())) {
                    if (emoticoPanelView.getVisibility() == View.VISIBLE) {
                        emoticoPanelView.setVisibility(View.GONE);
                    }
                    postComment(commentEdit.getText().toString());
                } else {
                    showToask("评论内容不能为空!");
                }
                break;
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            case R.id.videodetail_usericon:
                intent2Detail();
                break;
            case R.id.img_mPlay:
                // The centre play overlay only starts the video; pausing is done with the control
                // bar button.
                if (mPlayImage.getVisibility() == View.VISIBLE) {
                    mPlayImage.setVisibility(View.GONE);
                    mPlayBtn.setBackgroundResource(R.drawable.pause_btn_style);
                    videoResume();
                }
                break;

            case R.id.comment_icon:
                intent2Detail();
                break;
            case R.id.layout_articledetail_voice:
                loadVoiceFile(voicekey);
                break;
            case R.id.detail_praise_layout:
                // The like area is disabled until a reply arrives, so taps cannot stack. The count
                // changes at once, and onSuccess or onFailed undo it if the request fails.
                praiseLayout.setClickable(false);
                if (isPraise == ISNOT_PRAISE) {
                    praiseCount++;
                    isPraise = IS_PRAISE;
                    praiseTv.setText("(" + praiseCount + ")");
                    postPraise();
                } else if (isPraise == IS_PRAISE) {
                    praiseCount--;
                    isPraise = ISNOT_PRAISE;
                    praiseTv.setText("(" + praiseCount + ")");
                    cancelPraise();
                }

                break;

            case R.id.commentTv:
                // Tapping the comment count goes back to commenting on the post itself. Flag 2 is
                // InputMethodManager.SHOW_FORCED.
                commentEdit.setText("");
                commentEdit.setHint("");
                commentType = "0";
                toUserId = userId;
                commentEdit.requestFocus();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.showSoftInput(commentEdit, 2);
                break;
            case R.id.TOP_RIGHT_BUTTON:
                // 判断是否已经举报
                final Object tag  = customDialog.getTag();
                if(tag!=null && (Boolean)tag){
                    showToask("已举报");
                }else {
                    customDialog.show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Both avatars open the post author's page: the user's own profile if they wrote it, otherwise
     * the user detail screen, with friendId set to the author.
     */
    private void intent2Detail() {
        Intent intent = new Intent();
        if (!user.keyId.equals(userId + "")) {
            intent.setClass(CommentDetailActivity.this, UserDetailActivity.class);
        } else {
            intent.setClass(CommentDetailActivity.this, MyProfileActivity.class);
        }
        intent.putExtra("friendId", userId + "");
        startActivity(intent);
    }

    @Override
    public void onEmoticoSelected(String emotico) {

        // "DELETE" is the panel's backspace. An emoticon code just before the cursor is removed in
        // one step. For "hi[smile]" with the cursor at 9, characters 2 to 9 are deleted, leaving "hi".
        if ("DELETE".equals(emotico)) {
            int selection = commentEdit.getSelectionStart();
            String text = commentEdit.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                int start = text.lastIndexOf("[", selection - 1);
                if ("]".equals(text2) && start >= 0) {
                    int end = selection;
                    commentEdit.getText().delete(start, end);
                    return;
                }
                commentEdit.getText().delete(selection - 1, selection);
            }
        } else {
            // Wraps the code in an ImageSpan sized FACE_SIZE, so the text keeps the code but shows
            // the picture. Any exception from the map lookup or loading the drawable is caught,
            // and nothing is appended.
            try {
                SpannableString ss = new SpannableString(emotico);
                int id = GaldezaApplication.emoticonsIdMap.get(emotico);
                Drawable drawable = getResources().getDrawable(id);
                if (drawable != null) {
                    drawable.setBounds(0, 0, FACE_SIZE, FACE_SIZE);
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    ss.setSpan(span, 0, emotico.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentEdit.append(ss);
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Rounds half-up to two decimals and adds "km". A value of "3.2" becomes 3.20, then the double
     * 3.2, so it shows "3.2km" without the trailing zero; null input returns null.
     */
    private String getDistance(String str) {
        String s = null;
        float f;
        if (str != null) {
            f = Float.parseFloat(str);
            double f1 = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            s = f1 + "km";
            return s;
        }
        return s;
    }

    /**
     * The keyboard and the emoticon panel share the bottom area, so focusing the input closes the
     * panel.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            emoticoPanelView.setVisibility(View.GONE);

        }

    }

    // 点赞
    private void postPraise() {
        apiParams.clear();
        apiParams.put("friendCircleId", objectId);
        apiParams.put("fromUserId", user.getKeyId());
        apiParams.put("toUserId", userId + "");
        requester.execute(URLConstant.CIRCLEPRAISE_URL, CommentDetailActivity.this);
    }

    // 取消点赞
    private void cancelPraise() {
        apiParams.clear();
        apiParams.put("friendCircleId", objectId);
        apiParams.put("userId", user.getKeyId());
        requester.execute(URLConstant.CIRCLECANCELPRAISE_URL, CommentDetailActivity.this);
    }

    /**
     * Deletes the whole post; it is reached only through the author's delete dialog.
     */
    private void deleteArticle() {
        apiParams.clear();
        apiParams.put("friendCircleId", objectId);
        requester.execute(URLConstant.CIRCLE_DELTEARTICLE, CommentDetailActivity.this);
    }

    /**
     * The UUID is also kept in the commentUUID field, so onSuccess can drop the matching row.
     */
    private void deleteComment(String commentUUID) {
        apiParams.clear();
        apiParams.put("friendCircleId", objectId);
        apiParams.put("commentUUID", commentUUID);
        requester.execute(URLConstant.CIRCLE_DELETECOMMENT, CommentDetailActivity.this);
    }

    /**
     * userId is the post author, and toUserId and commentType say whether this is a plain comment
     * or a reply to a commenter.
     */
    private void postComment(String commentContent) {
        apiParams.clear();
        apiParams.put("friendCircleId", objectId);
        apiParams.put("userId", userId + "");
        apiParams.put("fromUserId", user.getKeyId());
        apiParams.put("toUserId", toUserId + "");
        apiParams.put("commentContent", commentContent);
        apiParams.put("commentType", commentType);
        requester.execute(URLConstant.CIRCLECOMMENT_URL, CommentDetailActivity.this);
    }

    /**
     * voiceFile holds the last downloaded clip and rangeId comes from the intent. voicekey and
     * sight are the storage keys parsed from the voice and video JSON in setData.
     */
    private File voiceFile;
    private int rangeId;
    private String voicekey, sight;
    private File videoFile;
    private boolean isLoadOnlyWifi = false;
    private RelativeLayout rlNormalArtical;
    /**
     * True once a video path has been set or a download has been decided, so the video is set up
     * only once for this activity.
     */
    private boolean isSet = false;
    private ImageView mPlayImage;

    /** 加载阿里云音频 **/
    private void loadVoiceFile(String voicekey) {
        AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(this).loadDrawable(voicekey, new FileLoadedCallback() {
            @Override
            public void fileLoaded(File file, String filePath) {
                voiceFile = file;
                GlobalVoicePlayer.getPlayer().start(voiceFile, CommentDetailActivity.this);
            }

            @Override
            public void fileLoadFail(String filePath) {
                showToask("语音文件下载失败，请检查网络");
            }

        });
    }

    /**
     * Every request lands here. The URL picks the branch and code "200" means success; the
     * progress dialog is hidden first whatever the outcome.
     */
    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
        hideProgressDialog();
        if (url.equals(URLConstant.GETTOPICDETAIL_URL)) {
            if (code.equals("200")) {
                // The server copy replaces the cached post, and setData redraws the header from
                // it.
                itemInfo = JSONObject.parseObject(data.toString(), CircleListItemInfo.class);
                setData();
            } else if (code.equals("500")) {
                showToask("数据请求失败，或该帖子已被删除");
                finish();
            } else if (code.equals("1001")) {
                ReturnCodeUtil.showToast(code);
                finish();
            }
        }
        // On failure the optimistic +1 is undone. On success the local database gets the new state
        // and the detail is requested again, so the likers row refreshes.
        if (url.equals(URLConstant.CIRCLEPRAISE_URL)) {
            if (!code.equals("200")) {
                showToask("点赞失败,或该帖子已被删除");
                praiseCount--;
                praiseTv.setText("(" + praiseCount + ")");
                praiseImage.setSelected(false);
                praiseLayout.setClickable(true);
                isPraise = 0;
            } else {
                isPraise = IS_PRAISE;
                praiseImage.setSelected(true);
                praiseLayout.setClickable(true);
                CircleFriendDBManager.getManager().updateIsPraise(itemInfo, objectId, IS_PRAISE, praiseCount);
                // Records this post's id under "circleID" in the application cache map, as is done
                // after every change on this screen.
                GaldezaApplication.cacheMap.put("circleID", objectId);
                getDetail();
            }
        }
        // Mirrors the like branch: on failure the −1 is undone and the icon is selected again.
        if (url.equals(URLConstant.CIRCLECANCELPRAISE_URL)) {
            if (!code.equals("200")) {
                showToask("取消点赞失败,或该帖子已被删除");
                praiseCount++;
                praiseTv.setText("(" + praiseCount + ")");
                praiseImage.setSelected(true);
                isPraise = 1;
                praiseLayout.setClickable(true);
            } else {
                praiseLayout.setClickable(true);
                isPraise = ISNOT_PRAISE;
                praiseImage.setSelected(false);
                CircleFriendDBManager.getManager().updateIsPraise(itemInfo, objectId, ISNOT_PRAISE, praiseCount);
                GaldezaApplication.cacheMap.put("circleID", objectId);
                getDetail();
            }

        }
        if (url.equals(URLConstant.CIRCLECOMMENT_URL)) {
            if (code.equals("200")) {
                showToask("评论成功");
                commentEdit.setText("");
                commentEdit.setHint("");
                commentType = "0";
                toUserId = userId;
                // The returned comment goes to the top of the list with "刚刚" as its time label,
                // and the count is raised by one here and in the database.
                CircleCommenter item = JSONObject.parseObject(data.toString(), CircleCommenter.class);
                item.setTimeRange("刚刚");
                commenterList.add(0, item);
                itemInfo.setCommentCount(itemInfo.getCommentCount() + 1);
                itemInfo.setRangeId(rangeId);
                commentTv.setText("(" + itemInfo.getCommentCount() + ")");
                CircleFriendDBManager.getManager().updateCommentCount(itemInfo, itemInfo.getId(),
                        itemInfo.getCommentCount());
                mCommentListadapter.notifyDataSetChanged();
                GaldezaApplication.cacheMap.put("circleID", objectId);
            } else {
                showToask("评论失败,或该帖子已被删除");
                commentEdit.setText("");
                commentEdit.setHint("");
                commentType = "0";
                toUserId = userId;
            }

        }
        if (url.equals(URLConstant.CIRCLE_DELTEARTICLE)) {
            if (code.equals("200")) {
                showToask("删除成功!");
                // Removes the post from all three local stores and sets "isPublish" in the boolean
                // cache before closing the screen.
                CircleFriendDBManager.getManager().deleteById(objectId);
                ArticleIdDBManager.getManager().deleteById(objectId);
                MessageCircleDBManager.getManager().deleteById(objectId);
                GaldezaApplication.cacheBooleanMap.put("isPublish", true);
                finish();
            } else {
                showToask("删除失败!");
            }

        }
        if (url.equals(URLConstant.CIRCLE_DELETECOMMENT)) {
            if (code.equals("200")) {
                // Stops at the first match; the break also ends the for-each right after the
                // remove, so the iterator is not advanced past a changed list.
                for (CircleCommenter item : commenterList) {
                    if (item.getCommentUUID().equals(commentUUID)) {
                        commenterList.remove(item);
                        break;
                    }
                }
                // The count drops by one and the input is reset to a plain comment on the post.
                itemInfo.setCommentCount(itemInfo.getCommentCount() - 1);
                itemInfo.setRangeId(rangeId);
                commentTv.setText("(" + itemInfo.getCommentCount() + ")");
                CircleFriendDBManager.getManager().updateCommentCount(itemInfo, itemInfo.getId(),
                        itemInfo.getCommentCount());
                GaldezaApplication.cacheMap.put("circleID", objectId);
                mCommentListadapter.notifyDataSetChanged();
                commentEdit.setText("");
                commentEdit.setHint("");
                commentEdit.clearFocus();
                commentType = "0";
                toUserId = userId;
                showToask("删除成功!");
            } else {
                showToask("删除失败!");
            }

        }
        if (URLConstant.FRIEND_CIRCLE_REPORT.equals(url)) {
            if ("200".equals(code)) {
                showToask("举报成功！");
                // Marks the dialog as used, so the top-right button afterwards only says the post
                // was already reported.
                customDialog.setTag(true);
            } else {
                showToask("举报失败！");
            }
        }
    }

    /**
     * Network failure for any request. Only like and unlike need their optimistic counter change
     * undone; the others just show the generic message.
     */
    @Override
    public void onFailed(Exception e, String url) {
        hideProgressDialog();
        showToask("加载数据失败,请检查网络!");
        if (url.equals(URLConstant.CIRCLEPRAISE_URL)) {
            showToask("点赞失败");
            praiseCount--;
            praiseTv.setText("(" + praiseCount + ")");
            praiseImage.setSelected(false);
            isPraise = 0;
            praiseLayout.setClickable(true);
        } else if (url.equals(URLConstant.CIRCLECANCELPRAISE_URL)) {
            showToask("取消点赞失败");
            praiseCount++;
            praiseTv.setText("(" + praiseCount + ")");
            praiseImage.setSelected(true);
            isPraise = 1;
            praiseLayout.setClickable(true);
        }
    }

    /**
     * Returns the shared map that the last request method filled, so it must not be cleared
     * between execute and the read.
     */
    @Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }

    /**
     * Building an instance opens the image browser at index i; the stored fields are not read
     * again.
     */
    class NewClick_ListView {
        String urls[];
        int i;

        public NewClick_ListView(String urls[], int i) {
            this.urls = urls;
            this.i = i;
            imageBrower(i, urls);
        }
    }

    /**
     * Opens the browser on the given list and index with a zoom-in animation.
     */
    private void imageBrower(int position, String[] urls2) {
        Intent intent = new Intent(this, ImageBrowserActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, 0);
    }

    /**
     * Swaps the still waveform for the animated one while a voice clip plays.
     */
    @Override
    public void onPlayStart() {
        waveformImage.setVisibility(View.GONE);
        waveformAnim.setVisibility(View.VISIBLE);

    }

    /**
     * Puts the still waveform back and plays the completion sound from raw resources.
     */
    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        waveformImage.setVisibility(View.VISIBLE);
        waveformAnim.setVisibility(View.GONE);
        GlobalMediaPlayer.getPlayer().start(R.raw.play_completed);
    }

    /**
     * Only the report request shows its own progress message; others rely on the dialog shown in
     * onCreate.
     */
    @Override
    public void onRequest(String api) {
        if (URLConstant.FRIEND_CIRCLE_REPORT.equals(api)) {
            showProgressDialog("正在举报，请稍候");
        }
    }

    @Override
    public void onFail(Exception e) {
        hideProgressDialog();
    }

    @Override
    public void onPlayStop() {
        waveformImage.setVisibility(View.VISIBLE);
        waveformAnim.setVisibility(View.GONE);
    }

    /**
     * Leaving the screen stops the video and the clock polling; it does not restart on its own.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseTask();
    }

    /**
     * Also stops the shared voice player, which would otherwise keep calling back into this
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalVoicePlayer.getPlayer().stop();
        releaseTask();
    }

    /**
     * Author path of customDialog: the left button ("确定") deletes the post.
     */
    @Override
    public void onLeftClick() {
        deleteArticle();
        customDialog.cancel();
    }

    @Override
    public void onRightClick() {
        customDialog.cancel();
    }

    // 停止播放
    private void releaseTask() {
        // Stops the video and removes any pending clock message, which ends the self-reposting
        // loop.
        videoView.stopPlayback();
        mHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
    }

    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        videoView.stopPlayback();
        pb.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (videoView.getVideoPath().equals(videoFile.getPath())) {
            mp.setLooping(false);
            videoView.start();
            mPlayBtn.setBackgroundResource(R.drawable.pause_btn_style);
            pb.setVisibility(View.GONE);
            mPlayImage.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 500);
        }

    }

    /**
     * Pausing shows the centre overlay again, so playback can be resumed from it.
     */
    private void videoPause() {
        if (videoView != null) {
            mPlayImage.setVisibility(View.VISIBLE);
            videoView.pause();
        }
    }

    private void videoResume() {
        if (videoView != null) {
            mPlayImage.setVisibility(View.GONE);
            videoView.start();
        }
    }

    /**
     * Download progress is ignored; only the final status in statusChange is acted on.
     */
    @Override
    public void progress(String threadKey, long fileSize, long downloadSize) {

    }

    @Override
    public void statusChange(String threadKey, int status) {
        // Status 200 hides the spinner and loads the downloaded file, and isSet stops setData
        // from setting the path again. Any other status only hides the spinner.
        if (status == 200) {
            pb.setVisibility(View.GONE);
            isSet = true;
            videoView.setVideoPath(videoFile.getPath());
        } else {
            pb.setVisibility(View.GONE);
        }

    }
}
