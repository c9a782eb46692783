/*
 * Hosts the settings menu. onCreate binds a click listener for each row and builds a PendingIntent
 * for CycleLocateService. onClick then opens the matching sub-screen, starts an update check,
 * confirms and wipes chat history, or logs out. Logout sends a logout message over the CIM
 * connector and saves the last user's name, id and icon in SysConfigDBManager. It then clears user
 * data, closes every activity and starts WelcomeActivity. Last, it cancels the location alarm and
 * stops the background services before destroying the connector.
 */
package com.galdeza.ichat.ui.more;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.CIMInterfaceAPI;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.MessageTempDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.db.SysConfigDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.UpgradeManger;
import com.galdeza.ichat.service.AdService;
import com.galdeza.ichat.service.CycleLocateService;
import com.galdeza.ichat.ui.WelcomeActivity;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.animemoji.EmojiListActivity;
import com.galdeza.ichat.ui.more.animemoji.FaceGroupDBManager;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.LogUtils;

/**
 * 设置
 */
public class SettingActivity extends CommonBaseActivity implements
        View.OnClickListener
{
    private Button btnBack;// 返回
    /**
     * Built in onCreate for CycleLocateService with request code 0, so AlarmManager.cancel in
     * doLogout matches an alarm registered with an equal PendingIntent (same component and request
     * code).
     */
    private PendingIntent locatePendingIntent;
    /**
     * Read once when the activity object is constructed; doLogout dereferences this snapshot for
     * the logout message and the saved last-user values, so it must be non-null by then.
     */
    private User self = UserDBManager.getManager().getCurrentUser();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        Intent locateReceiverIntent = new Intent(this,
        		CycleLocateService.class);
        locatePendingIntent = PendingIntent.getService(this, 0,
                locateReceiverIntent, 0);
    }

    private void initViews()
    {
        ((TextView) findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.setting));
        ((TextView) findViewById(R.id.tv_setting_versonname))
                .setText(AppTools.getVersionName(getApplicationContext()));
        (findViewById(R.id.LAYOUT_TOP_BACK)).setVisibility(View.VISIBLE);
        btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        findViewById(R.id.logoutButton).setOnClickListener(this);
        findViewById(R.id.btn_setting_sound).setOnClickListener(this);
        findViewById(R.id.btn_setting_update).setOnClickListener(this);
        findViewById(R.id.btn_setting_about).setOnClickListener(this);
        findViewById(R.id.btn_setting_changepwd).setOnClickListener(this);
        findViewById(R.id.rel_item_blacklist).setOnClickListener(this);
        findViewById(R.id.btn_privacy).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_stealth).setOnClickListener(this);
        findViewById(R.id.rel_item_facemanager).setOnClickListener(this);
        findViewById(R.id.rel_item_flow_control).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            case R.id.btn_setting_sound:
                // Uses the application context as the source here; the other rows start their
                // activity from this activity.
                intent.setClass(getApplicationContext(),
                        SoundConfigActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_setting_changepwd:
                intent.setClass(this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_privacy:
                intent.setClass(this, PrivacySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_item_blacklist:
                intent.setClass(this, SettingBlackListActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_item_facemanager:
                // 进入表情包管理
                intent.setClass(this, EmojiListActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_item_flow_control:
                // 流量统计
                startActivity(FlowControlActivity.class);
                break;
            case R.id.btn_clear:
                showDeleteMsgDialog();
                break;
            case R.id.btn_stealth:
                intent.setClass(this, StealthModeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_setting_update:
                new UpgradeManger(this).excute(true);
                break;
            case R.id.btn_setting_about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.logoutButton:
                doLogout();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. The logout message goes out through CIMConnectorManager before the
     * connector is destroyed in the final steps. The last-user values come from the in-memory
     * self, not from the database that UserDBManager.clear empties right after.
     */
    public void doLogout()
    {
        // 将用户的登录状态设置为未登录
        PreferencesUtils.putBooleanToSPMap(this, "UserLogin", false);
        FaceGroupDBManager.getManager().setnotDown();
        MsgBody body = new MsgBody();
		body.setKey(CIMConstant.RequestKey.CLIENT_LOGOUT);
		body.put("userId", self.keyId);
		CIMConnectorManager.getManager(this).basesend(body);
        // Stored under lastUser, lastUserId and lastUserIcon in SysConfigDBManager, which this
        // method does not clear.
        SysConfigDBManager.getManager().saveConfig("lastUser",
                self.getLoginUserName());
        SysConfigDBManager.getManager().saveConfig("lastUserId", self.keyId);
        SysConfigDBManager.getManager().saveConfig("lastUserIcon",
                self.getIcon());
        UserDBManager.getManager().clear();
        GaldezaApplication.onDBDestory();
        GaldezaApplication.finishAllActivity();
        // Passing 0, 0 turns off the transition animation.
        this.overridePendingTransition(0, 0);
        GaldezaApplication.getInstance().setCurrentUser(null);
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        LogUtils.d("Test:doLogout()");
        // Cancelling the alarm stops future scheduled starts of CycleLocateService; stopService
        // then ends any instance already running.
        AlarmManager alarmMag = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        alarmMag.cancel(locatePendingIntent);
        stopService(new Intent(this, CycleLocateService.class));
        stopService(new Intent(this, AdService.class));
        // Connector teardown comes last, after the logout message has already been handed to
        // basesend.
        CIMConnectorManager.setUserAuth(false);
        CIMInterfaceAPI.destroy();
        CIMConnectorManager.destroy();
        GaldezaApplication.isLogin = false;
    }

    /**
     * Asks for confirmation in a two-button dialog: the right button (确定) clears the private,
     * stranger, group and temporary message stores, while the left button (取消) only dismisses.
     */
    private void showDeleteMsgDialog()
    {
        final CustomDialog delmsgDialog = new CustomDialog(this);
        delmsgDialog.setMessage("确定要删除所有的聊天记录？");
        delmsgDialog.setTitle("清理");
        delmsgDialog.setButtonsText("取消", "确定");
        delmsgDialog.setOperationListener(new CustomDialog.OnOperationListener()
        {
            @Override
            public void onRightClick()
            {
                delmsgDialog.dismiss();
                // The four clears run synchronously on the calling thread, so the progress dialog
                // is shown and hidden around them within this one click handler.
                showProgressDialog("正在清理，请稍候", false);
                MessageDBManager.getManager().clear();
                StrangerMessageDBManager.getManager().clear();
                GroupMessageDBManager.getManager().clear();
                MessageTempDBManager.getManager().clear();
                hideProgressDialog();
                showToask("清理成功");
            }

            @Override
            public void onLeftClick()
            {
                delmsgDialog.dismiss();
            }
        });
        delmsgDialog.show();
    }

}
