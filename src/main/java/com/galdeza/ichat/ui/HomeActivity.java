/*
 * The signed-in home screen: it hosts five tabs over fragments the layout already holds, shows the
 * state of the push connection in a status panel, and starts background work (a location service
 * every five minutes, an ad service once after 20 seconds). A successful client-auth reply, a
 * "com.galdeza.ichat.change" broadcast, an arrival from LoginActivity or a connection already
 * authenticated one second after onCreate each lead into the sign-in follow-up work, and the daily
 * login reward is fetched at most once per instance. HTTP replies return through onSuccess and are
 * told apart by URL. Every request clears and refills the one shared parameter map before it is
 * sent. Logout closes the session, cancels the alarms and services and returns to the welcome
 * screen.
 */
package com.galdeza.ichat.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.CIMInterfaceAPI;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.EveryDayLoginBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RewardGiftBean;
import com.galdeza.ichat.bean.SignTaskBean;
import com.galdeza.ichat.bean.UBGBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.NullPwdEvent;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.broadcasts.IBroadcastReceiverCallBackImple;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.component.ActionSheet;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.SignTaskDBManager;
import com.galdeza.ichat.db.SysConfigDBManager;
import com.galdeza.ichat.db.UBGDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.AfterLoginRequest;
import com.galdeza.ichat.network.ContactsRequester;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.network.NewGiftRequest;
import com.galdeza.ichat.network.TempMessageHandler;
import com.galdeza.ichat.network.UpgradeManger;
import com.galdeza.ichat.service.AdService;
import com.galdeza.ichat.service.CycleLocateService;
import com.galdeza.ichat.service.LoginRewardDialog;
import com.galdeza.ichat.ui.base.ChatBaseFragmentActivity;
import com.galdeza.ichat.ui.chat.ConversationFragment;
import com.galdeza.ichat.ui.contact.ContactFragment;
import com.galdeza.ichat.ui.more.MoreCenterFragment;
import com.galdeza.ichat.ui.trendcenter.NearbyFragment;
import com.galdeza.ichat.ui.trendcenter.NearbyUserFragment;
import com.galdeza.ichat.ui.trendcenter.TrendCenterFragment;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks from the action sheet, answers from the contact-matching dialog, HTTP replies,
 * and the connection callbacks inherited from the chat base activity.
 */
public class HomeActivity extends ChatBaseFragmentActivity implements View.OnClickListener, CustomDialog.OnOperationListener ,HttpAPIResponser {

    /**
     * Id given to the action sheet's exit button in initTab; onClick compares the clicked view's
     * id against it.
     */
    private static final int ACTION_SHEET_EXIT_BUTTON = 1;

    /**
     * Current user, read before super.onCreate; logout, the reward requests and the message-id
     * check in init all read its key id.
     */
    private User self;

    private HttpAPIRequester mApiRequester;
    /**
     * Shared by getLoginReward, getReward and onRightClick, which each clear and refill it;
     * getRequestParams also adds the user id to this same map.
     */
    private HashMap<String, Object> mApiParams = new HashMap<String, Object>();
    /**
     * 连接状态面板
     */
    private View connectionPanel;
    /**
     * 服务断开时显示的提示图片
     */
    private View  conversation_neterror_icon;

    private View viewHomeSplash;
    /**
     * 客户端正在加载时显示的动画
     */
    private View  conversation_loading_icon;
    /**
     * 客户端连接状态
     */
    private TextView conversation_loading_text;

    /**
     * Static handle on the most recently created instance, set in onCreate.
     */
    public static Activity HomeAct;
    private TabHost mHost;
    private ActionSheet actionDialog;
    public View conversationTab;
    public View contactsTab;
    public View nearbyTab;
    public View lebaTab;
    public View settingTab;

    private LoginRewardDialog dialog;


    /**
     * Fragment of the selected tab; the tab listener clears its user-visible hint before it
     * switches to another tab.
     */
    private Fragment lastFragment;

    private ContactFragment contactFragment;
    // 消息
    private ConversationFragment conversationFragment;
    // 乐吧
    private  TrendCenterFragment trendFragment;
    // 更多
    private MoreCenterFragment moreFragment;

    // nearby
    private NearbyFragment nearbyFragment;
    // 更多
    private MoreCenterFragment fragMoreCenter;

    private SharedPreferences sp;
    private String lastUpdateTime;//上次更新时间

    private CustomDialog customDialog;
    private List<EveryDayLoginBean> dayLoginBeans;
    private List<RewardGiftBean> giftList;

    /**
     * Formats and parses the "updateTime" preference; curTime holds construction time until
     * onResume recomputes it.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date curDate = new Date(System.currentTimeMillis());      //获取当前时间
    String curTime = sdf.format(curDate);

    private PendingIntent locatePendingIntent;
    private String keyID;
    private SharedPreferences sp2;

    /**
     * Guard that keeps getLoginReward to one call per instance, whether the one-second check in
     * onCreate or doConn reaches it first.
     */
    private boolean mIsshow=false;
    /**
     * 标记第一次登陆的次数.如果大于.就不请求添加通讯录
     */
    private int mTimes=0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Loaded before super.onCreate so the user is already set when the base class starts.
        self = UserDBManager.getManager().getCurrentUser();
        super.onCreate(savedInstanceState);
        // Needed for onEvent(NullPwdEvent); onDestroy unregisters, and a missing unregister would
        // leak this activity through the bus.
        EventBus.getDefault().register(this);
        mTimes=0;
        HomeAct = this;
        setContentView(R.layout.activity_home);

        // Must come before the delayed check below, because init looks up viewHomeSplash.
        init();
        dialog =new LoginRewardDialog(this);

        // One second later, if the connection is already up and authenticated, the reward is
        // fetched here. This covers an auth reply that arrived before this screen listened and so
        // never reached onReplyReceived.
        viewHomeSplash.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(CIMConnectorManager.getManager(HomeActivity.this).isConnected()&&CIMConnectorManager.isUserAuth()){
                    if(!mIsshow){
                        getLoginReward();
                        mIsshow=true;
                    }
                }
            }
        },1000);
    }

    private void init() {
        viewHomeSplash = findViewById(R.id.home_splansh);
        mApiRequester = HttpAPIRequester.getInstance();
        nearbyTab = LayoutInflater.from(this).inflate(R.layout.layout_home_tab_nearby, null);
        conversationTab = LayoutInflater.from(this).inflate(R.layout.layout_home_tab_item, null);
        contactsTab = LayoutInflater.from(this).inflate(R.layout.layout_home_tab_contact, null);
        lebaTab = LayoutInflater.from(this).inflate(R.layout.layout_home_tab_item, null);
        settingTab = LayoutInflater.from(this).inflate(R.layout.layout_home_tab_item, null);
        mHost = (TabHost) findViewById(android.R.id.tabhost);
        mHost.setup();

        // The PendingIntent is kept in a field so doLogout can cancel the same alarm. The first
        // run is 1000 ms from now, then every 300 * 1000 ms (five minutes), and the
        // elapsed-realtime wakeup alarm also fires while the device sleeps.
        Intent locateReceiverIntent = new Intent(this, CycleLocateService.class); //创建Intent。
        locatePendingIntent = PendingIntent.getService(this, 0, locateReceiverIntent, 0);//创建PendingIntent
        AlarmManager alarmManager1 = (AlarmManager) getSystemService(ALARM_SERVICE); //获取AlarmManager系统服务
        // 定时启动定位服务，每5分钟一次
        alarmManager1.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000, 300 * 1000,
                locatePendingIntent);

        startAdAlarm();

        registerAppBroadcastReceiver();

        // The first-login flag comes from the application's cache map; a missing key counts as
        // false.
        boolean isFirst = false;
        sp = getSharedPreferences("UpdateTime",MODE_PRIVATE);
        if (GaldezaApplication.cacheBooleanMap.containsKey(GaldezaApplication.CacheMapKeys.USER_FIRST_LOGIN)) {
            isFirst = GaldezaApplication.cacheBooleanMap.get(GaldezaApplication.CacheMapKeys.USER_FIRST_LOGIN);
        }

        // The dialog offers to match the phone's contacts; the answer comes back through
        // onLeftClick or onRightClick.
        if (isFirst) {
            customDialog =new CustomDialog(this);
            customDialog.setOperationListener(this);
            customDialog.setTitle("提示");
            customDialog.setMessage("是否自动匹配手机通讯录?");
            customDialog.setButtonsText("取消","确定");
            customDialog.show();
        }
        // Collects fragments the layout has already attached, matching them by type; if two share
        // a type, the later one in the list wins. Any type not found stays null, and the tab
        // listener calls onShow on the contacts and more fragments without a null check.
        Fragment fragment = null;
        for (int i = 0; i < getSupportFragmentManager()
                .getFragments().size(); i++) {
            fragment = getSupportFragmentManager().getFragments().get(i);
            if (fragment instanceof ContactFragment) {
                contactFragment = (ContactFragment) fragment;
            } else if (fragment instanceof ConversationFragment) {
                conversationFragment = (ConversationFragment) fragment;
            } else if (fragment instanceof TrendCenterFragment) {
                trendFragment = (TrendCenterFragment) fragment;
            } else if (fragment instanceof NearbyFragment) {
                nearbyFragment = (NearbyFragment) fragment;
            } else if (fragment instanceof MoreCenterFragment) {
                moreFragment = (MoreCenterFragment) fragment;
            }
        }
        // The tab ids tested here must match the ids given to newTabSpec in initTab, or the tab
        // change leaves lastFragment unset.
        mHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (lastFragment != null) {
                    lastFragment.setUserVisibleHint(false);
                }
                // Only the contacts and more tabs get an onShow call; the others just become
                // lastFragment.
                if (tabId.equals("contacts")) {
                    lastFragment = contactFragment;
                    contactFragment.onShow();
                } else if (tabId.equals("conversation")) {
                    lastFragment = conversationFragment;

                } else if (tabId.equals("tren")) {
                    lastFragment = trendFragment;
                } else if (tabId.equals("more")) {
                    lastFragment = moreFragment;
                    moreFragment.onShow();
                }else if (tabId.equals("nearby")) {
                    lastFragment = nearbyFragment;
                }
            }
        });
        initTab();
        try {
            // Runs the sender-id update once per account: the stored int, -1 by default, is
            // compared with the parsed key id. Example: stored -1 and key id "1024", so the update
            // runs and 1024 is stored, and the next start skips it. A non-numeric id throws, and
            // the catch below drops the step silently.
            if(PreferenceUtils.getPrefInt(this, "isGaldezaTeamMsgChange", -1) != Integer.parseInt(self.getKeyId())){
                MessageDBManager.getManager().updateGaldezaTeamMsgSenderId();
                PreferenceUtils.setPrefInt(this, "isGaldezaTeamMsgChange", Integer.parseInt(self.getKeyId()));
            }
        } catch (Exception e) {
        }
    }

    private void registerAppBroadcastReceiver() {
        // Each broadcast on this action runs doConn, the same follow-up as a successful auth
        // reply.
        BroadcastReceiverUtils.registerMessageReceiver(this,
                "com.galdeza.ichat.change", new IBroadcastReceiverCallBackImple() {
                    @Override
                    public void onRefresh(final Bundle msgBundle) {

						doConn();
                    }
                });
    }

    private void unregisterAppBroadcastReceiver() {
        BroadcastReceiverUtils.unRegisterMessageReceiver(this,
                "com.galdeza.ichat.change");
    }

    /**
     * Only the bus and the broadcast receiver are released here; the location alarm and the
     * services are stopped only in doLogout.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterAppBroadcastReceiver();
    }

    /**
     * 初始化tab
     */
    public void initTab() {
        ((ImageView) conversationTab.findViewById(R.id.tab_item_image))
                .setBackgroundResource(R.drawable.tab_icon_conversation_selector);
        ((TextView) conversationTab.findViewById(R.id.tab_item_text))
                .setText(R.string.home_tab_conversation);
        ((ImageView) contactsTab.findViewById(R.id.tab_contact_image))
                .setBackgroundResource(R.drawable.tab_icon_contact_selector);
        ((TextView) contactsTab.findViewById(R.id.tab_contact_text))
                .setText(R.string.home_tab_contacts);
        ((ImageView) lebaTab.findViewById(R.id.tab_item_image))
                .setBackgroundResource(R.drawable.tab_icon_leba_selector);
        ((TextView) lebaTab.findViewById(R.id.tab_item_text))
                .setText(R.string.home_tab_leba);
        ((ImageView) settingTab.findViewById(R.id.tab_item_image))
                .setBackgroundResource(R.drawable.tab_icon_setting_selector);
        ((TextView) settingTab.findViewById(R.id.tab_item_text))
                .setText(R.string.home_tab_setting);
        // Tabs are added in this order, so "nearby" is index 0 and is the tab shown first. The
        // setContent ids are the fragment containers that init searched.
        mHost.addTab(mHost.newTabSpec("nearby").setIndicator(nearbyTab)
                .setContent(R.id.nearbyFragment));
        mHost.addTab(mHost.newTabSpec("conversation")
                .setIndicator(conversationTab).setContent(R.id.conversationFragment));
        mHost.addTab(mHost.newTabSpec("contacts").setIndicator(contactsTab)
                .setContent(R.id.contactFragment));
        mHost.addTab(mHost.newTabSpec("tren").setIndicator(lebaTab)
                .setContent(R.id.trendCenterFragment));
        mHost.addTab(mHost.newTabSpec("more").setIndicator(settingTab)
                .setContent(R.id.settingCenterFragment));
        // The menu key toggles this sheet; it holds only the exit button and no cancel button.
        actionDialog = ActionSheet.create(this);
        actionDialog.setOnCellClickListener(this);
        actionDialog.addButton("退出程序", R.layout.action_sheet_red_button,
                ACTION_SHEET_EXIT_BUTTON);
        actionDialog.hideCancelButton();

        // Runs after setContentView, because it looks up the connection panel views.
        initConnection();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The update check runs when no "updateTime" is stored, or when more than two whole days
        // have passed. Example: a 3.5-day gap truncates to days = 3 and triggers the check; a
        // 2.9-day gap gives 2 and does not. A time that cannot be parsed skips the check.
        lastUpdateTime=sp.getString("updateTime",null);

        if (lastUpdateTime!=null) {
            try {
                Date d1 = sdf.parse(lastUpdateTime);
                // Formatted then parsed again so both times share the format's one-second
                // precision.
                curTime = sdf.format(new Date(System.currentTimeMillis()));
                Date d2 = sdf.parse(curTime);
                long diff = d2.getTime() - d1.getTime();
                long days = diff / 1000 / 60 / 60 / 24;
                if (days>2) {
                    UpgradeManger upgradeManger_p = new UpgradeManger(HomeActivity.this);
                    upgradeManger_p.excute(false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            UpgradeManger upgradeManger_p = new UpgradeManger(HomeActivity.this);
            upgradeManger_p.excute(false);
        }

        // Refreshes the user's details on every resume, not only after sign-in.
        new AfterLoginRequest().getUserDetail();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back moves the whole task to the background instead of finishing the home screen.
        // Requiring repeat count 0 and ACTION_DOWN means a held key acts only once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 监听到按下了菜单键
            if (actionDialog.isShowing()) {
                actionDialog.dismiss();
            } else {
                actionDialog.show();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void initConnection() {
        conversation_loading_text = (TextView) findViewById(R.id.conversation_loading_text);
        conversation_neterror_icon = findViewById(R.id.conversation_neterror_icon);
        conversation_loading_icon = findViewById(R.id.conversation_loading_icon);
        connectionPanel = findViewById(R.id.connectionPanel);
        if (AppTools.netWorkAvailable(HomeActivity.this)) {
                    /*
                     * 接收LoginActivity转发过来的消息
					 */
            String source = getIntent().getStringExtra("source");
            // Sign-in follow-up runs here only when LoginActivity started this screen with the
            // "source" extra set to its simple class name.
            if (LoginActivity.class.getSimpleName().equals(source)) {
                doConn();
            }
            // The log-in reply may have come before Home listened: show the connection as it is now.
            if (CIMConnectorManager.getManager(this).isConnected() && CIMConnectorManager.isUserAuth()) {
                // Syncs the panel when the connection authenticated before this activity
                // registered for callbacks.
                onConnectionSucceed();
            }
        } else {
            // With no network, the spinner is swapped for the error icon.
            conversation_loading_icon.setVisibility(View.GONE);
            conversation_neterror_icon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sign-in follow-up work: the one-time reward fetch, a contacts sync, the splash view, the
     * gift refresh and the pending-message handler. It can run several times per instance, so only
     * the reward fetch is guarded.
     */
    private void doConn() {
        if(!mIsshow){
            getLoginReward();
            mIsshow=true;
        }
                            // A stored time that is absent or empty counts as 0, so the first call
                            // always passes the five-minute test below.
                            String t = PreferencesUtils.getValueFromSPMap(HomeActivity.this, "constacts_time");
                            long ts = 0;
                            if (t != null && !"".equals(t)) {
                                ts = Long.parseLong(t);
                            }
                            ContactsRequester ContactsRequester = new ContactsRequester(HomeActivity.this);//添加联系人
                            // The contacts sync runs on every call; the five-minute gate below
                            // limits only the timestamp update and the splash.
                            ContactsRequester.execute();
                            // Example: a stored time 6 minutes old gives 360,000 ms, which is at
                            // least 300,000, so the time is refreshed and the splash shows if
                            // hidden. At 4 minutes nothing changes.
                            if (System.currentTimeMillis() - ts >= 5 * 60 * 1000) {
                                PreferencesUtils.putValueToSPMap(HomeActivity.this, "constacts_time", System.currentTimeMillis() + "");
                                if (viewHomeSplash.getVisibility() == View.GONE) {
                                    viewHomeSplash.setVisibility(View.VISIBLE);
                                    viewHomeSplash.setOnClickListener(HomeActivity.this);
                                    // The splash hides itself after 3000 ms unless something
                                    // already hid it.
                                    viewHomeSplash.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (viewHomeSplash.getVisibility() == View.VISIBLE) {
                                                viewHomeSplash.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 3000);
                                }
                            }
                            // 更新用户礼物信息
                            NewGiftRequest newGiftRequest = new NewGiftRequest();
                            newGiftRequest.execute();
                            // Runs after the contacts and gift requests have been started.
                            TempMessageHandler.handler();
    }


    @Override
    public void onMessageReceived(MsgBody message) {
        if(message.getType()!=null&&message.getConTy()!=null){
            // A type "9" message with operation 999 removes this listener, so later messages no
            // longer reach this activity.
            if (message.getType().equals("9") && message.getConTy().equals(CIMConstant.MsgOperType.TYPE_999)){//下线
                CIMConnectorManager.removeMessageListener(this);
            }
        }
    }

    @Override
    public void onReplyReceived(MsgBody reply) {
        // Only client-auth replies are handled; any other reply key is ignored.
        if (reply.getKey().equals(CIMConstant.RequestKey.CLIENT_AUTH)) {
            if (reply.getCode().equals("200")) {
                conversation_loading_icon.setVisibility(View.GONE);
                conversation_loading_text.setText(null);

                String bg = (String) reply.get("backGroudPic");
                // Saves the background picture sent with the auth reply under the user's key id.
                if (bg != null && bg!=null) {
                    UBGDBManager.getManager().save(new UBGBean(self.keyId, bg));
                }
                // Code 200: the sign-in follow-up starts only after the server accepts the auth.
                doConn();
            } else if (reply.getCode().equals("6")) {
                showToask("登陆账号不存在或密码错误");
                // Codes 6 and 7 show a message and then log out fully through doLogout.
                doLogout();
            } else if (reply.getCode().equals("7")) {
                showToask("用户账户已被冻结!");
                doLogout();
            } else if(reply.getCode().equals("301")){
                // Code 301 redirects to another server. The timestamp, host and port come from the
                // reply data, the host is stored before the server URL is rebuilt, auth is cleared
                // and a new connection opens to the new host and port. The casts throw if the data
                // has other types.
                GaldezaApplication.timestamp = ((Long)reply.getData().get("timestamp")) + "";
                Constant.CIM_SERVER_HOST = (String) reply.getData().get("host");
                Constant.reSetSERVER_URL() ;
                Constant.CIM_SERVER_PORT = (Integer) reply.getData().get("port");
                URLConstant.reSet();
                CIMConnectorManager.setUserAuth(false);
                CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST, Constant.CIM_SERVER_PORT, "HomeActivity.301");
            }else{
                showToask("登录失败!");
            }

        }
    }

    @Override
    public void onSentFailed(Exception exception, MsgBody message) {
        // Only a failed auth send shows an error; other failed sends are ignored.
        if (message != null && message.getKey().equals(CIMConstant.RequestKey.CLIENT_AUTH)) {
            showToask("登录失败，请检查网络是否连通");
            conversation_loading_icon.setVisibility(View.GONE);
            conversation_neterror_icon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onConnectionFailed(Exception e) {
        // With network available, the spinner stays up while connecting continues; without it, the
        // error icon shows.
        if (AppTools.netWorkAvailable(HomeActivity.this)) {
            conversation_loading_icon.setVisibility(View.VISIBLE);
        } else {
            conversation_loading_icon.setVisibility(View.GONE);
            conversation_neterror_icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkChanged(NetworkInfo nlcactiveInfo) {
        // A null NetworkInfo means no active network, so the whole panel is shown with the error
        // icon.
        if (nlcactiveInfo != null) {
            conversation_neterror_icon.setVisibility(View.GONE);
            conversation_loading_icon.setVisibility(View.VISIBLE);
        } else {
            connectionPanel.setVisibility(View.VISIBLE);
            conversation_neterror_icon.setVisibility(View.VISIBLE);
            conversation_loading_icon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionClosed() {
        // The same spinner-or-error choice as onConnectionFailed, based on whether any network is
        // available.
        if (AppTools.netWorkAvailable(HomeActivity.this)) {
            conversation_neterror_icon.setVisibility(View.GONE);
            conversation_loading_icon.setVisibility(View.VISIBLE);
        } else {
            conversation_loading_icon.setVisibility(View.GONE);
            conversation_neterror_icon.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onConnectionSucceed() {
        // Hides the panel and every indicator and clears the status text.
        connectionPanel.setVisibility(View.GONE);
        conversation_loading_icon.setVisibility(View.GONE);
        conversation_neterror_icon.setVisibility(View.GONE);
        conversation_loading_text.setText(null);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with the action sheet button id; any other id does
        // nothing.
        switch (v.getId()) {
            case ACTION_SHEET_EXIT_BUTTON:
                doExit();
                break;
            default:
                break;
        }
    }

    public void doExit() {
        // Dismisses the sheet before logout finishes the activities.
        actionDialog.dismiss();
        doLogout();
    }

    /**
     * Full logout, in order. It clears the login flag and sends the logout message while the
     * session is still open. It saves the last user's name, id and icon, then clears the user
     * table. The self field still holds the user, so its fields remain readable after that clear.
     * It then finishes every activity, opens WelcomeActivity, cancels the location alarm through
     * the same PendingIntent, stops both services and finally clears auth and closes the session.
     */
    public void doLogout() {
        PreferencesUtils.putBooleanToSPMap(HomeActivity.this,"UserLogin",false);
        MsgBody msg = new MsgBody();
        msg.setKey(CIMConstant.RequestKey.CLIENT_LOGOUT);
        msg.put("userId", self.keyId);
        CIMConnectorManager.getManager(HomeActivity.this).basesend(msg);

        SysConfigDBManager.getManager().saveConfig("lastUser",self.getLoginUserName());
        SysConfigDBManager.getManager().saveConfig("lastUserId",self.keyId);
        SysConfigDBManager.getManager().saveConfig("lastUserIcon",self.getIcon());
        UserDBManager.getManager().clear();
        GaldezaApplication.finishAllActivity();
        GaldezaApplication.getInstance().setCurrentUser(null);
        Intent intent = new Intent(HomeActivity.this, WelcomeActivity.class);
        startActivity(intent);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(locatePendingIntent);
        stopService(new Intent(HomeActivity.this, CycleLocateService.class));
        stopService(new Intent(HomeActivity.this, AdService.class));

        CIMConnectorManager.setUserAuth(false);
        CIMConnectorManager.closeSession();
        finish();
    }

    @Override
    public void onLeftClick() {
        // Declining only closes the dialog; nothing is uploaded.
        customDialog.dismiss();
    }

    @Override
    public void onRightClick() {
        customDialog.cancel();
        // mTimes lets the contact upload run once per instance even if the dialog is confirmed
        // again.
        if (mTimes == 0) {
            mTimes++;
            // 获取手机联系人并且筛选
            if(getPhoneNumber()!=null&&!getPhoneNumber().isEmpty()){
                ArrayList<String> ph = getPhoneNumber() ;
                // ArrayList.toString gives "[a, b]"; removing the brackets and spaces leaves
                // "a,b". Example: [13800000000, 13900000000] becomes "13800000000,13900000000".
                String phones=ph.toString().substring(1,ph.toString().length()-1).replace(" ", "");
                mApiParams.clear();
                mApiParams.put("phone", phones);
                mApiRequester.execute(mApiParams, URLConstant.USER_CONTACTS, this);
            }else{
                showToask("通讯录为空");
            }
        }
    }

    @Override
    public void onSuccess(Object data,List<?> list,Page page,String code, String url) {
        // Replies are told apart by request URL; codes other than "200" go to ReturnCodeUtil for a
        // message.
        if (url.equals(URLConstant.GETLOGINREWARD_URL)) {
            if(!code.equals("200")){
                ReturnCodeUtil.showToast(code);
            }else{
                if(!StringUtils.isEmpty(data)){
                    JSONObject obj=JSONObject.parseObject(data.toString());
                    if(obj.containsKey("isSign")){
                        // The sign dialog is built only when isSign is "0". The day tasks are
                        // stored first, and a parse or insert failure is ignored, so the dialog
                        // still shows.
                        if(obj.getString("isSign").equals("0")){
                            if(obj.containsKey("dayTaskList")){
                                try {
                                    List<SignTaskBean> signs=JSON.parseObject(obj.getString("dayTaskList"), new TypeReference<List<SignTaskBean>>(){}.getType());
                                    SignTaskDBManager.getManager().insert(signs);
                                } catch (Exception e) {
                                }
                            }
                            if(obj.containsKey("dateNum")){
                                // dateNum sets up the reward dialog, and its button sends the sign
                                // request through getReward.
                                dialog.initDatas(obj.getIntValue("dateNum"),new LoginRewardDialog.SignBack() {
                                    @Override
                                    public void onBtnClick() {
                                        getReward();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                }
            }
        } else if (url.equals(URLConstant.EVERYDAYTASKORDER_SIGN)) {
            if(!code.equals("200")){
                ReturnCodeUtil.showToast(code);
            }else{
                // A sign reply with code 200 only shows a success message; nothing else changes.
                showToask("签到成功");
            }
        }

    }

    @Override
    public void onFailed(Exception e, String url) {

    }

    @Override
    public Map<String, Object> getRequestParams() {
        // Adds the current user's id to the shared map on top of whatever the last request left
        // there.
        mApiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
        return mApiParams;
    }

    @Override
    public void onRequest(String url) {

    }

    /**
     * Column order matters: getPhoneNumber reads the number at index 1.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
    /**
     * Collects mobile numbers from the phone's contacts in sort_key order. Each number loses its
     * spaces and dashes and a leading "+86", and is kept only if it is 11 digits starting with "1"
     * and differs from the user's own phone. Example: "+86 138-0000-0000" becomes "13800000000". A
     * null own phone keeps none, duplicates are kept, and a null cursor gives an empty list.
     */
    private ArrayList<String> getPhoneNumber() {
        ArrayList<String> ph = new ArrayList<String>();
        ContentResolver resolver = getContentResolver();
        String phoneNumber ;
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                null, null, "sort_key asc");
        String CurrentPhone=UserDBManager.getManager().getCurrentUser().phone;
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                phoneNumber= phoneCursor.getString(1);
                if(!StringUtils.isEmpty(phoneCursor.getString(1))){
                    phoneNumber=phoneNumber.replace(" ", "").replace("-","");
                    if(phoneNumber.startsWith("+86")){
                        phoneNumber=phoneNumber.substring(3, phoneNumber.length());
                    }
                    if(phoneNumber.length()==11&&phoneNumber.startsWith("1")){
                        if(CurrentPhone!=null&&!phoneNumber.equals(CurrentPhone)){
                            ph.add(phoneNumber);
                        }
                    }
                }
            }
            phoneCursor.close();
            return ph;
        }
        return ph;
    }

    public void loadContactComplete() {


    }

    private void startAdAlarm() {
        // The Handler is created on the UI thread during init, so the runnable runs there.
        // AdService starts once, 20 * 1000 ms later, and does not repeat.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(HomeActivity.this, AdService.class);
                startService(intent);
            }
        }, 20 * 1000);
    }

    /**
     * Requests the login reward with the newest stored sign-task time, or 0 when none exists or
     * the query throws, so the server can answer with only newer tasks.
     */
    private void getLoginReward() {
        mApiParams.clear();
        mApiParams.put("userId",self.keyId);
        long updateTime = 0;
        try {
             updateTime = SignTaskDBManager.getManager().queryMaxTime();
        } catch (Exception e) {
        }

        mApiParams.put("updateTime", updateTime);
        mApiRequester.execute(null,null,URLConstant.GETLOGINREWARD_URL, this);
    }

    /**
     * Sends the day's sign request for the user; the reply is handled in onSuccess under
     * EVERYDAYTASKORDER_SIGN.
     */
    private void getReward() {
        mApiParams.clear();
        mApiParams.put("userId",self.keyId);
        mApiRequester.execute(null,null,URLConstant.EVERYDAYTASKORDER_SIGN, this);
    }

    /**
     * Delivered on the main thread. When the password is null, LoginActivity opens with the
     * "nullPwd" extra and this screen finishes.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(NullPwdEvent event) {
        if (event.isPwdNull()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("nullPwd", true);
            startActivity(intent);
            finish();
        }
    }
}
