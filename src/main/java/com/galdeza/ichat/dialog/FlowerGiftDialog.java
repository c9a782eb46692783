package com.galdeza.ichat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.galdeza.ichat.R;
import com.galdeza.ichat.view.GoldFlowerView;

/**
 * 送礼物的酷炫效果
 */
public class FlowerGiftDialog extends Dialog {

    private Handler handler;
    private GoldFlowerView flowerview;

    /**
     * The context must be an Activity because of the cast below. The dialog is made as wide as the
     * default display.
     */
    public FlowerGiftDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_flower_gift);
        WindowManager wm = ((Activity) context).getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = d.getWidth();
        getWindow().setAttributes(lp);
        flowerview = (GoldFlowerView) findViewById(R.id.goldflowerview);
        // The handler is bound to the looper of the constructing thread. Each message it gets
        // closes the dialog and stops the flower animation.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                FlowerGiftDialog.this.cancel();
                flowerview.stopFlower();
            }
        };
    }

    /**
     * 播放动画并显示，3秒后自动关闭
     *
     * @param giftType
     */
    public void show(String giftType) {
        // The flower type is loaded before the animation starts. The dialog is then shown, and a
        // message is queued to close it after 3000 ms. Any earlier pending close message is dropped.
        flowerview.loadFlower(giftType);
        flowerview.startFlower();
        super.show();
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 3000);
    }

    /**
     * The tag is stored on the flower view, not on the dialog.
     */
    public void setTag(Object obj) {
        flowerview.setTag(obj);
    }

    public Object getTag() {
        return flowerview.getTag();
    }

}
