/*
 * Lets the user pick Alipay or WeChat as the pay method and reports the choice as an integer
 * through WalletWay2Pay. The dialog is 6/7 of the display width; after integer division, 1080
 * pixels gives 924.
 */
package com.galdeza.ichat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.galdeza.ichat.R;

public class WalletWay2PayDialog extends Dialog implements
        View.OnClickListener {

    private WalletWay2Pay mWayBack;

    public WalletWay2PayDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.wallet_way2pay_dialog);
        WindowManager activityM = ((Activity) context).getWindowManager();// 获取窗口管理
        Display dis = activityM.getDefaultDisplay();// 获取屏幕大小
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dis.getWidth() / 7 * 6;
        getWindow().setAttributes(lp);
        findViewById(R.id.img_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.lin_wallet_dialog_alipay).setOnClickListener(this);
        findViewById(R.id.lin_wallet_dialog_wx).setOnClickListener(this);
    }

    public void setWayBack(WalletWay2Pay wayBack) {
        this.mWayBack = wayBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing with the icon reports nothing to the callback.
            case R.id.img_dialog_cancel:
                cancel();
                break;
            case R.id.lin_wallet_dialog_alipay:
                // Here the callback runs before cancel(). It is skipped when no WalletWay2Pay is
                // set, and either row still closes the dialog.
                if (mWayBack != null) {
                    mWayBack.wayback(0);
                }
                cancel();
                break;
            case R.id.lin_wallet_dialog_wx:
                if (mWayBack != null) {
                    mWayBack.wayback(1);
                }
                cancel();
                break;
        }

    }

    public interface WalletWay2Pay {
        /**
         * 
         * @param way 0表示支付宝 1表示微信
         */
        public void wayback(int way);
    }

}
