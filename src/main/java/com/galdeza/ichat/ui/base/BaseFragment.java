/*
 * Adds to ChatBaseFragment two public fields, context and mContext, both set to the attaching
 * Context in onAttach.
 */
package com.galdeza.ichat.ui.base;

import android.content.Context;

/**
 * 普通 Fragment 的基类：就是 ChatBaseFragment（请求参数、等待框、提示、CIM 事件），另记下所在的 Context。
 */
public abstract class BaseFragment extends ChatBaseFragment {

	public Context context;

	public Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		this.mContext = context;
	}
}
