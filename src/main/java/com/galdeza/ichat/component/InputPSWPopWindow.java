/*
 * A payment password popup. The constructor passes full width and wrapped height to
 * BasePopupWindow, then sets the payment method's icon and label from payway. 0 and 1 have
 * entries, and other values leave the layout's defaults. initViews finds the views, focuses the
 * password field and opens the soft keyboard after 300 ms through a one-shot Timer. The close icon
 * dismisses the window.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.wiget.PasswordInputView;

import java.util.Timer;
import java.util.TimerTask;

public class InputPSWPopWindow extends BasePopupWindow implements View.OnClickListener, TextWatcher {
    private PasswordInputView pswinput;
    private ImageView payimg;
    private TextView payname;

    public InputPSWPopWindow(View contentView, int payway) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The switch relies on initViews having filled payimg and payname during the super call. A
        // negative payway, such as -1, keeps the layout's defaults.
        if (payway >= 0) {
            switch (payway) {
                case 0:
                    payimg.setImageResource(R.drawable.paymode_broken);
                    payname.setText("零钱支付");
                    break;

                case 1:
                    payimg.setImageResource(R.drawable.paymode_jcard);
                    payname.setText("聚卡支付");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void initViews() {
        payimg = (ImageView) findViewById(R.id.iv_payimg);
        payname = (TextView) findViewById(R.id.tv_payname);

        pswinput = (PasswordInputView) findViewById(R.id.et_pswinput);

        pswinput.setFocusable(true);
        pswinput.setFocusableInTouchMode(true);
        pswinput.requestFocus();
        pswinput.addTextChangedListener(this);

        findViewById(R.id.iv_inputclose).setOnClickListener(this);

        // show the soft keyboard shortly after the window appears
        final Timer timer = new Timer();
        // The keyboard request runs on the Timer's own thread after 300 ms, and cancel ends that
        // thread after this single run.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputmanager = (InputMethodManager) pswinput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanager.showSoftInput(pswinput, 0);
                timer.cancel();
            }

        }, 300);

    }

    @Override
    public void initEvents() {
    }

    @Override
    public void init() {
    }

    @Override
    public void onClick(View v) {
        // The close icon is the only view wired to this listener.
        switch (v.getId()) {
            case R.id.iv_inputclose:
                dismiss();
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = pswinput.getText().length();
    }

}
