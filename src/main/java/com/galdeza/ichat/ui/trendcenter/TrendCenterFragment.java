/*
 * Builds the hub screen of HomeActivity, whose buttons each open another feature screen.
 * Indicators for new circle activity are also kept here. Both onResume and each incoming message
 * read the newest stored article time (type 800) and the newest notice time (types 801–803) from
 * CircleNoticeDBManager. From these they decide whether to show the hint view and which user's
 * icon goes in it. They also set the dot on the activity's tab. Opening the circle passes both
 * times on and hides the indicators. A guide dialog is shown on the first onShow of the first
 * instance, tracked through a stored preference.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.dialog.GuideDialog;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.base.ChatBaseFragment;
import com.galdeza.ichat.ui.more.EncounterActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleFriendActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleNotice;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleNoticeDBManager;
import com.galdeza.ichat.ui.trendcenter.rankList.CharmRankListActivity;
import com.galdeza.ichat.ui.trendcenter.rankList.GoddessRankListActivity;
import com.galdeza.ichat.ui.trendcenter.rankList.RichRankListActivity;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.PreferenceUtils;

/**
 * 动态中心界面
 */
public class TrendCenterFragment extends ChatBaseFragment implements View.OnClickListener {

    /**
     * The cast in onAttach means this fragment only works when hosted by HomeActivity. Any other
     * host throws ClassCastException.
     */
    private HomeActivity activity;

    private TextView titleTxt;

    private View newMsgHintView, newMsgTabDot;
    private TextView newMsgCountLabel;
    private WebImageView newMsgUserIcon;

    /**
     * Newest stored creation times, refreshed in onResume and onMessageReceived, and handed to the
     * circle screen when it is opened.
     */
    private long newArticleTime;
    private long newNoticeTime;

    /**
     * Guards the guide check so it runs at most once per fragment instance, whatever the stored
     * preference says.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_trend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleTxt = (TextView) findViewById(R.id.TITLE_TEXT);
        titleTxt.setText(getResources().getString(R.string.home_tab_leba));
        findViewById(R.id.btn_trend_nearby).setOnClickListener(this);
        findViewById(R.id.btn_trend_circle).setOnClickListener(this);
        findViewById(R.id.btn_trend_shake).setOnClickListener(this);
        newMsgHintView = findViewById(R.id.newMsgHintView);
        newMsgUserIcon = (WebImageView) findViewById(R.id.newMsgUserIcon);
        findViewById(R.id.btn_trend_charm_rank).setOnClickListener(this);
        findViewById(R.id.btn_trend_charm_rank_wealth).setOnClickListener(this);
        findViewById(R.id.btn_trend_charm_rank_goddessk).setOnClickListener(this);
        findViewById(R.id.btn_trend_qrcode).setOnClickListener(this);
        findViewById(R.id.btn_trend_encounter).setOnClickListener(this);
        findViewById(R.id.btn_trend_reward_task).setOnClickListener(this);
        findViewById(R.id.btn_trend_charm_rank_1).setOnClickListener(this);
        findViewById(R.id.btn_trend_charm_rank_wealth_1).setOnClickListener(this);
        findViewById(R.id.btn_trend_charm_rank_goddessk_1).setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (HomeActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dot lives in the activity's tab bar, not in this fragment's layout. So it is looked
        // up from activity.lebaTab once the activity has been created.
        newMsgTabDot = activity.lebaTab.findViewById(R.id.unchecked_msg_icon);
        newMsgCountLabel = (TextView)findViewById(R.id.new_msg_count_label);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The number of stored notices of types 801–803 decides the tab dot by itself, whatever
        // the timestamps say.
        int count = CircleNoticeDBManager.getManager().countNotice(new String[]{CIMConstant.MsgOperType.TYPE_801,
                CIMConstant.MsgOperType.TYPE_802, CIMConstant.MsgOperType.TYPE_803});
        if (count > 0) {
            newMsgTabDot.setVisibility(View.VISIBLE);
        }else{
            newMsgTabDot.setVisibility(View.GONE);
        }
        newArticleTime = CircleNoticeDBManager.getManager().getMaxCreatime(new String[]{CIMConstant.MsgOperType.TYPE_800});
        newNoticeTime = CircleNoticeDBManager.getManager().getMaxCreatime(
                new String[]{CIMConstant.MsgOperType.TYPE_801, CIMConstant.MsgOperType.TYPE_802, CIMConstant.MsgOperType.TYPE_803});
        // An article newer than every notice wins, and the hint shows the article author's icon.
        // For example, an article at 1000 and a notice at 900 takes this branch. Equal times fall
        // to the notice branch, which runs only when notices exist. If neither branch applies, the
        // hint's visibility is left as it was.
        if (this.newArticleTime > newNoticeTime) {
            newMsgHintView.setVisibility(View.VISIBLE);

            // The record is found by its creation time passed as a string. Its content is JSON
            // whose "icon" field holds the user's icon, with icon_normal as the fallback image.
            CircleNotice notice = CircleNoticeDBManager.getManager().queryByMaxCreatime(
                    newArticleTime + "");
            JSONObject obj = JSONObject.parseObject(notice.content);
            newMsgUserIcon.load(Constant.BuildIconUrl.getIconUrl(obj.getString("icon")),R.drawable.icon_normal);
        }else if(count > 0){
            newMsgHintView.setVisibility(View.VISIBLE);
            CircleNotice notice = CircleNoticeDBManager.getManager().queryByMaxCreatime(
                    newNoticeTime + "");
            JSONObject obj = JSONObject.parseObject(notice.content);
            newMsgUserIcon.load(Constant.BuildIconUrl.getIconUrl(obj.getString("icon")),R.drawable.icon_normal);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_trend_nearby:
                Intent intent = new Intent(activity, NearbyUserListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_trend_charm_rank_1:
                Intent intent2CharmRankNew = new Intent(activity, CharmRankListActivity.class);
                startActivity(intent2CharmRankNew);
                break;
            case R.id.btn_trend_charm_rank_wealth_1:
                Intent intent2RichRankNew = new Intent(activity, RichRankListActivity.class);
                startActivity(intent2RichRankNew);
                break;
            case R.id.btn_trend_charm_rank_goddessk_1:
                Intent intent2GoddessRankNew = new Intent(activity, GoddessRankListActivity.class);
                startActivity(intent2GoddessRankNew);
                break;
            case R.id.btn_trend_shake:
                Intent shakeintent = new Intent(activity, ShakeActivity.class);
                startActivity(shakeintent);
                break;
            case R.id.btn_trend_qrcode:
                Intent intent2Qrcode = new Intent(activity, CaptureActivity.class);
                startActivity(intent2Qrcode);
                break;
            case R.id.btn_trend_encounter:
                Intent intentEcounter = new Intent(activity, EncounterActivity.class);
                startActivity(intentEcounter);
                break;
            case R.id.btn_trend_circle:
                Intent cintent = new Intent(activity, CircleFriendActivity.class);
                // The circle screen gets both newest times. After launching it, the hint, the tab
                // dot and the count label are all hidden, and the label text is cleared.
                cintent.putExtra("articleTime", newArticleTime);
                cintent.putExtra("noticeTime", newNoticeTime);
                startActivity(cintent);
                newMsgHintView.setVisibility(View.GONE);
                newMsgTabDot.setVisibility(View.GONE);
                newMsgCountLabel.setVisibility(View.GONE);
                newMsgCountLabel.setText(null);
                break;
            case R.id.btn_trend_reward_task:
                Intent taskIntent = new Intent(activity, RewardTaskActivity.class);
                startActivity(taskIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageReceived(MsgBody msg) {
        // Messages without a type, or arriving while no user is logged in, leave every indicator
        // untouched.
        if (msg.getType() == null || GaldezaApplication.getInstance().getCurrentUser() == null)
            return;
        // For an article message, the icon comes straight from the message's JSON payload. The
        // stored-record lookup below may then replace it.
        if(CIMConstant.MsgOperType.TYPE_800.equals(msg.getConTy())) {
            newMsgHintView.setVisibility(View.VISIBLE);
            newMsgTabDot.setVisibility(View.VISIBLE);

            JSONObject obj = JSONObject.parseObject(msg.getMsg());
            newMsgUserIcon.load(Constant.BuildIconUrl.getIconUrl(obj.getString("icon")),R.drawable.icon_normal);
        }
        // The count stays 0 unless the message is a notice type. So the notice branch at the end
        // can only run for notice messages.
        int count = 0;
        if (CIMConstant.MsgOperType.TYPE_801.equals(msg.getConTy())
                || CIMConstant.MsgOperType.TYPE_802.equals(msg.getConTy())
                || CIMConstant.MsgOperType.TYPE_803.equals(msg.getConTy())) {
            newMsgHintView.setVisibility(View.VISIBLE);
            newMsgTabDot.setVisibility(View.VISIBLE);

            JSONObject obj = JSONObject.parseObject(msg.getMsg());
            newMsgUserIcon.load(Constant.BuildIconUrl.getIconUrl(obj.getString("icon")),R.drawable.icon_normal);
            // The count is read after the message arrives, so a notice stored before this callback
            // is included. The code does not show whether storage happens first.
            count = CircleNoticeDBManager.getManager().countNotice(new String[]{CIMConstant.MsgOperType.TYPE_801,
                    CIMConstant.MsgOperType.TYPE_802, CIMConstant.MsgOperType.TYPE_803});
        }
        // This repeats the onResume comparison against the database, so the newest stored record,
        // not the incoming message, decides the final icon.
        newArticleTime = CircleNoticeDBManager.getManager().getMaxCreatime(new String[]{CIMConstant.MsgOperType.TYPE_800});
        newNoticeTime = CircleNoticeDBManager.getManager().getMaxCreatime(
                new String[]{CIMConstant.MsgOperType.TYPE_801, CIMConstant.MsgOperType.TYPE_802, CIMConstant.MsgOperType.TYPE_803});
        if (newArticleTime > newNoticeTime) {
            newMsgHintView.setVisibility(View.VISIBLE);

            CircleNotice notice = CircleNoticeDBManager.getManager().queryByMaxCreatime(
                    newArticleTime + "");
            JSONObject obj = JSONObject.parseObject(notice.content);
            newMsgUserIcon.load(Constant.BuildIconUrl.getIconUrl(obj.getString("icon")),R.drawable.icon_normal);
        } else if (count >0){
            newMsgHintView.setVisibility(View.VISIBLE);
            CircleNotice notice = CircleNoticeDBManager.getManager().queryByMaxCreatime(
                    newNoticeTime + "");
            JSONObject obj = JSONObject.parseObject(notice.content);
            newMsgUserIcon.load(Constant.BuildIconUrl.getIconUrl(obj.getString("icon")),R.drawable.icon_normal);
        }
    }

    /**
     * Public entry that triggers the first-time guide check.
     */
    public void onShow() {
        checkAndShowTips();
    }

    private void checkAndShowTips() {
        if (isFirst) {
            isFirst = false;
            // The preference is set to false before the dialog appears, so the guide is shown at
            // most once across launches. The offsets of 80 dp and 25 dp are converted to pixels
            // for the dialog's top and left margins.
            if (PreferenceUtils.getPrefBoolean(activity, "isFirstTrend", true)) {
                PreferenceUtils.setPrefBoolean(activity, "isFirstTrend", false);
                new GuideDialog(activity).showMagrinTopAndLeft(PixelUtil.dp2px(
                        activity, 80.0F), PixelUtil.dp2px(activity, 25.0F), R.drawable.tip_trend);
            }
        }
    }
}
