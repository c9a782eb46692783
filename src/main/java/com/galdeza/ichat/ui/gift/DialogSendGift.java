/*
 * Shows one gift in a dialog and checks whether the user can pay for the quantity they pick. The
 * view shows the gift's name, price, owned count and icon, plus a quantity picker and a message
 * field. The caller calls show(gift, type), which stores both and fills the views before
 * displaying. After the caller-supplied confirm listener fires, the caller runs isMyGiftEnough and
 * isWealthEnough, which read the picker count and set reduceGiftNum, type, needExchange, the hint
 * text and the intent. The caller then reads these through the getters.
 */
package com.galdeza.ichat.ui.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Gift;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.HorizontalNumberPicker;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.ui.wealth.GetCoinNumberActivity;
import com.galdeza.ichat.util.StringUtils;

import java.text.NumberFormat;

public class DialogSendGift extends Dialog {

	private TextView tvName, tvPrice, tvCount;
	private WebImageView ivIcon;
	private HorizontalNumberPicker numberPicker;
	private EditText etSendMessage;
	private Gift gift;
	private String WealthNotEnoughHint;
	private NumberFormat numberFormat = NumberFormat.getInstance();
	private Intent intent = new Intent();
	/**
	 * With "0", owned gifts are ignored and the full picked count is charged. Any other value
	 * charges only the count beyond gift.getNum(). isMyGiftEnough switches this to "2" when owned
	 * stock falls short.
	 */
	private String type = "1";
	/**
	 * How many owned gifts to consume, as set by isMyGiftEnough.
	 */
	private int reduceGiftNum = 0;
	/**
	 * Reset on each isWealthEnough call, and set true only when the balance is covered by counting
	 * another currency.
	 */
	private boolean needExchange = false;

	public DialogSendGift(Context context, View.OnClickListener confirmListener) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_send_gift);

		tvName = (TextView) findViewById(R.id.tv_gift_name);
		tvPrice = (TextView) findViewById(R.id.tv_gift_unit_price);
		tvCount = (TextView) findViewById(R.id.tv_gift_count);
		ivIcon = (WebImageView) findViewById(R.id.iv_gift_icon);
		etSendMessage = (EditText) findViewById(R.id.et_send_gift_msg);
		numberPicker = (HorizontalNumberPicker) findViewById(R.id.np_gift_count);

		// The dialog runs no checks of its own on confirm; the caller's listener must do them.
		findViewById(R.id.dialogSendGiftConfirmBtn).setOnClickListener(confirmListener);
		findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Reads gift, so show must set it first. The picker and message are reset so a reused dialog
	 * starts clean.
	 */
	private void setData() {
		numberPicker.inintData();
		etSendMessage.setText("");
		etSendMessage.setHint("您想说的话");
		tvName.setText(gift.getName());
		if (StringUtils.isNotEmpty(gift.getNum())) {
			findViewById(R.id.layout_gift_count).setVisibility(View.VISIBLE);
			tvCount.setText(String.valueOf(gift.getNum()));
		} else {
			findViewById(R.id.layout_gift_count).setVisibility(View.GONE);
		}
		ivIcon.load(Constant.BuildIconUrl.getIconUrl(gift.getIcon()), R.drawable.icon_gift_rose_small);
		// The price label follows the gift type: "3" is charismata, "1" is gold, "2" is silver.
		// Other types leave the label's earlier text.
		if (gift.getType().equals("3")) {
			tvPrice.setText(String.valueOf(gift.getCharismata()) + " " + getContext().getString(R.string.wealth_unit_charm));
		} else if (gift.getType().equals("1")) {
			tvPrice.setText(numberFormat.format(gift.getGold()) + " " + getContext().getString(R.string.wealth_unit_gb));
		} else if (gift.getType().equals("2")) {
			tvPrice.setText(numberFormat.format(gift.getSilver()) + " " + getContext().getString(R.string.wealth_unit_silver));
		}
	}

	/**
	 * Example: with 3 owned and 5 picked, reduceGiftNum becomes 3, type becomes "2", and it
	 * returns false. With 2 picked, it sets 2 and returns true. Type "0" returns true without
	 * touching reduceGiftNum.
	 */
	public boolean isMyGiftEnough() {
		if ("0".equals(type)) {
			return true;
		}
		if (gift.getNum() >= getNumber()) {
			reduceGiftNum = getNumber();
			return true;
		} else {
			reduceGiftNum = gift.getNum();
			type = "2";
			return false;
		}
	}

	/**
	 * The shortfall is picked minus owned, e.g. 5 - 3 = 2.
	 */
	public String getMyGiftNotEnoughStr() {
		return "当前只有" + gift.getNum() + "个礼物，您选择" + getNumber() + "个，还需购买" + (getNumber() - gift.getNum()) + "个";
	}

	/**
	 * The user's charismata is added and then subtracted, so the fallback test counts only gold at
	 * 100 and silver at 10. Example: charm price 50, 2 picked, user charm 40, gold 1: 40 - 100 <
	 * 0, but 100 - 100 = 0, so it returns true with needExchange set. On failure, the hint is set
	 * and the intent targets GetCoinNumberActivity; an unknown type returns false and changes
	 * neither.
	 */
	public boolean isWealthEnough(User user) {
		needExchange = false;
		if (gift.getType().equals("3")) {
			if (type.equals("0")) {
				if (user.getCharismata() - gift.getCharismata() * getNumber() >= 0) {
					return true;
				} else {
					if (user.getUsableGold() * 100 + user.getUsableSilver() * 10 + user.getCharismata() - user.getCharismata()
							- gift.getCharismata() * getNumber() >= 0) {
						needExchange = true;
						WealthNotEnoughHint = "当前账户魅力值余额不足，是否直接兑换金币或者银币购买！";
						return true;
					}
				}
			} else {
				if (user.getCharismata() - gift.getCharismata() * (getNumber() - gift.getNum()) >= 0) {
					return true;
				} else {
					if (user.getUsableGold() * 100 + user.getUsableSilver() * 10 + user.getCharismata() - user.getCharismata()
							- gift.getCharismata() * (getNumber() - gift.getNum()) >= 0) {
						needExchange = true;
						WealthNotEnoughHint = "当前账户魅力值余额不足，是否直接兑换金币或者银币购买！";
						return true;
					}
				}
			}
			WealthNotEnoughHint = "当前账户余额不足，请先充值再购买！";
			intent.setClass(getContext(), GetCoinNumberActivity.class);
		} else if (gift.getType().equals("1")) {
			if (type.equals("0")) {
				if (user.getUsableGold() - gift.getGold() * getNumber() >= 0) {
					return true;
				}
			} else {
				if (user.getUsableGold() - (gift.getGold() * (getNumber() - gift.getNum())) >= 0) {
					return true;
				}
			}
			WealthNotEnoughHint = "当前账户余额不足，请先充值再购买！";
			intent.setClass(getContext(), GetCoinNumberActivity.class);
		} else if (gift.getType().equals("2")) {
			// Gold counts as 10 silver here. Example: price 30, 1 picked, silver 20, gold 1: 20 -
			// 30 < 0, but 10 + 20 - 30 = 0.
			if (type.equals("0")) {
				if (user.getUsableSilver() - gift.getSilver() * getNumber() >= 0) {
					return true;
				} else {
					if (user.getUsableGold() * 10 + user.getUsableSilver() - gift.getSilver() * getNumber() >= 0) {
						WealthNotEnoughHint = "当前账户银币余额不足，是否直接兑换金币购买！";
						needExchange = true;
						return true;
					}
				}
			} else {
				if (user.getUsableSilver() - gift.getSilver() * (getNumber() - gift.getNum()) >= 0) {
					return true;
				} else {
					if (user.getUsableGold() * 10 + user.getUsableSilver() - gift.getSilver() * (getNumber() - gift.getNum()) >= 0) {
						WealthNotEnoughHint = "当前账户银币余额不足，是否直接兑换金币购买！";
						needExchange = true;
						return true;
					}
				}
			}
			WealthNotEnoughHint = "当前账户余额不足，请先充值再购买！";
			intent.setClass(getContext(), GetCoinNumberActivity.class);
		}
		return false;
	}

	public int getNumber() {
		return numberPicker.getNumber();
	}

	public String getGiftId() {
		return gift.getKeyId();
	}

	public String getGiftIcon() {
		return gift.getIcon();
	}

	public String getLeaveMessage() {
		return etSendMessage.getText().toString().trim();
	}

	public Gift getGift() {
		return gift;
	}

	/**
	 * The same Intent object is reused, and it gets a target class only when isWealthEnough fails.
	 */
	public Intent getIntent() {
		return intent;
	}

	public CharSequence getWealthNotEnoughHint() {
		return WealthNotEnoughHint;
	}

	public void show(Gift gift, String type) {
		this.gift = gift;
		this.type = type;
		setData();
		super.show();
	}

	public String getType() {
		return type;
	}

	public int getReduceGiftNum() {
		return reduceGiftNum;
	}

	/**
	 * Lets the caller override type, including the "2" that isMyGiftEnough may have set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public boolean isNeedExchange() {
		return needExchange;
	}
}
