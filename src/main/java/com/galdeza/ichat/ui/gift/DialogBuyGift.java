/*
 * Dialog for buying a gift: it shows the gift's name, icon, unit price and total price, and checks
 * whether the user can pay. The caller builds it with a confirm listener, then calls show(gift).
 * show resets the number picker and fills the views for a count of 1. Changes in the picker come
 * back through onDataChanged, which recomputes the totals. On confirm, the caller reads getNumber
 * and getGiftId, then calls isWealthEnough(user). Only after that call do isNeedExchange,
 * getWealthNotEnoughHint and getIntent reflect the check.
 */
package com.galdeza.ichat.ui.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Gift;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.HorizontalNumberPicker;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.ui.wealth.GetCoinNumberActivity;

import java.text.NumberFormat;

public class DialogBuyGift extends Dialog implements HorizontalNumberPicker.OnDataChangedListener {

    private Button btnconfirm;
    private Button btnCancle;

    private TextView tvName;
    private TextView tvUnitPrice;
    private TextView tvUnit;
    private TextView tvTotalPrice;
    private TextView tvTotalUnit;
    private TextView tvAvailabilityCharm;
    private LinearLayout layoutAvailabilityCharm;
    private WebImageView ivIcon;
    private HorizontalNumberPicker numberPicker;


    private Context context;

    private Gift gift;
    /**
     * A target class is set only when the funds fall short even with exchange. A later passing
     * check does not clear it.
     */
    private Intent intent = new Intent();
    /**
     * Like intent, this hint is left unchanged when a check passes without exchange.
     */
    private String WealthNotEnoughHint;
    /**
     * True when the gift's own currency falls short but other balances converted together cover
     * the cost.
     */
    private boolean needExchange = false;

    /**
     * Grouping is turned off so 12000 displays as "12000" and not "12,000".
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();

    public DialogBuyGift(Context context, View.OnClickListener listener) {
        super(context, R.style.custom_dialog);
        this.setContentView(R.layout.dialog_buy_gift);
        this.context = context;
        numberFormat.setGroupingUsed(false);

        tvName = (TextView) findViewById(R.id.tv_gift_name);
        tvUnitPrice = (TextView) findViewById(R.id.tv_gift_unit_price);
        tvUnit = (TextView) findViewById(R.id.tv_gift_unit);
        tvTotalPrice = (TextView) findViewById(R.id.tv_gift_total_price);
        tvTotalUnit = (TextView) findViewById(R.id.tv_gift_total_unit);
        tvAvailabilityCharm = (TextView) findViewById(R.id.tv_gift_availability_charm);
        layoutAvailabilityCharm = (LinearLayout) findViewById(R.id.layout_gift_availability_charm);

        ivIcon = (WebImageView) findViewById(R.id.iv_gift_icon);

        numberPicker = (HorizontalNumberPicker) findViewById(R.id.np_gift_count);
        numberPicker.setOnDataChangedListener(this);

        btnconfirm = (Button) findViewById(R.id.dialogConfirmBtn);
        // Confirm handling belongs to the caller's listener, which is expected to run the wealth
        // check.
        btnconfirm.setOnClickListener(listener);

        View ivClose = findViewById(R.id.iv_dialog_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void show(Gift gift) {
        this.gift = gift;
        // The picker is reset before setData, which writes the totals for a count of 1.
        this.numberPicker.inintData();
        setData();
        super.show();
    }

    public int getNumber() {
        return numberPicker.getNumber();
    }

    public String getGiftId() {
        return gift.getKeyId();
    }

    public Gift getGift() {
        return gift;
    }

    private void setData() {
        tvName.setText(gift.getName());
        ivIcon.load(Constant.BuildIconUrl.getIconUrl(gift.getIcon()), R.drawable.icon_gift_rose_small);

        // The type strings are "3" for charm, "1" for gold and "2" for silver. Any other type
        // leaves the price views as they were. Charm gifts hide the availability-charm row.
        if (gift.getType().equals("3")) {//魅力值礼物
            tvUnitPrice.setText(String.valueOf(gift.getCharismata()));
            setCount(1);
            setUnit(context.getString(R.string.wealth_unit_charm));
            layoutAvailabilityCharm.setVisibility(View.GONE);
        } else if (gift.getType().equals("1")) {//金币礼物
            tvUnitPrice.setText(String.valueOf(numberFormat.format(gift.getGold())));
            setCount(1);
            setUnit(context.getString(R.string.wealth_unit_gb));
            layoutAvailabilityCharm.setVisibility(View.VISIBLE);
        } else if (gift.getType().equals("2")) {//银币礼物
            tvUnitPrice.setText(String.valueOf(numberFormat.format(gift.getSilver())));
            setCount(1);
            setUnit(context.getString(R.string.wealth_unit_silver));
            layoutAvailabilityCharm.setVisibility(View.VISIBLE);
        }
    }

    public boolean isNeedExchange() {
        return this.needExchange;
    }

    public boolean isWealthEnough(User user) {
        this.needExchange = false;
        if (gift.getType().equals("3")) {//魅力值礼物
            // Example: with 50 charm and a 20-charm gift ×2, 50 − 40 ≥ 0, so the user can pay
            // directly.
            if ((user.getCharismata() - (gift.getCharismata() * getNumber())) >= 0) {
                return true;
            } else {
                // In this fallback, one gold counts as 100 charm and one silver as 10. Example: a
                // 30-charm gift ×2 costs 60. With 10 charm and 1 gold the total is 110 ≥ 60, so
                // the purchase passes with needExchange set.
                if (((user.getUsableGold() * 100) + (user.getUsableSilver() * 10) + user
                        .getCharismata()) - (gift.getCharismata() * getNumber()) >= 0) {
                    this.WealthNotEnoughHint = "当前账户魅力值余额不足，是否直接兑换金币或者银币购买！";
                    this.needExchange = true;
                    return true;
                }
                this.WealthNotEnoughHint = "当前账户余额不足，请先充值再购买！";
                this.intent.setClass(this.context, GetCoinNumberActivity.class);
            }
        } else if (gift.getType().equals("1")) {//金币礼物
            // Gold gifts have no exchange fallback.
            if ((user.getUsableGold() - (gift.getGold() * getNumber())) >= 0) {
                return true;
            } else {
                this.WealthNotEnoughHint = "当前账户余额不足，请先充值再购买！";
                this.intent.setClass(this.context, GetCoinNumberActivity.class);
            }
        } else if (gift.getType().equals("2")) {//银币礼物
            if ((user.getUsableSilver() - (gift.getSilver() * getNumber())) >= 0) {
                return true;
            } else {
                // In this fallback, one gold counts as 10 silver. Example: with 5 silver and 1
                // gold, a 12-silver gift gives 15 − 12 ≥ 0, so exchange is offered.
                if (((user.getUsableGold() * 10) + (user.getUsableSilver())
                        - (gift.getSilver() * getNumber())) >= 0) {
                    this.WealthNotEnoughHint = "当前账户银币余额不足，是否直接兑换金币购买！";
                    this.needExchange = true;
                    return true;
                }
                this.WealthNotEnoughHint = "当前账户余额不足，请先充值再购买！";
                this.intent.setClass(this.context, GetCoinNumberActivity.class);
            }
        }
        // An unknown type, or any shortfall, ends here. An unknown type sets no hint and no
        // intent.
        return false;
    }

    private void setCount(int num) {
        if (gift.getType().equals("3")) {//魅力值礼物
            tvTotalPrice.setText(String.valueOf(gift.getCharismata() * num));
        } else if (gift.getType().equals("1")) {//金币礼物
            tvTotalPrice.setText(String.valueOf(numberFormat.format(gift.getGold() * num)));
            // For gold and silver gifts, the availability-charm row shows the gift's charismata
            // times the count; only the gold branch formats it.
            tvAvailabilityCharm.setText(String.valueOf(numberFormat.format(gift.getCharismata() * num)));
        } else if (gift.getType().equals("2")) {//银币礼物
            tvTotalPrice.setText(String.valueOf(numberFormat.format(gift.getSilver() * num)));
            tvAvailabilityCharm.setText(String.valueOf(gift.getCharismata() * num));
        }
    }

    private void setUnit(String unit) {
        tvUnit.setText(unit);
        tvTotalUnit.setText(unit);
    }

    @Override
    public void onDataChanged(int num) {
        setCount(num);
    }

    /**
     * Only meaningful after isWealthEnough returns false, when it points to GetCoinNumberActivity.
     */
    public Intent getIntent() {
        return this.intent;
    }

    public String getWealthNotEnoughHint() {
        return this.WealthNotEnoughHint;
    }
}
