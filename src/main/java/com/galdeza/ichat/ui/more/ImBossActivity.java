/*
 * Gives WebViewActivity the address to load, which is always the BOSS_ASSISTANT constant.
 */
package com.galdeza.ichat.ui.more;

import com.galdeza.ichat.app.URLConstant;

/**
 * 老总助理：网页界面（标题栏 tvTitle，网页地址 getUrl()）。
 * 意见反馈、常见问题、服务声明、扫一扫打开的网页都继承它，只换地址和标题。
 */
public class ImBossActivity extends WebViewActivity {

	@Override
	public String getUrl() {
		return URLConstant.BOSS_ASSISTANT;
	}
}
