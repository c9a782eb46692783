/*
 * Shows a swipeable full-screen gallery of the image keys or addresses passed in the intent,
 * starting at the requested page and keeping a "current/total" label in step. onCreate reads the
 * extras, installs the inner adapter over the shared urls array and hooks page changes to
 * showIndicator. The adapter builds one photo view per page on demand and removes it when the
 * pager releases that page. Tapping any photo finishes the activity.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.component.WebPhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览：左右翻看 image_urls（OSS key 或完整地址），从第 image_index 张开始；点图片关闭。
 */
public class ImagePagerActivity extends Activity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private String[] urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// A missing extra becomes an empty array so getCount and the indicator never touch null;
		// with no images the label reads "1/0".
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		if (urls == null) {
			urls = new String[0];
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The pager clamps an out-of-range index, so the current item is read back rather than
		// trusting index: index 7 with 3 urls shows "3/3". The explicit call also covers staying
		// on page 0, where no selection event fires.
		pager.setCurrentItem(index);
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Positions are zero-based, so page 0 of 4 shows "1/4".
		indicator.setText((position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view that instantiateItem returned, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			WebPhotoView photoView = new WebPhotoView(ImagePagerActivity.this);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			// Loading starts as soon as the page is built, and the pager pre-builds neighbouring
			// pages, so adjacent images begin loading before they are swiped to.
			photoView.loadAliyunOss(urls[position]);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
