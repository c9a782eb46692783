/*
 * Base activity that adds empty initView and initData hooks and a click handler that finishes on
 * the title-bar back button.
 */
package com.galdeza.ichat.component;

import android.view.View;

import com.galdeza.ichat.R;

import java.util.HashMap;

/**
 * 带 initView/initData 步骤和点击处理的界面基类，其余（等待框、提示、CIM 事件、wrActivity）同
 * ui.base.BaseFragmentActivity。mParams 与 apiParams 是同一份请求参数。
 */
public abstract class BaseFragmentActivity extends com.galdeza.ichat.ui.base.BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * The initialiser copies the reference once; if apiParams is later reassigned, mParams still
	 * points to the old map.
	 */
	public HashMap<String, Object> mParams = apiParams;

	/**
	 * 标题栏的返回键交给 onClick；子类覆盖时先调 super.initView()
	 */
	public void initView() {
		View back = findViewById(R.id.TOP_BACK_BUTTON);
		// Layouts without the back button are allowed.
		if (back != null) {
			back.setOnClickListener(this);
		}
	}

	/**
	 * 取数据（子类覆盖）
	 */
	public void initData() {
	}

	/**
	 * 标题栏返回键关闭界面
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.TOP_BACK_BUTTON) {
			finish();
		}
	}
}
