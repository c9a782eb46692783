/*
 * Shows a dropdown menu below an anchor view with three entries, which open CreateGroupActivity,
 * AddCenterActivity and CaptureActivity. showWindow replaces any menu still showing and builds the
 * PopupWindow at two fifths of the screen width, shifted right by three fifths. dissWindow closes
 * the menu and clears the static fields, and each entry calls it before starting its Activity.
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
import com.galdeza.ichat.ui.contact.AddCenterActivity;
import com.galdeza.ichat.ui.contact.newgroup.CreateGroupActivity;
import com.galdeza.ichat.ui.trendcenter.CaptureActivity;

/**
 * Only one popup exists at a time, held in static fields. mContext keeps the Activity passed
 * in while the popup is shown, and dissWindow clears it.
 */
public class PopupWindowCreatTalk {

	/**
	 * The inflated menu content; dissWindow nulls it together with the window.
	 */
	static View popupWindow;
	private static PopupWindow mPopupWindow;
	static Activity mContext;

	// 调用本方法显示PopupWindow
	public static void showWindow(Activity context, View childView) {
		// 如果对话框已存在则销毁
		if (mPopupWindow != null) {
			dissWindow();
		}
		mContext = context;
		popupWindow = LayoutInflater.from(mContext).inflate(
				R.layout.popwindow, null);
		


		popupWindow.findViewById(R.id.tv_creatgroup).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The menu is torn down before the Activity starts, and the Activity is
						// started from the tapped view's context.
						dissWindow();
						Intent intent = new Intent(v.getContext(), CreateGroupActivity.class);
						v.getContext().startActivity(intent);
					}
				});
		
		popupWindow.findViewById(R.id.tv_addfriend).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dissWindow();
						Intent intent = new Intent(v.getContext(), AddCenterActivity.class);
						v.getContext().startActivity(intent);
					}
				});
		
		popupWindow.findViewById(R.id.tv_catch).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dissWindow();
						 Intent intent2Qrcode = new Intent(v.getContext(), CaptureActivity.class);
						 v.getContext().startActivity(intent2Qrcode);
					}
				});
		// 获取锚点视图在屏幕上的位置
		int[] location = new int[2];
		childView.getLocationOnScreen(location);
		// 获取屏幕的宽高
		ScreenInfo info = new ScreenInfo(mContext);

		// 创建对话框
		mPopupWindow = new PopupWindow(popupWindow,(info.getWidth()/5*2), ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.Animationnbull);
		// 设置能响应外面的点击事件
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// Remembers which window this listener belongs to.
		final PopupWindow shown = mPopupWindow;
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// If a later showWindow has already stored a newer popup, a late dismiss of this
				// one leaves the newer popup alone; otherwise an outside tap or the back key also
				// clears the static fields.
				if (mPopupWindow == shown) {
					dissWindow();
				}
			}
		});
		// Sizes use integer division: on a screen 1080 pixels wide the menu is 1080/5*2 = 432 wide
		// and offset 648 to the right of the anchor's left edge.
		mPopupWindow.showAsDropDown(childView, (info.getWidth()/5*3), 0);

	}

	/**
	 * With no popup showing it only nulls the fields, so it can be called more than once, as the
	 * entry taps and the dismiss listener both do.
	 */
	public static void dissWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		popupWindow = null;
		mContext = null;
	}
}
