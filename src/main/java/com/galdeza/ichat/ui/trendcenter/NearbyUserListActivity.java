/*
 * Shows users near the current user in a pull-to-refresh list, starting from the rows cached by
 * NearbyUserDBManager and then replacing or extending them with pages fetched from the nearby-user
 * endpoint. A pull-down resets the page to 1 and a pull-up asks for the next page; both fill the
 * shared apiParams map that getRequestParams returns to HttpAPIRequester, and onSuccess or
 * onFailed then settle the list, the cache and the page counter. The inner NearByFilterPopup edits
 * the sex, appearTime and showIcon fields that both requests read, and its submit button starts a
 * fresh pull-down. When the current user has no coordinates, a dialog offers to schedule
 * CycleLocateService through AlarmManager.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.NearbyListViewAdapter;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.NearbyInfo;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.BasePopupWindow;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.NearbyUserDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.service.CycleLocateService;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 附近的人
 */
public class NearbyUserListActivity extends CommonBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, HttpAPIResponser, CustomDialog.OnOperationListener {

    private PullToRefreshListView pullToRefreshListView; // 下拉刷新控制
    private CustomDialog mCustomDialog;
    protected NearbyListViewAdapter adapter;
    /**
     * Kept so the repeating locate alarm set in onRightClick refers to this PendingIntent; it is
     * only written there.
     */
    private PendingIntent locatePendingIntent;
    private ListView mListView;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    /**
     * Gender filter sent as "sex": "" means all, "1" male, "0" female, matching the radio buttons
     * in NearByFilterPopup and the value stored under the same preference key.
     */
    private String sex;
    /**
     * Sent as "timeRange"; holds "1" to "4", one per appearance-time radio button, and defaults to
     * "4" (the threeday button) when nothing is stored.
     */
    private String appearTime;
    private TextView titleTxt;
    private Button topBackBtn;
    private User self;
    /**
     * Filled from the local cache when the activity is built, so earlier results appear before the
     * first request returns. The adapter is given this same instance, which is why onSuccess
     * mutates it in place and then calls notifyDataSetChanged instead of passing the adapter a new
     * list.
     */
    private List<NearbyInfo> list = NearbyUserDBManager.getManager().queryList();
    /**
     * Sent as "hasIcon"; set by the popup's checkbox but never saved, so every new activity starts
     * at "1".
     */
    private String showIcon = "1";
    private HttpAPIRequester requester;
    private NearByFilterPopup mPopupWindow;

    private ImageView nonearByUserImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend_nearby);
        initViews();
    }

    public void initViews() {
        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        topBackBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        topBackBtn.setVisibility(View.VISIBLE);
        topBackBtn.setOnClickListener(this);
        findViewById(R.id.nearbyinfo_filterBtn).setOnClickListener(this);
        titleTxt = (TextView) findViewById(R.id.TITLE_TEXT);
        titleTxt.setText("附近的人");
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.userListView);
        // Paging is driven by scrolling to the end rather than by a manual pull-up, while
        // pull-down still reloads from page 1.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setPullRefreshEnabled(true);
        // self is dereferenced below and in every request, so a current user must already exist in
        // UserDBManager.
        self = UserDBManager.getManager().getCurrentUser();
        adapter = new NearbyListViewAdapter(this, list);
        mListView = pullToRefreshListView.getRefreshableView();
        mListView.setDivider(getResources().getDrawable(R.drawable.app_drawable_translate));
        mListView.setDividerHeight(1);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        // The filter choices survive restarts in this private preferences file; the popup writes
        // to it through editor.
        sp = getSharedPreferences("nearbychooseInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The prompt appears only when both longitude and latitude are empty; a user with just one
        // of them set gets no dialog.
        if (StringUtils.isEmpty(self.getLongitude())
                && StringUtils.isEmpty(self.getLatitude())) {
            mCustomDialog = new CustomDialog(this);
            mCustomDialog.setTitle("提示");
            mCustomDialog.setMessage("定位失败,请重新定位哦!");
            mCustomDialog.setButtonsText("取消", "确定");
            mCustomDialog.setOperationListener(this);
            mCustomDialog.show();
        }
        sex = sp.getString("sex", "");
        appearTime = sp.getString("appearTime", "4");
        requester = HttpAPIRequester.getInstance();
        initPopupWindow();
        nonearByUserImage = (ImageView) findViewById(R.id.nonearbyuserimage);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The footer may have been hidden when an earlier first page came back
                        // empty, so it is shown again before reloading.
                        pullToRefreshListView.showFooterLayout();
                        getNearByInfoList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Same parameters as getNearByInfoList except the page, which is
                        // pre-incremented; onSuccess and onFailed roll it back when the request
                        // fails or returns a non-200 code, e.g. page 3 failing leaves page at 2.
                        apiParams.clear();
                        apiParams.put("userId", self.keyId);
                        apiParams.put("sex", sex);
                        apiParams.put("timeRange", appearTime);
                        apiParams.put("hasIcon", showIcon);
                        apiParams.put("thepage", String.valueOf(++page));
                        requester.execute(URLConstant.NEW_USER_NEARBY_URL, NearbyUserListActivity.this);
                    }
                });

        // The label is set to the time the screen opened; it is not refreshed after later loads.
        setLastUpdateTime();
        // Starts the first load at once, with a 500 ms delay, through the same pull-down path the
        // user would trigger.
        pullToRefreshListView.doPullRefreshing(true, 500);
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        pullToRefreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // Zero is treated as "no time" and shown as an empty label rather than as a formatted
        // epoch date.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    /**
     * Page number of the most recent request; it starts at 1 and is never lowered below 1 by the
     * rollback code.
     */
    private int page = 1;

    /**
     * Reloads from the first page with the current filters; the page reset here makes onSuccess
     * clear the list before adding results.
     */
    private void getNearByInfoList() {
        page = 1;
        apiParams.clear();
        apiParams.put("userId", self.getKeyId());
        apiParams.put("sex", sex);
        apiParams.put("timeRange", appearTime);
        apiParams.put("hasIcon", showIcon);
        apiParams.put("thepage", String.valueOf(page));
        requester.execute(URLConstant.NEW_USER_NEARBY_URL, this);
    }

    /**
     * Month-day hour:minute format used for the last-updated label; it is initialised with the
     * instance, before onCreate runs.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private final int pageSize = 20;

    private void initPopupWindow() {
        mPopupWindow = new NearByFilterPopup(this);
        // Submitting the filter reuses the pull-down refresh, so new filter values take effect
        // through getNearByInfoList with page reset to 1.
        mPopupWindow.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {
            @Override
            public void onClick() {
                pullToRefreshListView.doPullRefreshing(true, 500);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                this.finish();
                break;
            case R.id.nearbyinfo_filterBtn: {
                // Anchored to the root layout; init in the popup is expected to reflect the
                // current sex and appearTime on the radio groups.
                mPopupWindow.showViewTopCenter(findViewById(R.id.nearby_layout_root));
                break;
            }
        }
    }

    /**
     * Inner (non-static) popup so its listeners can write the activity's sex, appearTime, showIcon
     * and editor directly.
     */
    public class NearByFilterPopup extends BasePopupWindow {

        private LinearLayout mLayoutRoot;
        private RadioGroup mRgGender;
        private RadioGroup mRgAppearTime;
        private TextView mBtnCancel;
        private TextView mBtnSubmit;
        private CheckBox showPhotoCkb;

        public NearByFilterPopup(Context context) {
            // Inflated to fill the whole screen; the root layout acts as a backdrop whose click
            // closes the popup.
            super(LayoutInflater.from(context).inflate(
                            R.layout.include_dialog_nearby_filter, null), LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            setAnimationStyle(R.style.Popup_Animation_PushDownUp);
        }

        @Override
        public void initViews() {
            mLayoutRoot = (LinearLayout) findViewById(R.id.dialog_nearby_layout_root);
            mRgGender = (RadioGroup) findViewById(R.id.dialog_nearby_rg_gender);
            mRgAppearTime = (RadioGroup) findViewById(R.id.dialog_nearby_rg_time);
            mBtnSubmit = (TextView) findViewById(R.id.dialog_nearby_btn_submit);
            mBtnCancel = (TextView) findViewById(R.id.dialog_nearby_btn_cancel);
            showPhotoCkb = (CheckBox) findViewById(R.id.showornot_userphoto_ckb);
        }

        @Override
        public void initEvents() {
            showPhotoCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        showIcon = "1";
                    } else {
                        showIcon = "0";
                    }
                }
            });
            // Tapping the area around the filter content closes the popup without refreshing;
            // changed filter values still stay in the fields.
            mLayoutRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mBtnSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Filter fields are already updated by the change listeners, so submit only
                    // needs to close and trigger the refresh callback.
                    dismiss();
                    if (mOnSubmitClickListener != null) {
                        mOnSubmitClickListener.onClick();
                    }
                }
            });
            mBtnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Each change updates the field used by the next request and commits it at once, so
            // the choice is kept even if the user cancels.
            mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.dialog_nearby_rb_gender_all:
                            sex = "";
                            editor.putString("sex", "").commit();
                            break;
                        case R.id.dialog_nearby_rb_gender_male:
                            sex = "1";
                            editor.putString("sex", "1").commit();
                            break;
                        case R.id.dialog_nearby_rb_gender_female:
                            sex = "0";
                            editor.putString("sex", "0").commit();
                            break;
                    }
                }
            });

            // Maps the four time buttons to "1" to "4"; an unknown id leaves appearTime unchanged.
            mRgAppearTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.dialog_nearby_fiftime:
                            appearTime = "1";
                            editor.putString("appearTime", appearTime).commit();
                            break;
                        case R.id.dialog_nearby_rb_sixtytime: {
                            appearTime = "2";
                            editor.putString("appearTime", appearTime).commit();
                            break;
                        }
                        case R.id.dialog_nearby_rb_oneday: {
                            appearTime = "3";
                            editor.putString("appearTime", appearTime).commit();
                            break;
                        }
                        case R.id.dialog_nearby_rb_threeday: {
                            appearTime = "4";
                            editor.putString("appearTime", appearTime).commit();
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public void init() {
            // The empty check comes first; a stored value other than "", "1" or "0" leaves no
            // gender button checked.
            if ("".equals(sex)) {
                mRgGender.check(R.id.dialog_nearby_rb_gender_all);
            } else if (sex.equals("1")) {
                mRgGender.check(R.id.dialog_nearby_rb_gender_male);
            } else if (sex.equals("0")) {
                mRgGender.check(R.id.dialog_nearby_rb_gender_female);
            }

            // Same mapping as the appear-time listener, in reverse, so reopening the popup shows
            // the saved choice.
            if (appearTime.equals("1")) {
                mRgAppearTime.check(R.id.dialog_nearby_fiftime);
            } else if (appearTime.equals("2")) {
                mRgAppearTime.check(R.id.dialog_nearby_rb_sixtytime);
            } else if (appearTime.equals("3")) {
                mRgAppearTime.check(R.id.dialog_nearby_rb_oneday);
            } else if (appearTime.equals("4")) {
                mRgAppearTime.check(R.id.dialog_nearby_rb_threeday);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        // Positions are read straight from the list the adapter shows, so list and adapter must
        // stay the same instance.
        NearbyInfo member = list.get(index);
        Intent intent = null;
        // Tapping one's own entry opens the profile editor instead of the public detail screen;
        // both receive the id as "friendId".
        if (member.getUserId().equals(self.keyId)) {
            intent = new Intent(this, MyProfileActivity.class);
        } else {
            intent = new Intent(this, UserDetailActivity.class);
        }
        intent.putExtra("friendId", member.getUserId());
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object data, List datalist, Page page, String code, String url) {
        hideProgressDialog();
        // Both refresh states are completed because the same callback serves pull-down and pull-up
        // requests.
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
        if (url.equals(URLConstant.NEW_USER_NEARBY_URL)) {
            // Responses with any other code leave the list unchanged and take the page back.
            if (code.equals("200")) {
                JSONObject jo = JSONObject.parseObject(data.toString());
                String userList = jo.getString("userList");
                List<NearbyInfo> moreList = new ArrayList<NearbyInfo>();
                // A missing or empty "userList" leaves moreList as an empty list, so it falls into
                // the no-results branch below.
                if (StringUtils.isNotEmpty(userList)) {
                    moreList = JSONObject.parseArray(userList, NearbyInfo.class);
                }
                if (moreList != null
                        && moreList.size() > 0) {
                    // Only a first-page result replaces the list; later pages are appended after
                    // the rows already shown.
                    if (this.page == 1) {
                        list.clear();
                    }
                    list.addAll(moreList);
                    // The whole accumulated list is cached, so the next launch starts with every
                    // page loaded in this session.
                    NearbyUserDBManager.getManager().save(list);
                    adapter.notifyDataSetChanged();
                    if (this.page == 1) {
                        this.mListView.setSelection(0);
                    }
                    nonearByUserImage.setVisibility(View.GONE);

                } else {
                    // No rows means no further pages, so scroll loading stops until a new
                    // pull-down.
                    pullToRefreshListView.setHasMoreData(false);
                    // For an empty first page, the list and cache are emptied and the placeholder
                    // image is shown in place of the stale rows.
                    if (this.page <= 1) {
                        pullToRefreshListView.hideFooterLayout();
                        list.clear();
                        NearbyUserDBManager.getManager().save(list);
                        adapter.notifyDataSetChanged();
                        ImageLoader.getInstance().displayImage("drawable://2130838478", nonearByUserImage);
                        nonearByUserImage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (this.page > 1) {
                this.page--;
            }
        }
    }

    @Override
    public void onFailed(Exception e, String url) {
        // Failure handling mirrors onSuccess: close the progress dialog, end both refresh states
        // and undo a pull-up's page step.
        hideProgressDialog();
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
        if (page > 1) {
            page--;
        }
        // The placeholder image is shown only when nothing is displayed; cached or earlier rows
        // stay visible after a failed load.
        if (list.size() == 0) {
            ImageLoader.getInstance().displayImage("drawable://2130838217", nonearByUserImage);
            nonearByUserImage.setVisibility(View.VISIBLE);
        }
        showToask("加载失败,请检查网络哦!");
    }

    @Override
    public Map<String, Object> getRequestParams() {
        // Returns the map that getNearByInfoList and the pull-up handler fill, so the parameters
        // must be put there before execute is called.
        return apiParams;
    }

    @Override
    public void onRequest(String url) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any voice clip started from this screen is stopped once it is no longer visible.
        GlobalVoicePlayer.getPlayer().stop();
    }

    @Override
    public void onLeftClick() {
        // Cancelling the relocation prompt leaves the screen, since there are no coordinates to
        // search around.
        mCustomDialog.dismiss();
        finish();
    }

    @Override
    public void onRightClick() {
        Intent locateReceiverIntent = new Intent(this,
                CycleLocateService.class);
        // Request code 0 and no flags; the PendingIntent starts CycleLocateService each time the
        // alarm fires.
        locatePendingIntent = PendingIntent.getService(this, 0,
                locateReceiverIntent, 0);
        // First run about one second from now, then repeating every 5 * 60 * 1000 = 300000 ms
        // (five minutes), waking the device if needed.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // trigger time is based on elapsed realtime, so the alarm type must match it
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000, 5 * 60 * 1000,
                locatePendingIntent);

    }
}
