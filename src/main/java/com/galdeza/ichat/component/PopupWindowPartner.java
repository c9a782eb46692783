/*
 * Shows the partner dropdown menu below an anchor view, with entries that open
 * PartnerApplyActivity, PartnerProgressQueryActivity and JBeanWithdrawalActivity. It keeps one
 * popup in static fields. Each showWindow call replaces that popup, and dissWindow clears it;
 * every entry calls dissWindow before starting its Activity.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.more.newwallet.JBeanWithdrawalActivity;
import com.galdeza.ichat.ui.trendcenter.PartnerApplyActivity;
import com.galdeza.ichat.ui.trendcenter.PartnerProgressQueryActivity;

/**
 * The partner menu: same pattern as PopupWindowCreatTalk with a different layout. The Activity is
 * captured by the listeners rather than stored in a static field.
 */
public class PopupWindowPartner {

	/**
	 * Content inflated from popwindow_2; nulled by dissWindow.
	 */
	static View popupWindow;
	private static PopupWindow mPopupWindow;

	// 调用本方法显示PopupWindow
	public static void showWindow(final Activity mContext, View childView) {

		// A popup still showing from an earlier call is dismissed first, so only the newest one
		// stays in the static fields.
		if (mPopupWindow != null) {
			dissWindow();
		}
		popupWindow = LayoutInflater.from(mContext).inflate(R.layout.popwindow_2, null);

		// popwindow_2 reuses the ids tv_creatgroup and tv_addfriend; here they open
		// PartnerApplyActivity and PartnerProgressQueryActivity.
		popupWindow.findViewById(R.id.tv_creatgroup).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dissWindow();
				// Starts the Activity from the one passed to showWindow, which this listener
				// captures, not from the tapped view's context.
				Intent intent = new Intent(mContext, PartnerApplyActivity.class);
				mContext.startActivity(intent);
			}
		});

		popupWindow.findViewById(R.id.tv_addfriend).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dissWindow();
				Intent intent = new Intent(mContext, PartnerProgressQueryActivity.class);
				mContext.startActivity(intent);
			}
		});

		popupWindow.findViewById(R.id.tv_jbeanwithdrawal).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dissWindow();
				Intent intent = new Intent(mContext, JBeanWithdrawalActivity.class);
				mContext.startActivity(intent);
			}
		});
		// 获取屏幕的宽高
		ScreenInfo info = new ScreenInfo(mContext);
		// 创建对话框
		mPopupWindow = new PopupWindow(popupWindow, (info.getWidth() / 5 * 2), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The window built above is 2/5 of the screen wide by integer division, e.g. 432 pixels on
		// a screen 1080 pixels wide, and is shown 3/5 of the width to the right of the anchor.
		mPopupWindow.setAnimationStyle(R.style.Animationnbull);
		// 设置能响应外面的点击事件
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// Closed by an outside tap or the back key, the popup lets go of the Activity too.
		final PopupWindow shown = mPopupWindow;
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The same guard as in the other menu: a late dismiss of a replaced popup does not
				// clear the newer one.
				if (mPopupWindow == shown) {
					dissWindow();
				}
			}
		});
		// 设置对话框的位置
		mPopupWindow.showAsDropDown(childView, (info.getWidth()/5*3), 0);

	}

	public static void dissWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		// There is no Activity field to clear here; the listeners hold the Activity until they are
		// dropped together with the content view.
		popupWindow = null;
	}
}
