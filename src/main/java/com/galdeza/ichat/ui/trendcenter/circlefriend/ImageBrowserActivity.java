/*
 * Before the parent gallery reads the image_urls extra, rewrites it in place, removing one leading
 * and one trailing quote from each trimmed entry.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.os.Bundle;

import com.galdeza.ichat.ui.trendcenter.ImagePagerActivity;

/**
 * 微友圈的图片浏览。帖子的 images 是 ["k1","k2"]，调用方传来的 image_urls 每项还带着引号（"k1"），
 * 去掉引号后交给图片浏览页。
 */
public class ImageBrowserActivity extends ImagePagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		if (urls != null) {
			String[] keys = new String[urls.length];
			for (int i = 0; i < urls.length; i++) {
				keys[i] = urls[i].trim().replaceAll("^\"|\"$", "");
			}
			// The extra is replaced before super.onCreate because the parent reads it there. A
			// null extra is left alone and becomes an empty gallery. Example: " "k1" " becomes k1.
			getIntent().putExtra(EXTRA_IMAGE_URLS, keys);
		}
		super.onCreate(savedInstanceState);
	}
}
