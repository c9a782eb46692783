/*
 * Changes the payment password. changePayWord checks that the old and new entries are each exactly
 * six characters and differ from each other. It then hashes both with MD5, puts them into
 * apiParams with userId and sends the request. onSuccess closes the screen on code 200, reports a
 * wrong old password on code 10 and a generic failure otherwise; the local user record is not
 * modified here.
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
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.MD5Util;

import java.util.List;
import java.util.Map;

/**
 * 修改支付密码的界面
 */
public class ChangePayWordActivity extends CommonBaseActivity implements OnClickListener,
        HttpAPIResponser {

    /**
     * Only its keyId is read, when the request is built.
     */
    private User user = UserDBManager.getManager().getCurrentUser();
    private HttpAPIRequester requester;

    private Button btnBack;
    private Button btnSubmit;
    private EditText etOldPayWord;
    private EditText etNewPayWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_payword);
        initViews();
    }

    private void initViews() {
        ((TextView) this.findViewById(R.id.TITLE_TEXT)).setText("修改支付密码");
        this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        btnBack = (Button) this.findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        etOldPayWord = (EditText) this.findViewById(R.id.oldPassword);
        etNewPayWord = (EditText) this.findViewById(R.id.newPassword);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        requester = HttpAPIRequester.getInstance();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            changePayWord();
            break;
        case R.id.TOP_BACK_BUTTON:
            finish();
            break;
        }
    }

    private void changePayWord() {
        // Lengths are measured on the raw text without trimming, so spaces count toward the six
        // characters and are hashed as well.
        if (etOldPayWord.getText().toString().length() != 6) {
            showToask("旧支付密码为6位数字");
            etOldPayWord.requestFocus();
        } else if (etNewPayWord.getText().toString().length() != 6) {
            showToask("新支付密码为6位数字");
            etNewPayWord.requestFocus();
        } else if (etOldPayWord.getText().toString().equals(etNewPayWord.getText().toString())) {
            showToask("新支付密码与旧支付密码一样");
            etNewPayWord.requestFocus();
        } else {
            // apiParams is filled only after all checks pass. The only progress dialog in this
            // class is the one in onRequest.
            apiParams.put("userId", user.getKeyId());
            apiParams.put("oldPayPWD", MD5Util.getMD5(etOldPayWord.getText().toString()));
            apiParams.put("newPayPWD", MD5Util.getMD5(etNewPayWord.getText().toString()));
            requester.execute(null, null, URLConstant.USER_MODIFY_PAYPWD, this);
        }
    }

    @Override
    public void onSuccess(Object resultObj, List<?> resultList, Page page, String resultCode,
            String url) {
        hideProgressDialog();
        // Responses for any other URL only hide the dialog.
        if (URLConstant.USER_MODIFY_PAYPWD.equals(url)) {
            if ("200".equals(resultCode)) {
                showToask("修改成功");
                this.finish();
            } else if ("10".equals(resultCode)) {
                // Code 10 leaves both fields as entered so the user can correct the old password
                // and resubmit.
                showToask("旧支付密码错误");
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
        showProgressDialog("正在修改，请稍候");
    }
}
