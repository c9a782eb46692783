package com.galdeza.ichat.component;

import android.view.View;

/**
 * 带 initView/initData 步骤和点击处理的 Fragment 基类，其余同 ui.base.BaseFragment
 */
public abstract class BaseFragment extends com.galdeza.ichat.ui.base.BaseFragment implements View.OnClickListener {

	/**
	 * 找控件、设监听；子类覆盖时先调 super.initView()
	 */
	public void initView() {
	}

	/**
	 * 取数据（子类覆盖）
	 */
	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}
}
