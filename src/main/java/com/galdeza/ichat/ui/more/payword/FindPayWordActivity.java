/*
 * Resets a forgotten payment password using a verification code. The captcha button calls
 * askForCaptcha, which replaces apiParams with checkType 4 and userId and requests a code; a reply
 * of 200 or 9 sets the button's tag to true. setPayWord requires a six-character new password,
 * that tag and a six-character code. It then replaces apiParams with userId, the MD5 of the new
 * password and the code, and sends them. onSuccess and onFailed branch on the URL to tell the two
 * requests apart.
 */
package com.galdeza.ichat.ui.more.payword;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CaptchaButton;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.MD5Util;

import java.util.List;
import java.util.Map;

/**
 * 找回支付密码的界面
 */
public class FindPayWordActivity extends CommonBaseActivity implements OnClickListener,
        HttpAPIResponser {

    private User user = UserDBManager.getManager().getCurrentUser();
    private HttpAPIRequester requester;

    private Button btnBack;
    private Button btnSubmit;
    private EditText etPayWord;
    private EditText etCheckCode;
    /**
     * Its view tag also serves as the "code requested" flag that setPayWord reads.
     */
    private CaptchaButton btnCaptcha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_payword);
        initViews();
    }

    private void initViews() {
        ((TextView) this.findViewById(R.id.TITLE_TEXT)).setText("找回支付密码");
        this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        btnBack = (Button) this.findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        etPayWord = (EditText) this.findViewById(R.id.et_payword);
        etCheckCode = (EditText) findViewById(R.id.et_check_code);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnCaptcha = (CaptchaButton) findViewById(R.id.btn_ask_captcha);

        btnSubmit.setOnClickListener(this);
        btnCaptcha.setOnClickListener(this);

        requester = HttpAPIRequester.getInstance();

    }

    private void askForCaptcha() {
        // Clearing first keeps keys from an earlier submit, such as newPayPWD and code, out of the
        // captcha request.
        apiParams.clear();
        apiParams.put("checkType", 4);
        apiParams.put("userId", user.getKeyId());
        requester.execute(apiParams, URLConstant.USER_CHECKCODE_URL, this);
        showProgressDialog("正在获取验证码，请稍候");
    }

    private void setPayWord() {
        if (etPayWord.getText().toString().length() != 6) {
            showToask(getString(R.string.tip_payword_format_error));
            etPayWord.requestFocus();
        } else {
            // A missing tag counts as false, so a submit before any successful captcha reply only
            // shows a toast. Once set, the tag stays true for the life of the activity.
            boolean hasGetCaptcha = btnCaptcha.getTag() == null ? false : (Boolean) btnCaptcha
                    .getTag();
            if (!hasGetCaptcha) {
                showToask("请先获取验证码");
            } else {
                // The code is trimmed both for the length check and for the value sent, while the
                // password is checked and hashed untrimmed.
                if (etCheckCode.getText().toString().trim().length() != 6) {
                    showToask(getString(R.string.tip_captcha_format_error));
                    etCheckCode.requestFocus();
                } else {
                    apiParams.clear();
                    apiParams.put("userId", user.getKeyId());
                    apiParams.put("newPayPWD", MD5Util.getMD5(etPayWord.getText().toString()));
                    apiParams.put("code", etCheckCode.getText().toString().trim());
                    requester.execute(null, null, URLConstant.USER_FORGET_PAYPWD, this);
                }
            }
        }
    }

    @Override
    public void onSuccess(Object resultObj, List<?> resultList, Page page, String resultCode,
            String url) {
        hideProgressDialog();
        if (URLConstant.USER_CHECKCODE_URL.equals(url)) {
            if ("200".equals(resultCode)) {
                showToask("验证码发送成功，请注意查收");
                btnCaptcha.startCountdown();
                // Only code 200 starts the countdown. Code 9 also sets the tag, so submission is
                // unlocked even though no new countdown starts.
                btnCaptcha.setTag(true);

            } else if ("3".equals(resultCode)) {
                showToask("该手机号码已注册");
            } else if ("9".equals(resultCode)) {
                showToask("验证码已发送，请稍候再试");
                btnCaptcha.setTag(true);
            } else {
                showToask("获取验证码失败");
            }
        } else if (URLConstant.USER_FORGET_PAYPWD.equals(url)) {
            if ("200".equals(resultCode)) {
                showToask("设置成功");
                this.finish();
            } else if ("1".equals(resultCode)) {
                showToask("验证码错误");
            } else if ("2".equals(resultCode)) {
                showToask("验证码已过期");
            } else {
                showToask("设置失败");
            }
        }
    }

    @Override
    public void onFailed(Exception exp, String url) {
        hideProgressDialog();
        // Each known URL gets its own failure message; a failure on any other URL only hides the
        // dialog.
        if (url.equals(URLConstant.USER_CHECKCODE_URL)) {
            showToask("获取验证码失败！");
        } else if (URLConstant.USER_FORGET_PAYPWD.equals(url)) {
            showToask("设置失败！");
        }
    }

    @Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }

    @Override
    public void onRequest(String url) {
        showProgressDialog("正在设置，请稍候");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ask_captcha:
            askForCaptcha();
            break;
        case R.id.btn_submit:
            setPayWord();
            break;
        case R.id.TOP_BACK_BUTTON:
            finish();
            break;
        }
    }

}
