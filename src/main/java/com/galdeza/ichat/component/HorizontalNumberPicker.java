/*
 * A horizontal number stepper: a text field between subtract and add buttons, inflated from
 * item_horizontal_number_picker. Button clicks and typing both change the text, and the
 * TextWatcher callbacks enforce the limits. onTextChanged switches the buttons on or off and
 * clamps the value into 1..max, and afterTextChanged moves the cursor to the end and reports the
 * new value to OnDataChangedListener. getNumber reads the field back and replaces an empty or zero
 * value with 1.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdeza.ichat.R;
import com.galdeza.ichat.util.StringUtils;

public class HorizontalNumberPicker extends LinearLayout implements View.OnClickListener, TextWatcher {
    /**
     * Holds the last value a button click computed; reads use the field's text instead. The
     * starting 1 seeds the text in onFinishInflate.
     */
    private int                number   = 1;
    private EditText           etNumber;
    private ImageView          ivSubtract, ivAdd;
    private OnDataChangedListener listener = null;
    /**
     * -1 means no upper bound. 0 turns off both the zero-to-1 reset and the clamp to max.
     */
    private int                 max       = -1;

    private Context             context;

    public HorizontalNumberPicker(Context context) {
        super(context);
        this.context = context;
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout.
        LayoutInflater.from(this.context).inflate(R.layout.item_horizontal_number_picker, this);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.item_horizontal_number_picker, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        ivAdd = (ImageView) findViewById(R.id.iv_number_picker_add);
        // Only the add button is wired here. The text is set before the watcher is added, so the
        // initial "1" fires no onTextChanged and subtract stays without a listener, as it should
        // at 1.
        ivAdd.setOnClickListener(this);
        ivSubtract = (ImageView) findViewById(R.id.iv_number_picker_subtract);
        etNumber = (EditText) findViewById(R.id.et_number_picker);
        etNumber.setText(String.valueOf(number));
        etNumber.setSelection(String.valueOf(number).length());
        etNumber.addTextChangedListener(this);
        // When focus leaves, a value below 1 is replaced with "1"; empty text is left alone.
        etNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    if (!StringUtils.isEmpty(etNumber.getText().toString())) {
                        if (Integer.valueOf(etNumber.getText().toString()) < 1) {
                            etNumber.setText("1");
                        }
                    }
                }
            }
        });
    }

    public void setEms(int ems) {
        etNumber.setEms(ems);
    }

    /**
     * Empty text or "0" is rewritten to "1" and 1 is returned; "7" returns 7. Non-numeric text
     * makes Integer.valueOf throw NumberFormatException.
     */
    public Integer getNumber() {
        if (StringUtils.isEmpty(etNumber.getText().toString())) {
            etNumber.setText("1");
            return 1;
        } else {
            int num = Integer.valueOf(etNumber.getText().toString());
            if (num == 0) {
                etNumber.setText("1");
                return 1;
            } else {
                return num;
            }
        }

    }

    public void setNumber(int number) {
        etNumber.setText(number + "");
        etNumber.setSelection(String.valueOf(number).length());
    }

    /**
     * Text that fails to parse is ignored and the field keeps its value.
     */
    public void setNumber(String number) {
        try {
            setNumber(Integer.valueOf(number));
        } catch (Exception e) {

        }
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    public void inintData() {
        setNumber(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Empty text becomes "1", and a value of 1 or more is decremented, for example 3
            // becomes 2. The listener is removed at 1, so this path does not normally reach 0.
            case R.id.iv_number_picker_subtract:

                if (StringUtils.isEmpty(etNumber.getText().toString())) {
                    etNumber.setText("1");
                } else {
                    if (Integer.valueOf(etNumber.getText().toString()) >= 1) {
                        number = Integer.valueOf(etNumber.getText().toString()) - 1;
                        etNumber.setText(String.valueOf(number));
                    }

                }

                break;

            // Empty text becomes 1, otherwise the value goes up by one. With max 5 and text "5",
            // add has no listener, so it never produces 6.
            case R.id.iv_number_picker_add:
                if (StringUtils.isEmpty(etNumber.getText().toString())) {
                    number = 1;
                } else {
                    number = Integer.valueOf(etNumber.getText().toString()) + 1;
                }
                etNumber.setText(String.valueOf(number));
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text is skipped. The cursor is moved to the end so that programmatic setText calls
        // leave the caret after the digits.
        if (!StringUtils.isEmpty(s)) {
            etNumber.setSelection(etNumber.getText().toString().length());
            if (listener != null) {
                listener.onDataChanged(Integer.valueOf(etNumber.getText().toString()));
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!StringUtils.isEmpty(s)) {
            // Subtract is disabled at exactly 1 and enabled for any other value.
            if (Integer.valueOf(s.toString()) == 1) {
                ivSubtract.setOnClickListener(null);
            } else {
                ivSubtract.setOnClickListener(this);
            }

            // setNumber re-enters this watcher with "1", which then disables subtract.
            if (Integer.valueOf(s.toString()) == 0 && max != 0) {
                setNumber(1);
            }

            // With max 5, text "5" disables add and a typed "9" is rewritten to "5".
            if (max != -1) {
                if (Integer.valueOf(s.toString()) == max) {
                    ivAdd.setOnClickListener(null);
                } else {
                    ivAdd.setOnClickListener(this);
                }
                if (Integer.valueOf(s.toString()) > max && max != 0) {
                    setNumber(max);
                }
            }

        }
    }

    public interface OnDataChangedListener {
        public void onDataChanged(int number);

    }

    public void setMax(int max) {
        this.max = max;
    }

}
