/*
 * Shows a user's profile page for the id passed in the "friendId" extra, in one of three modes:
 * the current user's own page, a contact already in the local friend table, or anyone else.
 * initViews binds the views, picks the mode and posts a USER_ALL_INFO request. onSuccess parses
 * that reply into friend, the photo list, gifts, visitors and the circle and video summaries, then
 * setData copies friend into the views. Each request built here fills the shared apiParams map
 * just before requester.execute, getRequestParams hands that map back, and onSuccess routes every
 * reply by its URL, with chat, gift, add, report, blacklist, remark and delete actions starting
 * from onClick and the dialog callbacks.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.NewGiftTempBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RegionCity;
import com.galdeza.ichat.bean.Stranger;
import com.galdeza.ichat.bean.StrangerMessage;
import com.galdeza.ichat.bean.UBGBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.UserImage;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomEditDialog;
import com.galdeza.ichat.component.CustomEditDialog_New;
import com.galdeza.ichat.component.LayoutRecentVisitors;
import com.galdeza.ichat.component.PhotoViewsDialog;
import com.galdeza.ichat.db.ArticleDBManager;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.RegionCityDBManager;
import com.galdeza.ichat.db.RegionProvinceDBManager;
import com.galdeza.ichat.db.StrangerDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.db.UBGDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.db.UserImageDBManager;
import com.galdeza.ichat.dialog.ChooseWayDialog;
import com.galdeza.ichat.dialog.FriendGroupDialog;
import com.galdeza.ichat.dialog.QrcodeDialog;
import com.galdeza.ichat.network.AsyncAliyunOSSObjectLoader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.ui.chat.StrangerChatActivity;
import com.galdeza.ichat.ui.more.MyCharmLevelActivity;
import com.galdeza.ichat.ui.trendcenter.ImagePagerActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.MyThemeListActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.OthersSpaceActivity;
import com.galdeza.ichat.ui.video.MyHotVideoActivity;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.util.UserDetailActivityStack;
import com.galdeza.ichat.view.CornerImageView;
import com.galdeza.ichat.view.UserDetailGiftLayout;
import com.galdeza.ichat.wiget.ParallaxScollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, delete-confirmation listener, HTTP responder, photo-grid item
 * listener and voice-player listener, so every callback on this page arrives on this instance and
 * shares its fields.
 */
public class UserDetailActivity extends CommonBaseActivity implements View.OnClickListener,
        CustomDialog.OnOperationListener, HttpAPIResponser,
        AdapterView.OnItemClickListener, GlobalVoicePlayer.OnPlayListener {
    /**
     * Starts as the "user" extra, which may be null, and is replaced in onSuccess by the parsed
     * userNewInfo object; from then on the views and actions read the profile from here.
     */
    public Friend friend;
    /**
     * Backing list of photoAdapter; onSuccess clears and refills it in place, so the adapter keeps
     * the same list object and notifyDataSetChanged is enough to refresh the grid.
     */
    public List<UserImage> userImageList = new ArrayList<>();
    private ImageView mThemeBg;
    private ParallaxScollView svContent;
    private TextView tvTitle;
    private TextView btnSendGift;
    private CornerImageView ivTopicImage;
    private TextView tvTopicNum;
    private TextView tvTopicArticle;
    private View layoutFriendCircle;
    private CornerImageView ivVideoIcon;
    private TextView tvVideoNum;
    private TextView tvVideoArticle;
    private View layoutHotVideo;
    private TextView tvAccount;
    private TextView tvMotto;
    private TextView tvCharm;
    private TextView tvArea;
    private TextView tvHobby;
    private TextView tvJob;
    private TextView tvYearLy;
    private TextView tvPhone;
    private TextView tvRemark;
    private TextView ivSex;
    private TextView btnChat;
    private ImageView ivOverFlow;
    private TextView line;
    private TextView tvGiftCount;
    public GridView gvPhoto;
    private TextView tvConstellation;
    private TextView tvLv, tvCharmName;
    private View layoutDistance;
    private TextView tvDistance;
    private View layoutTopHeader;

    private View mLinMotto;

    /**
     * Each execute call passes this activity as responder, so replies come back through onRequest,
     * onSuccess and onFailed.
     */
    public HttpAPIRequester requester;

    public CommonAdapter<UserImage> photoAdapter;

    private UserDetailGiftLayout layoutRecGift;

    private LayoutRecentVisitors layoutRecentVistiors;
    /**
     * 语音抒情
     */
    private LinearLayout voiceLinLayout;
    private LinearLayout voiceMottoLayout;
    private TextView voiceMottoLength, tvVoiceSpace;
    private View mLinLv, mLinCharLv;
    /**
     * 与朋友相关
     */
    private boolean isFriend;
    private ChooseWayDialog chooseDialog;
    private FriendGroupDialog friendGroupDialog;
    private QrcodeDialog qrcodeDialog;
    private CustomEditDialog remarkDialog;
    private CustomDialog customDialog;

    /**
     * Set once by addStrangerUser; while it is non-null, later chat, gift or gift-result paths
     * skip saving the stranger record again for this page instance.
     */
    private Stranger stranger;

    /**
     * Current user read from UserDBManager in initViews; its key supplies userId for the remark
     * and delete requests and identifies the own-profile case for videos and gifts.
     */
    private User self;
    /**
     * Id of the profile being shown, from the "friendId" extra; when it is missing the page
     * finishes, and every request and local lookup here is keyed by it.
     */
    private String friendId;
    /**
     * Raw "isFriend" value from the profile reply. The add button acts only on "0" (open a request
     * screen) or "1" (add directly); while it is still null, before the profile has loaded, a tap
     * on the add button does nothing.
     */
    private String mIsFriendstate;

    /**
     * 好友朋友圈
     */
    private String userIcon;

    /**
     * 语音缓存到本地
     */
    private File voiceFile;

    /**
     * Parsed from "browseUserList" in onSuccess and read afterwards by setData; it stays null when
     * the reply has no such key, which hides the visitors block.
     */
    private List<JSONObject> vistiors;

    /**
     * Built only when the profile has a background picture; the same cover image stands in while
     * loading, for an empty URL and on failure, and RGB_565 uses half the memory per pixel of
     * ARGB_8888.
     */
    protected DisplayImageOptions options;

    /**
     * Report/blacklist dialog, created anew on each tap and read back by EditDialogCallback to get
     * the reason text.
     */
    private CustomEditDialog_New mEditdialog;
    /**
     * Whether the shown user is on the current user's blacklist, taken from "isthisBacker" and
     * flipped after a successful add or remove; it picks both the dialog's right-button label and
     * which blacklist request that button sends.
     */
    public boolean mIsblack = false;
    /**
     * True only when friendId matches the logged-in user's id; it keeps the overflow dialog from
     * opening and makes onSuccess store the photo list locally.
     */
    public boolean isSelf = false;

    /**
     * Overlay drawn over the circle thumbnail when that thumbnail comes from a video rather than
     * from images.
     */
    private View mCircleVideoView;

    /**
     * 从聊天窗口跳转，添加礼物之后关闭当前页面，返回消息
     */
    private boolean isFromChat = false;

    /**
     * The weak reference added to UserDetailActivityStack here is removed in onDestroy, so the two
     * calls must stay paired. mIsblack is reset before initViews so the report dialog starts as
     * not blacklisted until the reply says otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        UserDetailActivityStack.getInstance().addActivity(wrActivity);
        mIsblack = false;
        initViews();
    }

    /**
     * Binds views, reads the intent extras, chooses the page mode and fires the profile request.
     * Listeners for chat, gift, account and report are attached only in onSuccess, so those taps
     * cannot reach friend before it holds server data; the add button and overflow menu are wired
     * earlier but are guarded by mIsFriendstate and isSelf.
     */
    public void initViews() {
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        mThemeBg = (ImageView) findViewById(R.id.img_themebg);
        tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
        tvTitle.setText("个人空间");
        voiceLinLayout = (LinearLayout) findViewById(R.id.voicemotto_linlayout);
        tvAccount = (TextView) findViewById(R.id.account);
        line = (TextView) findViewById(R.id.user_detail_splitline);
        tvMotto = (TextView) findViewById(R.id.tv_profile_motto);
        tvCharm = (TextView) findViewById(R.id.tv_profile_charm);
        tvCharmName = (TextView) findViewById(R.id.tv_profile_charm_name);
        tvArea = (TextView) findViewById(R.id.tv_profile_area);
        tvHobby = (TextView) findViewById(R.id.tv_profile_hobby);
        tvJob = (TextView) findViewById(R.id.tv_profile_job);
        tvYearLy = (TextView) findViewById(R.id.tv_profile_yearly);
        tvPhone = (TextView) findViewById(R.id.tv_profile_phone);
        tvRemark = (TextView) findViewById(R.id.tv_profile_remark);
        tvGiftCount = (TextView) findViewById(R.id.tv_gift_count);
        voiceMottoLayout = (LinearLayout) findViewById(R.id.voice_motto_layout);
        voiceMottoLayout.setOnClickListener(this);
        ivSex = (TextView) findViewById(R.id.userdetail_usersex);
        tvConstellation = (TextView) findViewById(R.id.tv_profile_constellation);
        tvLv = (TextView) findViewById(R.id.userdetail_lv);
        btnChat = (TextView) findViewById(R.id.chatButton);
        mLinLv = findViewById(R.id.lin_userdetail_lv);
        btnSendGift = (TextView) findViewById(R.id.sendGiftButton);
        gvPhoto = (GridView) findViewById(R.id.gv_photo);
        voiceMottoLength = (TextView) findViewById(R.id.voicemotto_length_tv);
        tvVoiceSpace = (TextView) findViewById(R.id.userdetail_tv_voice_space);
        layoutTopHeader = findViewById(R.id.LAYOUT_TOP_HEADER);
        // The header starts transparent; the scroll listener below brings the bar background back
        // once the parallax cover has scrolled away.
        layoutTopHeader.setBackgroundDrawable(null);
        svContent = (ParallaxScollView) findViewById(R.id.sv_content);
        svContent.setParallaxImageView(mThemeBg);
        // 滚动超过150dp时显示top_header背景
        svContent.setOnScrollChangedListener(new ParallaxScollView.OnMyScrollChangedListener() {
            // The 150dp threshold is turned into pixels once, when the listener is created; on a
            // screen where 150dp is 300px, y = 299 keeps the header clear and y = 300 shows the
            // bar.
            private int maxScrollY = PixelUtil.dp2px(getBaseContext(), 150.0F);

            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (y >= maxScrollY) {
                    layoutTopHeader.setBackgroundResource(R.drawable.skin_header_bar_bg);
                } else {
                    layoutTopHeader.setBackgroundDrawable(null);
                }
            }
        });
        svContent.smoothScrollTo(0, 0);
        // The adapter must be attached before the reply arrives, since onSuccess only refills
        // userImageList and notifies photoAdapter.
        setPhotoAdapter();
        layoutRecGift = (UserDetailGiftLayout) findViewById(R.id.layout_received_gift);
        mLinCharLv = findViewById(R.id.lin_userdetail_charmlv);
        // The charm-level row is hidden here and shown again only in the own-profile branch below,
        // which is also the only place it gets a click listener.
        mLinCharLv.setVisibility(View.GONE);
        layoutRecentVistiors = (LayoutRecentVisitors) findViewById(R.id.layout_recent_visitors);
        layoutFriendCircle = findViewById(R.id.layout_friend_circle);
        layoutFriendCircle.setOnClickListener(this);
        tvTopicNum = (TextView) findViewById(R.id.tv_topic_num);
        tvTopicArticle = (TextView) findViewById(R.id.tv_topic_article);
        ivTopicImage = (CornerImageView) findViewById(R.id.iv_topic_image);
        tvVideoNum = (TextView) findViewById(R.id.tv_hot_video_num);
        tvVideoArticle = (TextView) findViewById(R.id.tv_hot_video_article);
        ivVideoIcon = (CornerImageView) findViewById(R.id.iv_hot_video_image);
        layoutHotVideo = findViewById(R.id.layout_friend_video);
        layoutHotVideo.setOnClickListener(this);
        mCircleVideoView = findViewById(R.id.view_video_circle);
        /** 抒情写意整块布局 */
        mLinMotto = findViewById(R.id.lin_userdetail_motto);

        layoutDistance = findViewById(R.id.layout_distance_appeartime);
        tvDistance = (TextView) findViewById(R.id.tv_friend_distance);

        // May be null or stale at this point; onSuccess overwrites it with the server copy before
        // setData reads it.
        friend = (Friend) getIntent().getSerializableExtra("user");
        isFromChat = getIntent().getBooleanExtra("isFromChat", false);
        self = UserDBManager.getManager().getCurrentUser();
        requester = HttpAPIRequester.getInstance();
        mThemeBg.setOnClickListener(this);
        friendId = getIntent().getStringExtra("friendId");
        // apiParams is shared by every request on this page, so it is cleared before the profile
        // request is built.
        apiParams.clear();
        // finish() does not return from this method, which is why the request is built only in the
        // else branch.
        if (friendId == null) {
            finish();
        } else {
            // Own profile: the operate bar with the chat and gift buttons is hidden and the level
            // rows appear; no thisUserId is sent in this case.
            if (friendId.equals(GaldezaApplication.getInstance().getCurrentUser().getId())) {
                isSelf = true;
                findViewById(R.id.layout_profile_operate).setVisibility(View.GONE);
                mLinLv.setVisibility(View.VISIBLE);
                mLinCharLv.setVisibility(View.VISIBLE);
                mLinCharLv.setOnClickListener(this);
            } else if (FriendDBManager.getManager().queryFriendByUserId(friendId) != null) {
                isFriend();
                isFriend = true;
                apiParams.put("thisUserId", UserDBManager.getManager().getCurrentUser().getId());
            } else {
                showAddButton();
                apiParams.put("thisUserId", UserDBManager.getManager().getCurrentUser().getId());
            }
            apiParams.put("userId", friendId);
            // The String type makes the reply arrive as raw JSON text, which onSuccess parses
            // itself; the parameters are read back through getRequestParams.
            requester.execute(new TypeReference<String>() {
            }.getType(), null, URLConstant.USER_ALL_INFO, this);

        }
    }

    /**
     * Downloads the voice motto through the shared OSS loader; the callback only stores the file,
     * so a tap on the voice row plays nothing until the download has finished, and a failed
     * download leaves voiceFile unchanged.
     */
    private void loadVoiceFile(String voicekey) {
        AsyncAliyunOSSObjectLoader.getAsyncOSSObjectLoader(GaldezaApplication.getInstance()).loadDrawable(voicekey,
                new AsyncAliyunOSSObjectLoader.FileLoadedCallback() {
                    @Override
                    public void fileLoaded(File file, String key) {
                        voiceFile = file;
                    }

                    @Override
                    public void fileLoadFail(String currentKey) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserDetailActivityStack.getInstance().removeActivity(wrActivity);
    }

    /**
     * Each cell loads the URL built from getThumbIcon, with a placeholder image. The adapter is
     * given a maximum count of 8, while onItemClick builds its URL array from the whole list using
     * the full-size getIcon values.
     */
    private void setPhotoAdapter() {
        photoAdapter = new CommonAdapter<UserImage>(this, userImageList, R.layout.item_profile_photo) {

            @Override
            public void convert(CommonViewHolder helper, UserImage item) {
                helper.loadImage(R.id.iv_photo, Constant.BuildIconUrl.getIconUrl(item.getThumbIcon()),
                        R.drawable.icon_img_null);
            }
        };
        photoAdapter.setMaxCount(8);
        gvPhoto.setAdapter(photoAdapter);
        gvPhoto.setOnItemClickListener(this);
    }

    /**
     * The remark text is set in both branches, so a remark cleared on the server or through the
     * dialog empties the view as well as hiding its row.
     */
    public void setRemark() {
        if (StringUtils.isNotEmpty(friend.getRemark())) {
            findViewById(R.id.layout_friend_remark).setVisibility(View.VISIBLE);
            tvRemark.setText(friend.getRemark());
        } else {
            findViewById(R.id.layout_friend_remark).setVisibility(View.GONE);
            tvRemark.setText(friend.getRemark());
        }
    }

    /**
     * Copies friend into the views after onSuccess has parsed it, and applies the visitor list and
     * photo visibility that onSuccess collected. Some empty fields, such as account, phone and
     * sex, leave their views untouched instead of hiding them.
     */
    public void setData() {
        if (StringUtils.isNotEmpty(friend.getAccount())) {
            tvAccount.setText(friend.getAccount());
        }
        // 语音抒情
        if (StringUtils.isNotEmpty(friend.getVoiceMotto())) {
            voiceLinLayout.setVisibility(View.VISIBLE);
            // The voice motto is a JSON text; "length" drives the shown duration and bubble width,
            // and "filePath" is the storage key passed to loadVoiceFile.
            JSONObject json = JSON.parseObject(friend.getVoiceMotto());
            String length;
            if (json.containsKey("length")) {
                length = json.getString("length");
                // The length is parsed as a float and truncated, so "7.8" shows 7″.
                voiceMottoLength.setText((int) Float.parseFloat(length) + "″");
                int voiceLength = (int) Float.parseFloat(length);
                int spaceLength;
                // Padding grows by one space per second up to 15: a 7-second clip gets 7 spaces
                // and a 23-second clip is clamped to 15, which keeps long clips from stretching
                // the row.
                if (voiceLength > 15) {
                    spaceLength = 15;
                } else {
                    spaceLength = voiceLength;
                }
                String spaceStr = "";
                for (int i = 1; i <= spaceLength; i++) {
                    spaceStr += " ";
                }
                tvVoiceSpace.setText(spaceStr);
            }
            if (json.containsKey("filePath")) {
                String voicekey = json.getString("filePath");
                loadVoiceFile(voicekey);
            }
        } else {
            voiceLinLayout.setVisibility(View.GONE);
        }

        tvTitle.setText(friend.getNickName());
        setRemark();
        if (StringUtils.isNotEmpty(friend.getBirthday())) {
            // Only the first dash-separated part, the birth year, is used, and the age is the
            // current year minus it, ignoring month and day; a result of zero or less leaves the
            // age text untouched.
            String[] birth = friend.getBirthday().split("-");
            if (birth != null && birth[0] != null) {
                Calendar c = Calendar.getInstance();
                int i = c.get(Calendar.YEAR);
                int age = i - Integer.valueOf(birth[0]);
                if (age > 0) {
                    ivSex.setText(age + "");
                }
            }
        }
        if (StringUtils.isNotEmpty((friend.getDistance()))) {
            // Padding the separators turns "a|b" into "a | b" for display.
            tvDistance.setText(friend.getDistance().replace("|", " | "));
            layoutDistance.setVisibility(View.VISIBLE);
        } else {
            layoutDistance.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(friend.getMotto())) {
            mLinMotto.setVisibility(View.VISIBLE);
            tvMotto.setText(friend.getMotto());
        } else {
            mLinMotto.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(friend.getCharmLv())) {
            tvCharm.setText(friend.getCharmLv() + "级");
            tvLv.setText(friend.getCharmLv());
            // The charm level must be an integer string here; Integer.valueOf throws a
            // NumberFormatException on anything else.
            int thecharmLv = Integer.valueOf(friend.getCharmLv());
            Drawable myImage = null;
            // Levels map to badge bands 0, 1–6, 7–12, 13–18, 19–24, 25–29 and 30 and above; for
            // example level 14 picks the 13–18 badge.
            if (thecharmLv == 0) {
                myImage = getResources().getDrawable(R.drawable.nearbyuser_whitecharm0);
            } else if (thecharmLv > 0 && thecharmLv <= 6) {
                myImage = getResources().getDrawable(R.drawable.nearbyuser_whitecharm1_6);
            } else if (thecharmLv > 6 && thecharmLv <= 12) {
                myImage = getResources().getDrawable(R.drawable.nearbyuser_whitecharm7_12);
            } else if (thecharmLv > 12 && thecharmLv <= 18) {
                myImage = getResources().getDrawable(R.drawable.nearbyuser_whitecharm13_18);
            } else if (thecharmLv > 18 && thecharmLv <= 24) {
                myImage = getResources().getDrawable(R.drawable.nearbyuser_whitecharm19_24);
            } else if (thecharmLv > 24 && thecharmLv <= 29) {
                myImage = getResources().getDrawable(R.drawable.nearbyuser_whitecharm25_29);
            } else if (thecharmLv > 29) {
                myImage = getResources().getDrawable(R.drawable.nearbyuser_whitecharm30);
            }
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
            // its minimum size first.
            myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
            tvLv.setCompoundDrawables(myImage, null, null, null);

        }
        if (StringUtils.isNotEmpty(friend.getCharmLvName())) {
            tvCharmName.setText("" + friend.getCharmLvName());
        }

        if (StringUtils.isNotEmpty(friend.getConstellation())) {
            line.setVisibility(View.VISIBLE);
            tvConstellation.setVisibility(View.VISIBLE);
            tvConstellation.setText(friend.getConstellation());

        } else {
            line.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the constellation slot's space in the layout while
            // the split line is removed.
            tvConstellation.setVisibility(View.INVISIBLE);
        }
        // The whole hobby, job, yearly and area block disappears only when all four are empty;
        // otherwise each row is shown or hidden on its own.
        if (StringUtils.isEmpty(friend.getHobby()) && StringUtils.isEmpty(friend.getJob())
                && StringUtils.isEmpty(friend.getYearly()) && StringUtils.isEmpty(friend.getCityId())) {
            findViewById(R.id.layout_profile_hjya).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_profile_hjya).setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(friend.getHobby())) {
                findViewById(R.id.layout_profile_hobby).setVisibility(View.VISIBLE);
                // Hobbies are stored comma-separated and shown with slashes, so "a,b" becomes
                // "a/b".
                tvHobby.setText(friend.getHobby().replace(",", "/"));
            } else {
                findViewById(R.id.layout_profile_hobby).setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(friend.getJob())) {
                findViewById(R.id.layout_profile_job).setVisibility(View.VISIBLE);
                tvJob.setText(friend.getJob());
            } else {
                findViewById(R.id.layout_profile_job).setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(friend.getYearly())) {
                findViewById(R.id.layout_profile_yearly).setVisibility(View.VISIBLE);
                tvYearLy.setText(friend.getYearly());
            } else {
                findViewById(R.id.layout_profile_yearly).setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(friend.getCityId())) {
                // The city id is resolved through the local region tables, and province and city
                // names are joined with no separator. If the city is not found, the area row keeps
                // its previous visibility.
                RegionCity city = RegionCityDBManager.getManager().queryById(friend.getCityId());
                if (city != null) {
                    findViewById(R.id.layout_profile_area).setVisibility(View.VISIBLE);
                    String province = RegionProvinceDBManager.getManager()
                            .queryById(city.getProvinceId()).getProvince();
                    tvArea.setText(province + city.getCity());
                }
            } else {
                findViewById(R.id.layout_profile_area).setVisibility(View.GONE);
            }
        }
        if (StringUtils.isNotEmpty(friend.getPhone())) {
            tvPhone.setText(friend.getPhone());
        }
        if (StringUtils.isNotEmpty(friend.getSex())) {
            setSex(friend.getSex());
        }
        findViewById(R.id.layout_profile_area).setOnClickListener(this);

        // Visitors come from the last onSuccess; an absent or empty list hides the block.
        if (vistiors != null && !vistiors.isEmpty()) {
            layoutRecentVistiors.setVisibility(View.VISIBLE);
            layoutRecentVistiors.setData(vistiors);
        } else {
            layoutRecentVistiors.setVisibility(View.GONE);
        }
        if (userImageList.isEmpty()) {
            gvPhoto.setVisibility(View.GONE);
        } else {
            gvPhoto.setVisibility(View.VISIBLE);
        }
        // Scrolls back to the top after the content height has changed.
        svContent.smoothScrollTo(0, 0);
    }

    /**
     * The add button appears only when the caller passed LAST_ACTIVITY_NAME naming
     * AddCenterActivity; from any other entry point a non-contact's page shows no add button.
     */
    private void showAddButton() {
        String lastActivityName = getIntent().getStringExtra("LAST_ACTIVITY_NAME");
        if (StringUtils.isNotEmpty(lastActivityName)
                && lastActivityName.equals(AddCenterActivity.class.getName())) {
            Button btnAdd = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
            btnAdd.setBackgroundResource(R.drawable.btn_stranger_add);
            btnAdd.setText("添加");
            btnAdd.setVisibility(View.VISIBLE);
            btnAdd.setOnClickListener(this);
        }
    }

    /**
     * Contact mode: shows the chat button and the overflow icon, and prepares the delete
     * confirmation dialog whose buttons call onLeftClick and onRightClick on this activity.
     * customDialog exists only after this has run.
     */
    private void isFriend() {
        btnChat.setVisibility(View.VISIBLE);
        ivOverFlow = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
        ivOverFlow.setVisibility(View.VISIBLE);
        ivOverFlow.setImageResource(R.drawable.ic_over_flow);
        ivOverFlow.setOnClickListener(this);
        customDialog = new CustomDialog(this);
        customDialog.setOperationListener(this);
        customDialog.setTitle("删除好友");
        customDialog.setMessage("确定删除好友，从好友列表中删除?");
        customDialog.setButtonsText("取消", "确定");
    }

    /**
     * Dispatches by view id; some ids belong to views inside dialogs that were given this activity
     * as their listener, such as the remark dialog's right button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            case R.id.civ_user_icon:
                if (StringUtils.isNotEmpty(friend.getWebIcon())) {
                    PhotoViewsDialog dialogPhoto = new PhotoViewsDialog(this);
                    dialogPhoto.setHeadPhoto(friend.getWebIcon());
                    dialogPhoto.setITitle("头像");
                    dialogPhoto.show();
                }
                break;
            case R.id.img_themebg:
                // Only the owner of the page can open the theme list from the cover image.
                if (friendId.equals(UserDBManager.getManager().getCurrentUser().getId())) {
                    Intent intent = new Intent(UserDetailActivity.this, MyThemeListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_user_account:
                showQrcodeDialog();
                break;
            case R.id.voice_motto_layout:
                // Plays only once loadVoiceFile has delivered the file; the player reports back
                // through onPlayStart, onPlayStop, onCompletion and onFail.
                if (voiceFile != null) {
                    GlobalVoicePlayer.getPlayer().start(voiceFile, this);
                }
                break;
            case R.id.layout_friend_circle:
                Intent intent = new Intent(UserDetailActivity.this, OthersSpaceActivity.class);
                intent.putExtra("articleUserId", friendId);
                // userIcon is set in onSuccess only when the profile carries an icon, so it can
                // still be null here.
                intent.putExtra("userIcon", userIcon);
                startActivity(intent);
                break;
            case R.id.layout_friend_video:
                Intent intentVideo = new Intent();
                // On one's own page the video entry opens the user's own list; otherwise the other
                // user's list gets the id, icon and the title, which setData has set to the
                // nickname.
                if(StringUtils.isNotEmpty(friendId) && friendId.equals(self.keyId)){
                    intentVideo.setClass(this,MyHotVideoActivity.class);
                }else {
                    intentVideo.setClass(this,UserHotVideoActivity.class);
                    intentVideo.putExtra("userId",friendId);
                    intentVideo.putExtra("userIcon",userIcon);
                    intentVideo.putExtra("userName",tvTitle.getText().toString());
                }

                startActivity(intentVideo);
                break;
            case R.id.lin_userdetail_charmlv:
                startActivity(MyCharmLevelActivity.class);
                break;
            case R.id.chatButton:
                // A contact opens the friend chat; anyone else is first saved as a stranger so the
                // stranger chat has a local record. Both paths finish this page, so going back
                // skips it.
                if (isFriend) {
                    Intent chatIntent = new Intent(this, FriendChatActivity.class);
                    chatIntent.putExtra("othersId", friend.keyId);
                    chatIntent.putExtra("othersName", friend.getName());
                    startActivity(chatIntent);
                    finish();
                } else {
                    addStrangerUser();
                    Intent chatIntent = new Intent(this, StrangerChatActivity.class);
                    chatIntent.putExtra("starangerId", friend.keyId);
                    chatIntent.putExtra("starangerName", friend.getName());
                    chatIntent.putExtra("starangerIcon", friend.getWebIcon());
                    startActivity(chatIntent);
                    finish();
                }
                break;
            case R.id.sendGiftButton:
                if (isFriend) {
                    Intent chatIntent = new Intent(this, FriendChatActivity.class);
                    chatIntent.putExtra("othersId", friend.keyId);
                    chatIntent.putExtra("othersName", friend.getName());
                    // Same routing as the chat button, with "sendGift" set so the chat screen
                    // opens its gift flow.
                    chatIntent.putExtra("sendGift", true);
                    startActivity(chatIntent);
                    finish();
                } else {
                    addStrangerUser();
                    Intent chatIntent = new Intent(this, StrangerChatActivity.class);
                    chatIntent.putExtra("starangerId", friend.keyId);
                    chatIntent.putExtra("starangerName", friend.getName());
                    chatIntent.putExtra("starangerIcon", friend.getWebIcon());
                    chatIntent.putExtra("sendGift", true);
                    startActivity(chatIntent);
                    finish();
                }
                break;
            case R.id.tv_reportorblack:
                // Built fresh on each tap so its labels follow the current mIsblack; the left
                // button reports with an optional reason and the right button adds to or removes
                // from the blacklist, both through EditDialogCallback.
                mEditdialog = new CustomEditDialog_New(this);
                if (!mIsblack) {
                    mEditdialog.setButtonsText("举报", "拉黑");
                } else {
                    mEditdialog.setButtonsText("举报", "移除黑名单");
                }
                mEditdialog.setOperationListener(new EditDialogCallback());
                mEditdialog.setEditHint("举报原因");
                mEditdialog.setTitle("举报拉黑");
                mEditdialog.showclose();
                mEditdialog.show();
                break;
            // Right button of remarkDialog, which was given this activity as its click listener.
            case R.id.etDialogRightBtn:
                changeFriendRemark();
                break;
            case R.id.TOP_RIGHT_IMAGEVIEW:
                showChooseDialog();
                break;
            // Acts only for non-contacts after the profile has loaded; "0" opens the request
            // screen with the friend object, "1" adds at once through FRIEND_ADDTOCONTACTS_URL,
            // and any other value is ignored.
            case R.id.TOP_RIGHT_BUTTON:
                if (!isFriend && mIsFriendstate != null) {
                    if (mIsFriendstate.equals("0")) {
                        // 添加好友(需对方验证)
                        Intent intent1 = new Intent(this, AllyRequestActivity.class);
                        intent1.putExtra("user", friend);
                        startActivity(intent1);
                    } else if (mIsFriendstate.equals("1")) {
                        // 添加好友(不需要验证)
                        apiParams.clear();
                        apiParams.put("friendId", friend.keyId);
                        apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
                        // No result type is given, so onSuccess reads this reply through
                        // data.toString().
                        requester.execute(null, null, URLConstant.FRIEND_ADDTOCONTACTS_URL, this);

                    }
                }
                break;
        }
    }

    /**
     * Only request code 12 with RESULT_OK is handled. When opened from a chat, the returned extras
     * and "msg" are handed back to the caller and this page closes; otherwise the returned message
     * JSON is stored in the friend or stranger message table, matching the page mode. data must be
     * non-null on this path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:
                    if (isFromChat) {
                        Intent intent = new Intent();
                        intent.putExtras(data.getExtras());
                        intent.putExtra("msg", data.getStringExtra("msg"));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToask("赠送成功");
                        String msgStr = data.getStringExtra("msg");
                        if (StringUtils.isNotEmpty(msgStr)) {
                            if (isFriend) {
                                Message msg = JSON.parseObject(msgStr, Message.class);
                                MessageDBManager.getManager().saveMessage(msg);
                            } else {
                                StrangerMessage msg = JSON.parseObject(msgStr, StrangerMessage.class);
                                // The stranger is recorded before the message is stored, as on the
                                // chat and gift paths.
                                addStrangerUser();
                                StrangerMessageDBManager.getManager().saveMessage(msg);
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Saves at most one stranger record per page instance, copying id, icon and name from friend;
     * does nothing while friend is null.
     */
    public void addStrangerUser() {
        if (stranger == null && friend != null) {
            stranger = new Stranger();
            stranger.setKeyId(friend.getKeyId());
            stranger.setIcon(friend.getIcon());
            stranger.setName(friend.getName());
            StrangerDBManager.getManager().saveFriend(stranger);
        }
    }

    /**
     * Created once and bound to the friend object current at that moment; later calls reuse it.
     */
    private void showQrcodeDialog() {
        if (qrcodeDialog == null) {
            qrcodeDialog = new QrcodeDialog(this);
            qrcodeDialog.setFriend(friend);
        }
        qrcodeDialog.show();

    }

    private void showFriendGroupDialog() {
        if (friendGroupDialog == null) {
            friendGroupDialog = new FriendGroupDialog(this);
            friendGroupDialog.setFriendId(friendId);
        }
        friendGroupDialog.show();
    }

    /**
     * Shared by the overflow icon and the menu key and does nothing on one's own page. Choices 0,
     * 1 and 2 open the remark, group and delete dialogs; delete does nothing unless isFriend()
     * created customDialog.
     */
    private void showChooseDialog() {
        if (!isSelf) {
            if (chooseDialog == null) {
                chooseDialog = new ChooseWayDialog(this);
                chooseDialog.setWayBack(new ChooseWayDialog.ChooseBack() {

                    @Override
                    public void wayback(int position) {
                        switch (position) {
                            case 0:
                                showRemarkDialog();
                                break;
                            case 1:
                                showFriendGroupDialog();
                                break;
                            case 2:
                                if (customDialog != null) {
                                    customDialog.show();
                                }
                                break;

                            default:
                                break;
                        }

                    }
                });
                chooseDialog.setData("设置备注", "设置分组", "删除");
            }
            chooseDialog.show();
        }
    }

    /**
     * The edit box is filled with friend's name only when the dialog is first created.
     */
    private void showRemarkDialog() {
        if (remarkDialog == null) {
            remarkDialog = new CustomEditDialog(this, this);
            remarkDialog.setTitle("备注");
            remarkDialog.setEditText(friend.getName());
        }
        remarkDialog.show();
    }

    /**
     * Sends the current dialog text as the new remark; the reply is handled in onSuccess, which
     * applies the same text locally.
     */
    private void changeFriendRemark() {
        apiParams.clear();
        apiParams.clear();
        apiParams.put("userId", self.getKeyId());
        apiParams.put("remark", remarkDialog.getEditText());
        apiParams.put("friendId", friend.getKeyId());
        requester.execute(new TypeReference<JSONObject>() {
        }.getType(), null, URLConstant.FRIEND_MODIFY_REMARK_URL, this);
    }

    /**
     * Delete confirmed: the dialog is dismissed before the request, and onRequest shows a progress
     * dialog for this URL.
     */
    @Override
    public void onRightClick() {
        apiParams.clear();
        apiParams.put("userId", self.keyId);
        apiParams.put("account", self.account);
        apiParams.put("friendId", friend.keyId);
        customDialog.dismiss();
        requester.execute(new TypeReference<JSONObject>() {
        }.getType(), null, URLConstant.FRIEND_DELETENEW_URL, this);
    }

    @Override
    public void onLeftClick() {
        customDialog.dismiss();
    }

    /**
     * Routes replies by URL. The profile reply is parsed and shown; blacklist, report, remark, add
     * and delete replies update local state and broadcast a contact change where contacts are
     * affected. Codes other than "200" have no effect, except "500" for the profile, which closes
     * the page.
     */
    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
        hideProgressDialog();
        if (URLConstant.USER_ALL_INFO.equals(url)) {
            if ("200".equals(code)) {
                // These listeners are attached only now, when friend holds server data.
                btnSendGift.setOnClickListener(this);
                btnChat.setOnClickListener(this);
                findViewById(R.id.layout_user_account).setOnClickListener(this);
                findViewById(R.id.tv_reportorblack).setOnClickListener(this);
                JSONObject json = JSON.parseObject((String) data);
                if (json.containsKey("isFriend")) {
                    mIsFriendstate = json.getString("isFriend");
                }
                String dataString = json.getJSONObject("userNewInfo").toJSONString();
                friend = JSON.parseObject(dataString, Friend.class);
                // The parsed object's key is set to friendId so later saves, deletes and intents
                // use the id this page was opened with.
                friend.setKeyId(friendId);

                /**
                 * 缓存背景图片到本地
                 */
                if (friend.getBackGroudPic() != null) {
                    // The background picture key is cached per user in the UBG table.
                    UBGDBManager.getManager().save(new UBGBean(friendId, friend.getBackGroudPic()));
                    options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.profile_cover_background)
                            .showImageOnFail(R.drawable.profile_cover_background)
                            .cacheInMemory(true).cacheOnDisc(true)
                            .showImageOnLoading(R.drawable.profile_cover_background)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .considerExifParams(false).build();
                    if (url == null || url.endsWith("null") || url.equals("")) {
                        return;
                    }
                    ImageLoader.getInstance()
                            .displayImage(
                                    Constant.BuildIconUrl.getIconUrl(friend.getBackGroudPic()),
                                    mThemeBg, options, null);
                }


                if (friend.icon != null) {
                    userIcon = friend.icon;
                }
                // The server copy replaces friend, so the remark kept in the local friend table is
                // copied back onto it.
                Friend tmpFriend = FriendDBManager.getManager().queryFriendByUserId(friendId);
                if (tmpFriend != null) {
                    friend.setRemark(tmpFriend.getRemark());
                }

                // userNewInfo is parsed again as a plain object to read fields that are not on
                // Friend.
                JSONObject jsons = JSON.parseObject(dataString);
                /** 是否是黑名单 */
                if (jsons.containsKey("isthisBacker")) {
                    mIsblack = jsons.getBooleanValue("isthisBacker");
                }
                if (jsons.containsKey("difftime")) {
                    friend.setDifftime(jsons.getString("difftime"));
                }
                /** 距离 */
                if (jsons.containsKey("distance")) {
                    friend.setDistance(jsons.getString("distance"));
                }
                /** 如果是好友，更新好友数据 */
                if (isFriend) {
                    // The old record is read before the update so its name can be compared: a
                    // contact-changed broadcast goes out only when that record has no remark and
                    // its name differs from the new one.
                    Friend f = FriendDBManager.getManager().queryFriendByUserId(friendId);
                    FriendDBManager.getManager().update(friend);
                    if (StringUtils.isEmpty(f.remark) && !f.name.equals(friend.name)) {
                        BroadcastUtil.sendContactChanged(this);
                    }
                }

                if (json.containsKey("userImageList")) {
                    dataString = json.getJSONArray("userImageList").toJSONString();
                    // Refilled in place rather than reassigned, for the adapter's sake; only the
                    // owner's photos are saved to the local image table.
                    userImageList.clear();
                    userImageList.addAll((List<UserImage>) JSON.parseObject(dataString,
                            new TypeReference<List<UserImage>>() {
                            }.getType()));
                    photoAdapter.notifyDataSetChanged();
                    if (isSelf) {
                        UserImageDBManager.getManager().save(userImageList);
                    }
                }
                if (json.containsKey("giftList")) {
                    dataString = json.getJSONArray("giftList").toJSONString();
                    List<NewGiftTempBean> recGiftList = (List<NewGiftTempBean>) JSON.parseObject(
                            dataString, new TypeReference<List<NewGiftTempBean>>() {
                            }.getType());
                    if (!recGiftList.isEmpty()) {
                        // The shown total is the sum of each entry's num, so entries with 3 and 2
                        // give "(5)". The second layoutRecGift.setData argument is true on one's
                        // own page. When "giftList" is absent, the gift block keeps its layout
                        // visibility.
                        int count = 0;
                        for (NewGiftTempBean bean : recGiftList) {
                            count += bean.getNum();
                        }
                        tvGiftCount.setText(String.format("收到的礼物（%d）", count));
                        findViewById(R.id.layout_user_gift).setVisibility(View.VISIBLE);
                        layoutRecGift.setData(recGiftList, friend.getKeyId().equals(self.getKeyId()));
                    } else {
                        findViewById(R.id.layout_user_gift).setVisibility(View.GONE);
                    }
                }

                if (json.containsKey("browseUserList")) {
                    dataString = json.getJSONArray("browseUserList").toJSONString();
                    vistiors = (List<JSONObject>) JSON.parseObject(dataString,
                            new TypeReference<List<JSONObject>>() {
                            }.getType());
                }
                if (json.containsKey("circleData")) {
                    // Any exception while reading the circle data hides the block instead of
                    // breaking the rest of the page.
                    try {
                        JSONObject circleObject = json.getJSONObject("circleData");
                        int topicNum = circleObject.getIntValue("topicNum");
                        // The block shows only with at least one topic and a newest topic. Its
                        // thumbnail comes from "images" when that is non-empty, otherwise from the
                        // video's "img" with the video overlay; with neither, the thumbnail goes
                        // invisible but keeps its space.
                        if (topicNum > 0) {
                            tvTopicNum.setText(String.valueOf(topicNum));
                            JSONObject newestTopic = JSON.parseObject(circleObject
                                    .getString("newestTopic"));
                            if (newestTopic != null) {
                                if (newestTopic.containsKey("images")) {
                                    String image = newestTopic.getString("images");
                                    if (StringUtils.isNotEmpty(image)) {
                                        ivTopicImage.setVisibility(View.VISIBLE);
                                        ivTopicImage.loadLocale(image);

                                    } else {
                                        if (newestTopic.containsKey("video")) {
                                            if (StringUtils.isNotEmpty(newestTopic.get("video"))) {
                                                JSONObject object = newestTopic
                                                        .getJSONObject("video");
                                                if (object.containsKey("img")) {
                                                    ivTopicImage.setVisibility(View.VISIBLE);
                                                    mCircleVideoView.setVisibility(View.VISIBLE);
                                                    ivTopicImage.loadLocale(object
                                                            .getString("img"));
                                                }
                                            }
                                        } else {
                                            mCircleVideoView.setVisibility(View.GONE);
                                            ivTopicImage.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                                // The topic text is trimmed before display; an exception here, as
                                // with a missing "article", falls to the catch below and hides the
                                // block.
                                String article = newestTopic.getString("article");
                                tvTopicArticle.setText(article.trim());
                                layoutFriendCircle.setVisibility(View.VISIBLE);
                            } else {
                                layoutFriendCircle.setVisibility(View.GONE);
                            }
                        } else {
                            layoutFriendCircle.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        layoutFriendCircle.setVisibility(View.GONE);
                    }
                } else {
                    layoutFriendCircle.setVisibility(View.GONE);
                }
                if (json.containsKey("videoData")) {
                    try {
                        JSONObject videoObject = json.getJSONObject("videoData");
                        String icon = videoObject.getString("img");
                        String article = videoObject.getString("article");
                        int num = videoObject.getIntValue("num");
                        // The icon is loaded even when num is zero; the block is shown only for a
                        // non-zero count.
                        ivVideoIcon.load(
                                Constant.BuildIconUrl.getIconUrl(icon),
                                R.drawable.circle_default_bg);
                        if (num != 0) {
                            layoutHotVideo.setVisibility(View.VISIBLE);
                            tvVideoNum.setText(num + "");
                            tvVideoArticle.setText(article);
                        } else {
                            layoutHotVideo.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        layoutHotVideo.setVisibility(View.GONE);
                    }
                } else {
                    layoutHotVideo.setVisibility(View.GONE);
                }
                // Runs last so setData sees friend, the visitor list and the photo list from this
                // reply.
                setData();
            } else if ("500".equals(code)) {
                // A "500" reply closes the page after the message.
                showToask("数据有误");
                finish();
            }
        } else if (url.equals(URLConstant.FRIEND_ADDBLACKLIST)) {
            // On success a flag in the application's boolean cache marks the blacklist as changed,
            // and a contact-changed broadcast goes out.
            if ("200".equals(code)) {
                showToask("拉黑成功");
                mIsblack = true;
                GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.FRIENDBLACKLIST_CHANGE, true);
                BroadcastUtil.sendContactChanged(this);
            }
        } else if (url.equals(URLConstant.FRIEND_ADDREPORTLIST)) {
            // A successful report only shows a message; no local state changes.
            if ("200".equals(code)) {
                showToask("举报成功");
            }
        } else if (url.equals(URLConstant.FRIEND_REMOVEBLACKLIST)) {
            if ("200".equals(code)) {
                // Removal mirrors adding: the flag returns to false, and the same cache flag and
                // broadcast mark the change.
                showToask("移除黑名单成功");
                mIsblack = false;
                GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.FRIENDBLACKLIST_CHANGE, true);
                BroadcastUtil.sendContactChanged(this);
            }
        } else if (URLConstant.FRIEND_MODIFY_REMARK_URL.equals(url)) {
            if ("200".equals(code)) {
                // The dialog closes only once the server has accepted the change; its text is then
                // stored on friend, written to the friend table and shown.
                if (remarkDialog.isShowing()) {
                    remarkDialog.cancel();
                }
                showToask("修改备注成功");
                friend.setRemark(remarkDialog.getEditText());
                FriendDBManager.getManager().update(friend);
                setRemark();
                BroadcastUtil.sendContactChanged(this);
            }

        } else if (URLConstant.FRIEND_ADDTOCONTACTS_URL.equals(url)) {
            // A failed add returns before anything is saved locally.
            if (!"200".equals(code)) {
                return;
            }
            String dataStr = data.toString();
            // createTime from the reply, when present, dates the local notice message; otherwise
            // the device clock in milliseconds is used.
            String creatTime = null;
            if (dataStr != null) {
                JSONObject ob;
                try {
                    ob = JSON.parseObject(dataStr);
                    if (ob.containsKey("createTime")) {
                        creatTime = ob.getString("createTime");
                    }
                } catch (Exception e) {
                }

            }
            // The user is saved as a local friend together with a system notice saying chatting
            // can start, then the page closes.
            FriendDBManager.getManager().saveFriend(friend);
            Message msg = new Message();
            msg.setStatus("0");
            msg.setKeyId(StringUtils.getUUID());
            msg.setUserId(friend.getKeyId());
            msg.setMsgType("0");
            msg.setType("0");
            if (creatTime != null) {
                msg.setCreateTime(creatTime);
            } else {
                msg.setCreateTime(String.valueOf(System.currentTimeMillis()));
            }

            msg.setContent("你已添加" + friend.getName() + "为好友，现在可以开始聊天了");
            MessageDBManager.getManager().saveMessage(msg);
            showToask("处理成功!");
            BroadcastUtil.sendContactChanged(this);
            finish();
        } else if (URLConstant.FRIEND_DELETENEW_URL.equals(url)) {
            if ("200".equals(code)) {
                showToask("已经删除该好友");
                // Removes the friend, their messages and their articles from the local tables
                // before the page closes.
                FriendDBManager.getManager().deleteFriend(friend.keyId);
                MessageDBManager.getManager().deleteBySenderId(friend.keyId);
                ArticleDBManager.getManager().deleteByUserId(friend.keyId);
                BroadcastUtil.sendContactChanged(this);
                finish();
            }
        }

    }

    /**
     * "0" selects the female badge; any other value selects the male badge.
     */
    private void setSex(String sex) {
        if (sex.equals("0")) {
            ivSex.setBackgroundResource(R.drawable.female_bg);
            Drawable myImage = getResources().getDrawable(R.drawable.icon_fmen);
            myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
            ivSex.setCompoundDrawables(myImage, null, null, null);
        } else {
            ivSex.setBackgroundResource(R.drawable.male_bg);
            Drawable myImage = getResources().getDrawable(R.drawable.icon_man);
            myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
            ivSex.setCompoundDrawables(myImage, null, null, null);
        }
    }

    /**
     * Only the remark request gets its own failure text; every other failed request shows a
     * generic retry message.
     */
    @Override
    public void onFailed(Exception e, String url) {
        hideProgressDialog();
        if (URLConstant.FRIEND_MODIFY_REMARK_URL.equals(url)) {
            showToask("修改备注失败");
        } else {
            showToask("请求失败，请重试");
        }
    }

    /**
     * Returns the one shared map, so each request must fill apiParams right before its execute
     * call, and a later request replaces an earlier one's parameters.
     */
    @Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }

    /**
     * Progress is shown here only for delete and remark; the report and blacklist paths show their
     * own progress dialog before calling execute.
     */
    @Override
    public void onRequest(String url) {
        if (URLConstant.FRIEND_DELETENEW_URL.equals(url)) {
            showProgressDialog("正在删除,请稍后......");
        } else if (URLConstant.FRIEND_MODIFY_REMARK_URL.equals(url)) {
            showProgressDialog("正在修改,请稍后......");
        }

    }

    /**
     * Stops voice playback when the page leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GlobalVoicePlayer.getPlayer().stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every photo is passed by its full-size icon URL, with the tapped position as the start
        // index.
        String[] urls = new String[userImageList.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = userImageList.get(i).getIcon();
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, 0);
    }

    /**
     * 语音抒情播放
     */
    @Override
    public void onPlayStart() {
        // The static waveform is swapped for its animation while the voice motto plays; onPlayStop
        // and onCompletion swap them back.
        findViewById(R.id.voicemotto_waveformImage).setVisibility(View.GONE);
        findViewById(R.id.voicemotto_waveformAnim).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayStop() {
        findViewById(R.id.voicemotto_waveformImage).setVisibility(View.VISIBLE);
        findViewById(R.id.voicemotto_waveformAnim).setVisibility(View.GONE);
    }

    /**
     * Restores the static waveform in the same way as onPlayStop.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        findViewById(R.id.voicemotto_waveformImage).setVisibility(View.VISIBLE);
        findViewById(R.id.voicemotto_waveformAnim).setVisibility(View.GONE);
        /**
         * 播放结束提示音
         */
        GlobalMediaPlayer.getPlayer().start(R.raw.play_completed);

    }

    /**
     * Every playback failure shows the same message about the recording permission.
     */
    @Override
    public void onFail(Exception e) {
        showToask("播放失败，请确定您已开启录音权限!");
    }

    /**
     * Handles the two buttons of the report/blacklist dialog; both dismiss the dialog, clear the
     * shared parameters and show progress before sending.
     */
    class EditDialogCallback implements CustomDialog.OnOperationListener {

        @Override
        public void onRightClick() {
            mEditdialog.dismiss();
            apiParams.clear();
            apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
            apiParams.put("blackId", friendId);
            showProgressDialog("提交数据中，请稍等...");
            // mIsblack decides between removing and adding; onSuccess flips it when the server
            // confirms.
            if (mIsblack) {
                requester.execute(apiParams, URLConstant.FRIEND_REMOVEBLACKLIST, UserDetailActivity.this);
            } else {
                requester.execute(apiParams, URLConstant.FRIEND_ADDBLACKLIST, UserDetailActivity.this);
            }
        }

        @Override
        public void onLeftClick() {
            String contontStr = mEditdialog.getEditText().toString();
            mEditdialog.dismiss();
            apiParams.clear();
            apiParams.put("reportUserId", UserDBManager.getManager().getCurrentUser().getId());
            apiParams.put("reportedUserId", friendId);
            // An empty reason is left out of the request rather than sent as empty text.
            if (contontStr.length() > 0) {
                apiParams.put("content", contontStr);
            }
            showProgressDialog("提交数据中，请稍等...");
            requester.execute(apiParams, URLConstant.FRIEND_ADDREPORTLIST, UserDetailActivity.this);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the same choice dialog as the overflow icon; returning false leaves
        // the event marked as unhandled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showChooseDialog();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
