/*
 * Fills this LinearLayout with one padded square icon per gift, or with a single message when
 * there are none. Sizes are computed once at construction from the screen width. setData rebuilds
 * the children from scratch on every call.
 */
package com.galdeza.ichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.NewGiftTempBean;
import com.galdeza.ichat.component.GiftImageView;
import com.galdeza.ichat.util.PixelUtil;

import java.util.List;

/**
 * 每行5个礼物
 * 
 */
public class UserDetailGiftLayout extends LinearLayout {
	
	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams ivParams;
	private int ivPadding;
	private Context context;

	public UserDetailGiftLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public UserDetailGiftLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public UserDetailGiftLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		// Five icons fill the screen width minus 20dp; for a 1080-pixel screen where 20dp is 60
		// px, (1080 - 60) / 5 = 204 px.
		int giftWidth = (PixelUtil.getWidth(context) - PixelUtil.dp2px(context, 20f)) / 5;
		// One instance is shared by every icon view.
		ivParams = new LinearLayout.LayoutParams(giftWidth, giftWidth);
		ivPadding = PixelUtil.dp2px(context, 10f);
	}

	public void setData(List<NewGiftTempBean> data,boolean isSelf) {
		// Clears earlier children so repeated calls do not stack up.
		removeAllViews();
		int length = data.size();
		if (length == 0) {
			// With width 0 and the only weight, the message takes all remaining width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f);
			TextView tv = new TextView(context);
			if(isSelf){
				tv.setText("您还有收到礼物");
			}else{
				tv.setText("该用户还没收到礼物，赶紧送他/她礼物吧");
			}
			int padding = PixelUtil.dp2px(context, 10f);
			tv.setTextColor(getResources().getColor(R.color.main_text_color));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, padding, padding, padding);
			tv.setLayoutParams(params);
			addView(tv);
		} else {
			// Each gift adds one icon, in list order.
			for (int i = 0; i < length; i++) {
				NewGiftTempBean gift = data.get(i);
				GiftImageView imageView = new GiftImageView(context);
				// The icon name is turned into a full URL before loading.
				imageView.load(Constant.BuildIconUrl.getIconUrl(gift.getIcon()));
				imageView.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setLayoutParams(ivParams);
				addView(imageView);
			}
		}
	}
}
