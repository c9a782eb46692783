/*
 * Gift icon view that shows one placeholder drawable before loading and for empty, loading and
 * failed URLs, caching loaded images on disk but not in memory.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galdeza.ichat.R;
import com.galdeza.ichat.util.StringUtils;

public class GiftImageView extends WebImageView {
    @Override
    public void init() {
        // Replaces the inherited options so the gift placeholder covers the empty-URI, loading and
        // failure states.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_gift_null)
                .showImageOnLoading(R.drawable.icon_gift_null).showImageOnFail(R.drawable.icon_gift_null)
                .cacheInMemory(false).cacheOnDisc(true).considerExifParams(false).build();
    }

    public GiftImageView(Context context) {
        super(context);
        setImageResource(R.drawable.icon_gift_null);
    }

    public GiftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.icon_gift_null);
    }

    public GiftImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImageResource(R.drawable.icon_gift_null);
    }

    public void load(String url) {
    	// Empty URLs and URLs ending in "null" are skipped, leaving the placeholder set by the
    	// constructor.
    	if (!StringUtils.isEmpty(url)&&!url.endsWith("null")) {
    		load(url, R.drawable.icon_gift_null);
		}
    }
}
