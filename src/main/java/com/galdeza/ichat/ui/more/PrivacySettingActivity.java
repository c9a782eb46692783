/*
 * Shows the payment-password part of the privacy screen. On every resume it reloads the current
 * user from UserDBManager and checks isHasSetPayPwd. If no password is set it shows only the
 * set-password row; otherwise it shows the change, recover and verification-status rows. Each
 * visible row goes through onClick, which opens its own activity using the shared intent. Because
 * setData runs in onResume, returning from a payment-password screen re-reads the user and can
 * switch which rows are visible.
 */
package com.galdeza.ichat.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.payword.ChangePayStatusActivity;
import com.galdeza.ichat.ui.more.payword.ChangePayWordActivity;
import com.galdeza.ichat.ui.more.payword.FindPayWordActivity;
import com.galdeza.ichat.ui.more.payword.SetPayWordActivity;

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends CommonBaseActivity implements
        View.OnClickListener
{
    private Button btnBack;// 返回
    /**
     * Reloaded on each setData call, so it reflects the database as of the last resume.
     */
    private User user;
    private RelativeLayout btnSetPayWord;//设置支付密码
    private RelativeLayout btnChangePayWord;//修改支付密码
    private RelativeLayout btnFindPayWord;//找回支付密码
    private RelativeLayout btnSetPayStatus;//设置包红包时是否需要验证
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        initViews();
    }

    /**
     * Wires the back button and three of the four rows here; the set-password row gets its
     * listener in setData, and only when no payment password exists.
     */
    private void initViews()
    {
        ((TextView) findViewById(R.id.TITLE_TEXT)).setText("隐私");
        (findViewById(R.id.LAYOUT_TOP_BACK)).setVisibility(View.VISIBLE);
        btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        
        btnSetPayWord = (RelativeLayout) findViewById(R.id.btn_set_payword);
        btnChangePayWord = (RelativeLayout) findViewById(R.id.btn_change_payword);
        btnFindPayWord = (RelativeLayout) findViewById(R.id.btn_find_payword);
        btnSetPayStatus = (RelativeLayout) findViewById(R.id.btn_set_payword_status);
        
        btnChangePayWord.setOnClickListener(this);
        btnFindPayWord.setOnClickListener(this);
        btnSetPayStatus.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshing here rather than in onCreate lets the row set change after the user comes
        // back from a payment-password screen.
        setData();
    }

    /**
     * 设置数据
     */
    public void setData()
    {
        user = UserDBManager.getManager().getCurrentUser();
        F.e(user);
        // With a password set, the set row is hidden and the other three are shown; without one it
        // is the reverse, so exactly one of the two groups is visible at a time.
        if(user.isHasSetPayPwd()){
            btnSetPayWord.setVisibility(View.GONE);
            btnChangePayWord.setVisibility(View.VISIBLE);
            btnFindPayWord.setVisibility(View.VISIBLE);
            btnSetPayStatus.setVisibility(View.VISIBLE);
        } else {
            btnSetPayWord.setVisibility(View.VISIBLE);
            btnChangePayWord.setVisibility(View.GONE);
            btnFindPayWord.setVisibility(View.GONE);
            btnSetPayStatus.setVisibility(View.GONE);
            btnSetPayWord.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view id; each row case reuses the intent field by setting its
        // target class before startActivity.
        switch (v.getId())
        {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            // Reachable only while this row is visible and has a listener, that is, when
            // isHasSetPayPwd was false at the last setData.
            case R.id.btn_set_payword:
                // 设置支付密码
                intent.setClass(this, SetPayWordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_change_payword:
                // 修改支付密码
                intent.setClass(this, ChangePayWordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_find_payword:
                // 找回支付密码
                intent.setClass(this, FindPayWordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_set_payword_status:
                // 设置支付验证状态
                intent.setClass(this, ChangePayStatusActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
