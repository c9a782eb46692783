/*
 * Runs the login screen. It checks the account and password input, saves a digest of the password
 * and the current user, and opens a connection to the chat server. The server's CLIENT_AUTH reply
 * arrives in onReplyReceived and either saves the user and moves on to HomeActivity or shows an
 * error. Connection callbacks, a 301 redirect handled in onSentFailed, and network-change events
 * drive reconnects and the no-network dialog. The field u carries the user through doLogin, the
 * auth reply and onSuccess. apiParams feeds the user-detail lookup that starts when the account
 * field loses focus.
 */
package com.galdeza.ichat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.CIMInterfaceAPI;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.HistoryUser;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.UBGBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.CIMSessionDisableException;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.HistoryUserDBManager;
import com.galdeza.ichat.db.SysConfigDBManager;
import com.galdeza.ichat.db.UBGDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.ChatBaseFragmentActivity;
import com.galdeza.ichat.ui.more.animemoji.CollectionFaceDBManager;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户登录
 */
public class LoginActivity extends ChatBaseFragmentActivity
        implements View.OnClickListener, HttpAPIResponser, View.OnFocusChangeListener, CustomDialog.OnOperationListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginBtn;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private CustomDialog customDialog;
    private HttpAPIRequester requester;
    private WebImageView userIcon;
    /**
     * Filled by onFocusChange and handed out by getRequestParams for the user-detail request.
     */
    private HashMap<String, Object> apiParams = new HashMap<String, Object>();
    /**
     * Read from the system config table in onCreate before initViews, which uses it to prefill the
     * account field and avatar.
     */
    private String lastUser;
    private String lastUserIcon;
    /**
     * Shared by doLogin, onReplyReceived and onSuccess; onSuccess only sets it while it is still
     * null.
     */
    private User u;
    /**
     * Set from the "nullPwd" intent extra; when true, onCreate shows the expired-password dialog.
     */
    private boolean IsNullPWd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        IsNullPWd = getIntent().getBooleanExtra("nullPwd", false);
        if (IsNullPWd) {
            showNullPWDDialog();
        }
        // Clears the app-wide MGROUPS collection before a new login, if one exists.
        if (GaldezaApplication.MGROUPS != null)
            GaldezaApplication.MGROUPS.clear();
        customDialog = new CustomDialog(LoginActivity.this);
        customDialog.setButtonsText("取消", "设置");
        customDialog.setMessage("当前网络不可用，是否设置网络？");
        customDialog.setTitle("网络不可用");
        customDialog.setOperationListener(this);
        // The dialog offers to open settings; onRightClick launches them.
        if (!isNetAvailable()) {
            customDialog.show();
        }

        GaldezaApplication.onDBDestory();
        CollectionFaceDBManager.destory(); // 销毁数据库

        // These must be read before initViews, since it prefills the account and avatar from them.
        lastUser = SysConfigDBManager.getManager().queryValue("lastUser");
        lastUserIcon = SysConfigDBManager.getManager().queryValue("lastUserIcon");

        initViews();
        requester = HttpAPIRequester.getInstance();
        // Runs after initViews and after requester is set, because it writes into the edit fields
        // and may start a login at once.
        checkIsDoLogin();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.account);
        passwordEdit = (EditText) findViewById(R.id.password);
        findViewById(R.id.tv_reset_password).setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.login);
        loginBtn.setOnClickListener(this);
        accountEdit.setOnFocusChangeListener(this);
        userIcon = (WebImageView) findViewById(R.id.face);
        // With no remembered user, the fields stay empty and the default avatar stays.
        if (lastUser != null) {
            accountEdit.setText(lastUser.trim());
            accountEdit.setSelection(lastUser.length()); // 将光标移至文字末尾
            passwordEdit.requestFocus();
            if (lastUserIcon != null)
                userIcon.load(Constant.BuildIconUrl.getUserIconUrl(lastUserIcon.trim()), R.drawable.login_default_avatar);
        }
    }

    /**
     * 登录请求返回
     * 
     * @param reply
     */
    @Override
    public void onReplyReceived(final MsgBody reply) {
        // 处理登录请求返回
        if (reply.getKey().equals(CIMConstant.RequestKey.CLIENT_AUTH)) {
            hideProgressDialog();
            // "200" is the success code; codes 6 and 7 are handled below, and any other code only
            // hides the progress dialog.
            if (reply.getCode().equals("200")) {
                u = new User();
                u.account = (String) reply.get("account");
                // Saves the digest, not the typed text; a 6 to 16 character password becomes its
                // MD5 string.
                u.setPassword(storedPassword(passwordEdit.getText().toString().trim())); // 密码
                u.icon = (String) reply.get("icon");
                u.phone = (String) reply.get("phone");
                u.name = (String) reply.get("name");
                u.keyId = (String) reply.get("userId");
                u.setRefereesId((String) reply.get("refereesId"));
                String bg = (String) reply.get("backGroudPic"); // 背景图
                if (bg != null)
                    UBGDBManager.getManager().save(new UBGBean(u.keyId, bg));
                try {
                    UserDBManager.getManager().insert(u);
                    // The current user is set back to null right after the insert; a failed insert
                    // is only logged and the login still goes ahead.
                    GaldezaApplication.getInstance().setCurrentUser(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<HistoryUser> historyUser = HistoryUserDBManager.getManager().getHistoryUser();
                HistoryUser history = new HistoryUser();
                history.setUserPhone(u.phone);
                // 该手机号是否首次在本机登录
                boolean f = true;
                // Compares stored phones with the new one, null-safe on both sides. With phones A
                // and B on record, logging in with B sets f to false and inserts nothing. An empty
                // or missing history always counts as a first login.
                if (historyUser != null && !historyUser.isEmpty()) {
                    F.out(historyUser.toString());
                    for (HistoryUser his : historyUser) {
                        if (his.getUserPhone() == null ? history.getUserPhone() == null
                                : his.getUserPhone().equals(history.getUserPhone())) {
                            f = false;
                            break;
                        }
                    }
                    if (f)
                        HistoryUserDBManager.getManager().insert(history);
                } else {
                    HistoryUserDBManager.getManager().insert(history);
                    f = true;
                }
                // The first-login flag is handed on through the application's boolean cache.
                GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.USER_FIRST_LOGIN, f);
                loadFirendsComplete();
            } else if (reply.getCode().equals("6")) {
                // Reconnects with user auth turned off only when the connection has dropped, so a
                // retry can be made.
                if (!CIMConnectorManager.getManager(LoginActivity.this).isConnected()) {
                    CIMConnectorManager.setUserAuth(false);
                    CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST, Constant.CIM_SERVER_PORT,
                            "LoginActivity.onReplyReceived.ReturnCode.CODE_6");
                }
                showToask("登陆账号不存在或密码错误");
            } else if (reply.getCode().equals("7")) {
                if (!CIMConnectorManager.getManager(LoginActivity.this).isConnected()) {
                    CIMConnectorManager.setUserAuth(false);
                    CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST, Constant.CIM_SERVER_PORT,
                            "LoginActivity.onReplyReceived.ReturnCode.CODE_7");
                }
                showToask("用户账号已经冻结");
            }
        }
    }

    /**
     * 登录请求发送失败
     * 
     * @param exception
     * @param sent
     */
    @Override
    public void onSentFailed(java.lang.Exception exception, MsgBody sent) {
        hideProgressDialog();
        // A disabled session only triggers a reconnect when disconnected; no toast is shown.
        if (exception instanceof CIMSessionDisableException) {
            if (!CIMConnectorManager.getManager(LoginActivity.this).isConnected()) {
                CIMConnectorManager.setUserAuth(false);
                CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST, Constant.CIM_SERVER_PORT,
                        "LoginActivity.onSentFailed");
            }
        } else {
            // A failed CLIENT_AUTH send whose code is "301" is treated as a redirect; the new
            // timestamp, host and port come from the sent message's data.
            boolean isFailed = false;
            if (null != sent) {
                if ((sent.getKey().equals(CIMConstant.RequestKey.CLIENT_AUTH)) && (null != sent.getCode()) && (sent.getCode().equals("301")))
                    isFailed = true;
                if (isFailed) {
                    GaldezaApplication.timestamp = (String) sent.getData().get("timestamp");

                    Constant.CIM_SERVER_HOST = (String) sent.getData().get("host");
                    Constant.reSetSERVER_URL();
                    // The port must be stored as an Integer; a missing value throws
                    // NullPointerException on unboxing.
                    Constant.CIM_SERVER_PORT = (Integer) sent.getData().get("port");
                    URLConstant.reSet();
                    CIMConnectorManager.setUserAuth(false);
                    CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST, Constant.CIM_SERVER_PORT,
                            "LoginActivity.onSentFailed.301");
                    // Logs in again against the new host, taking the account and password from the
                    // edit fields.
                    doLogin();
                } else {
                    showToask("登录失败,请重试!");
                }
            }
        }

    }

    /**
     * 连接服务器成功
     */
    @Override
    public void onConnectionSucceed() {
        // Clears the timestamp set by the 301 redirect once a connection succeeds.
        GaldezaApplication.timestamp = null;
    }

    /**
     * The password as the log-in request sends it (GaldezaApplication.doLogin), so that no plain
     * text is stored.
     */
    private static String storedPassword(String password) {
        // Empty passwords and those longer than 16 characters come back unchanged; all others are
        // replaced by their MD5 digest.
        return StringUtils.isEmpty(password) || password.length() > 16 ? password : MD5Util.getMD5(password);
    }

    /**
     * 执行登录
     */
    private void doLogin() {

        // Reuses a User object that onSuccess may already have filled, then overwrites its account
        // and password.
        if (u == null)
            u = new User();
        u.account = accountEdit.getText().toString().trim();
        // u keeps the trimmed plain text, while the preferences get the digest; the preference is
        // written even when the later check fails.
        u.setPassword(passwordEdit.getText().toString().trim()); // 密码
        // 存取密码
        PreferencesUtils.putValueToSPMap(this, "user_pwd", storedPassword(passwordEdit.getText().toString().trim()));
        // 如果用户名密码都有效
        if (StringUtils.isNotEmpty(u.account) && StringUtils.isNotEmpty(u.getPassword())) {
            // 登陆时不强制更新好友列表，所以更新时间清空
            PreferencesUtils.putValueToSPMap(this, "constacts_time", "");
            // The max version preference is cleared along with the contacts update time.
            PreferencesUtils.putValueToSPMap(this, "maxversion", "");
            // The current user must be set before the connection opens; empty credentials skip
            // both steps, so nothing is sent.
            GaldezaApplication.getInstance().setCurrentUser(u);
            CIMConnectorManager.setUserAuth(false);
            CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST, Constant.CIM_SERVER_PORT, "LoginActivity");
        }

    }

    /**
     * 连接服务器失败
     */
    @Override
    public void onConnectionFailed(Exception exception) {
        hideProgressDialog();
        showToask("无法连接到服务器，请稍后再试!");
    }

    /**
     * 网络发生改变
     */
    @Override
    public void onNetworkChanged(NetworkInfo info) {
        if (!isNetAvailable()) {
            customDialog.show();
        }
    }

    /**
     * 检查网络是否可用
     */
    private boolean isNetAvailable() {
        // Also stores the manager and network info in fields; getActiveNetworkInfo returns null
        // when there is no network, which counts as unavailable.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化所有信息完成后,进入主界面
     */
    public void loadFirendsComplete() {
        hideProgressDialog();
        Intent intent = new Intent(this, HomeActivity.class);
        // Tells HomeActivity that it was opened from the login screen.
        intent.putExtra("source", LoginActivity.class.getSimpleName());
        startActivity(intent);
        // Finishing the activity means Back from the home screen does not return here.
        finish();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login:
            // Turns off clicks for 1000 ms so a double tap cannot start two logins.
            loginBtn.setClickable(false);
            loginBtn.postDelayed(new Runnable() {// 避免重复点击
                        @Override
                        public void run() {
                            loginBtn.setClickable(true);
                        }
                    },
                    1000);
            String account = accountEdit.getText().toString().trim();
            // The password is not trimmed here, so spaces count toward the 6 to 16 limit, but
            // doLogin trims before use.
            String password = passwordEdit.getText().toString();

            if (StringUtils.isEmpty(account)) {
                showToask(getString(R.string.tip_account_empty));
                break;
            }
            // 验证账号格式
            if (!(account.length() >= 6 && account.length() <= 20)) {
                showToask(getString(R.string.tip_account_format_error));
                break;
            }

            if (StringUtils.isEmpty(password)) {
                showToask(getString(R.string.tip_password_empty));
                break;
            }
            // 验证密码注册格式
            if (!(password.length() >= 6 && password.toString().length() <= 16)) {
                showToask(getString(R.string.tip_password_format_error));
                break;
            }

            // 用户名密码不为空
            if (!"".equals(account) && !"".equals(password)) {
                if (isNetAvailable()) {
                    doLogin();
                    // The progress dialog is shown after the connection is requested; the reply
                    // callbacks hide it.
                    showProgressDialog("正在登录，请稍后......");
                }
                // 无网络添加提示
                else {
                    customDialog.show();
                }
            }
            break;
        case R.id.tv_reset_password:
            Intent resetIntent = new Intent(this, ResetPasswordActivity.class);
            // The result comes back in onActivityResult, which does not check this request code.
            startActivityForResult(resetIntent, 10001);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Expects a "newUser" extra from the reset screen; it prefills the fields and logs in
            // at once.
            User newUser = (User) data.getSerializableExtra("newUser");
            accountEdit.setText(newUser.getAccount());
            passwordEdit.setText(newUser.getPassword());
            userIcon.load(Constant.BuildIconUrl.getUserIconUrl(newUser.icon), R.drawable.login_default_avatar);
            doLogin();
            showProgressDialog("正在登录，请稍后......");
        }
    }

    /**
     * 是否需要登录
     */
    private void checkIsDoLogin() {
        // When the screen is opened with a "newUser" extra, it logs in automatically with that
        // user's login name and password.
        User newUser = (User) getIntent().getSerializableExtra("newUser");
        if (newUser != null) {
            accountEdit.setText(newUser.getLoginUserName());
            passwordEdit.setText(newUser.getPassword());
            userIcon.load(Constant.BuildIconUrl.getUserIconUrl(newUser.icon), R.drawable.login_default_avatar);
            doLogin();
            showProgressDialog("正在登录，请稍后......");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 账号输入框失去焦点时查询用户详情
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when the account field loses focus and holds text.
        if (v.getId() == R.id.account && hasFocus == false) {
            if (accountEdit.getText().length() > 0) {
                if (accountEdit.getText().length() >= 6 && accountEdit.getText().length() <= 20) {
                    // The remembered user reuses the cached icon name without a network lookup,
                    // using a different placeholder drawable.
                    if (accountEdit.getText().toString().equals(lastUser)) {
                        userIcon.load(Constant.BuildIconUrl.getUserIconUrl(lastUserIcon), R.drawable.default_avatar);
                    } else {
                        // Stores the Editable itself, not its string, as the account parameter.
                        apiParams.put("account", accountEdit.getText());
                        // This activity is passed as the responder; a User result arrives in
                        // onSuccess.
                        requester.execute(new TypeReference<User>() {
                        }.getType(), null, URLConstant.USER_DETAILED_URL, this);
                    }
                } else {
                    showToask(getString(R.string.tip_account_format_error));
                }
            }
        }

    }

    /**
     * 回调处理
     */
    @Override
    public void onSuccess(Object process, List<?> data, Page page, String msg, String url) {
        User user = (User) process;
        if (user != null) {
            // Keeps the first user looked up, so doLogin later reuses that object.
            if (u == null) {
                u = user;
            }
            userIcon.load(Constant.BuildIconUrl.getUserIconUrl(user.icon), R.drawable.login_default_avatar);
        } else {
            // A null result means the lookup found no such account.
            showToask("该账号不存在,请检查用户名...");
        }
    }

    /**
     * Lookup failures are ignored; the avatar keeps what it last showed.
     */
    @Override
    public void onFailed(Exception e, String url) {
    }

    @Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }

    @Override
    public void onRequest(String url) {
    }

    @Override
    public void onLeftClick() {
        customDialog.dismiss();
    }

    @Override
    public void onRightClick() {
        customDialog.dismiss();
        // Opens the system's main settings screen rather than a Wi-Fi page.
        Intent wifiSettingsIntent = new Intent("android.settings.SETTINGS");
        startActivity(wifiSettingsIntent);

    }

    /**
     * Both buttons only dismiss the dialog; the user then logs in by hand.
     */
    private void showNullPWDDialog() {

        final CustomDialog delmsgDialog = new CustomDialog(this);

        delmsgDialog.setMessage("密码已失效，请重新登录");

        delmsgDialog.setTitle("提示");

        delmsgDialog.setButtonsText("取消", "确定");

        delmsgDialog.setOperationListener(new CustomDialog.OnOperationListener() {

            @Override
            public void onLeftClick() {
                delmsgDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                delmsgDialog.dismiss();
            }
        });

        delmsgDialog.show();
    }

}
