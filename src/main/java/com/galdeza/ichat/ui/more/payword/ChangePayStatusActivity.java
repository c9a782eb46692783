/*
 * Lets the current user switch payment-password checking on or off. initViews preselects the radio
 * button that matches the stored user flag, and the submit button is enabled only while the
 * selection differs from that flag. changePayStatus checks for a six-character password, then
 * stages userId, the MD5 of the password and a status of "0" or "1" in apiParams and sends the
 * request. onSuccess writes the new status back to the local user record and saves it, or reacts
 * to the server's error codes, including a switch to SetPayWordActivity when no password has been
 * set yet.
 */
package com.galdeza.ichat.ui.more.payword;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 开启或者关闭支付密码状态的界面
 */
public class ChangePayStatusActivity extends CommonBaseActivity implements OnClickListener,
        HttpAPIResponser {

    /**
     * Loaded once when the activity is constructed; onSuccess changes this same object and saves
     * it through modifyProfile.
     */
    private User user = UserDBManager.getManager().getCurrentUser();
    private HttpAPIRequester requester;

    private Button btnBack;
    private Button btnSubmit;
    private EditText etPayWord;
    private RadioGroup statusRdoGroup;
    private RadioButton rbPayOn, rbPayOff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_status);
        initViews();
    }

    private void initViews() {
        ((TextView) this.findViewById(R.id.TITLE_TEXT)).setText("支付密码状态");
        this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        btnBack = (Button) this.findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        etPayWord = (EditText) this.findViewById(R.id.et_payword);
        statusRdoGroup = (RadioGroup) this.findViewById(R.id.rg_pay_status);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        rbPayOn = (RadioButton) findViewById(R.id.rb_pay_status_on);
        rbPayOff = (RadioButton) findViewById(R.id.rb_pay_status_off);
        btnSubmit.setOnClickListener(this);

        // The initial selection is made before the listener below is attached, so it does not
        // toggle the submit button.
        if (user.isNeedPayPwd()) {
            rbPayOn.setChecked(true);
        } else {
            rbPayOff.setChecked(true);
        }
        statusRdoGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Submit is enabled only when the chosen state differs from the stored one. With
                // the flag already on, picking On disables it and picking Off enables it; with the
                // flag off, the reverse applies.
                if (checkedId == rbPayOn.getId()) {

                    if (user.isNeedPayPwd()) {
                        btnSubmit.setEnabled(false);
                    } else {
                        btnSubmit.setEnabled(true);
                    }
                } else if (checkedId == rbPayOff.getId()) {
                    if (user.isNeedPayPwd()) {
                        btnSubmit.setEnabled(true);
                    } else {
                        btnSubmit.setEnabled(false);
                    }
                }
            }
        });

        requester = HttpAPIRequester.getInstance();
        // userId is put here once and stays in apiParams for every later submit; changePayStatus
        // only overwrites payPassword and status.
        apiParams.put("userId", user.getKeyId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            changePayStatus();
            break;
        case R.id.TOP_BACK_BUTTON:
            finish();
            break;
        }
    }

    private void changePayStatus() {
        // Empty input gets its own message. Otherwise the trimmed text must be exactly 6
        // characters, so " 123456 " passes and is hashed without the spaces.
        if (StringUtils.isEmpty(etPayWord.getText())) {
            showToask(getString(R.string.tip_payword_empty));
            etPayWord.requestFocus();
        } else if (etPayWord.getText().toString().trim().length() != 6) {
            showToask(getString(R.string.tip_payword_format_error));
            etPayWord.requestFocus();
        } else {
            apiParams.put("payPassword", MD5Util.getMD5(etPayWord.getText().toString().trim()));
            // Anything other than the Off button maps to "1", so status is always "0" or "1".
            if (statusRdoGroup.getCheckedRadioButtonId() == R.id.rb_pay_status_off) {
                apiParams.put("status", "0");
            } else {
                apiParams.put("status", "1");
            }

            requester.execute(null, null, URLConstant.USER_CHANGE_PAYSTATUS, this);
            showProgressDialog("正在修改，请稍候");
        }
    }

    @Override
    public void onSuccess(Object resultObj, List<?> resultList, Page page, String resultCode,
            String url) {
        hideProgressDialog();
        if (URLConstant.USER_CHANGE_PAYSTATUS.equals(url)) {
            if ("200".equals(resultCode)) {
                showToask("修改成功");
                // Reads back the status just sent. Parsing it and appending "" turns "0" or "1"
                // into the same string, which becomes the user's enable flag and is persisted
                // before the screen closes.
                user.setPayPwdEnable(Integer.parseInt((String) apiParams.get("status")) + "");
                F.e("onSuccess==============" + user);
                UserDBManager.getManager().modifyProfile(user);
                this.finish();
            } else if ("10".equals(resultCode)) {
                showToask("支付密码错误");
                etPayWord.requestFocus();
            } else if ("48".equals(resultCode)) {
                showToask("支付密码未设置，请先设置支付密码");
                intent.setClass(this, SetPayWordActivity.class);
                this.startActivity(intent);
                finish();
            } else {
                showToask("修改失败");
            }
        }
    }

    @Override
    public void onFailed(Exception exp, String url) {
        hideProgressDialog();
        showToask("修改失败");
    }

    @Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }

    @Override
    public void onRequest(String url) {
        // Shows the same progress text that changePayStatus already shows after calling execute.
        showProgressDialog("正在修改，请稍候");
    }
}
