/*
 * Passes the banner image views to ViewPaperAdapter as its pages. The double cast through List<?>
 * reuses the same list object as List<View> without copying it.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.View;

import com.galdeza.ichat.component.WebImageView;

import java.util.List;

/**
 * 会话页广告横幅的页面：每页一张广告图（ViewPaperAdapter，使用调用方的列表本身）。
 */
public class ConversationBannerViewAdapter extends ViewPaperAdapter {

	@SuppressWarnings("unchecked")
	public ConversationBannerViewAdapter(Context context, List<WebImageView> views) {
		super((List<View>) (List<?>) views);
	}
}
