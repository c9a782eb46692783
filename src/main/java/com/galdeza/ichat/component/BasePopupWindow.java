/*
 * Focusable PopupWindow base that makes outside touches dismiss the window, then runs the subclass
 * hooks in a fixed order inside the constructor. findViewById searches the content view, so the
 * hooks can look up views.
 */
package com.galdeza.ichat.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口的基类：构造时依次调用子类的 initViews、initEvents、init（此时内容视图已就位，
 * findViewById 可用）。点窗口外关闭。onSubmitClickListener 供子类在 "确定" 时回调。
 */
public abstract class BasePopupWindow extends PopupWindow {

	protected View mContentView;
	protected onSubmitClickListener mOnSubmitClickListener;

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
		this.mContentView = contentView;
		// The background drawable, together with outside-touchable, lets a touch outside dismiss
		// the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTouchable(true);
		setOutsideTouchable(true);
		// The hooks run during the super constructor chain, so subclass field initialisers have
		// not run yet when they execute.
		initViews();
		initEvents();
		init();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	/**
	 * Searches only the content view, not the window the popup is shown over.
	 */
	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}

	/** 显示在 parent 所在窗口的顶部居中。 */
	public void showViewTopCenter(View parent) {
		showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 显示在 parent 所在窗口的正中。 */
	public void showViewCenter(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void setOnSubmitClickListener(onSubmitClickListener l) {
		mOnSubmitClickListener = l;
	}

	public interface onSubmitClickListener {
		void onClick();
	}
}
