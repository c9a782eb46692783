/*
 * Pages through the photos in Bimp.drr at reduced size and lets the user drop the current one. The
 * adapter reads Bimp.drr on every request, so removing an entry and resetting the adapter rebuilds
 * the pages in the new order. The title shows current/total, and the screen finishes once the list
 * is empty.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.BitmapUtil;

import java.io.IOException;

/**
 * 发布前查看选中的图片（Bimp.drr），从第 ID 张开始左右翻看；"删除"把当前这张移出选择。
 */
public class PhotoEditActivity extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * The longest-side size passed to getResizedBitmap, the same parameter Bimp fills with 200 for
	 * thumbnails.
	 */
	private static final int MAX_SIDE = 800;

	private ViewPager pager;
	private PhotoPagerAdapter adapter;
	private TextView titleTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit);
		titleTv = (TextView) findViewById(R.id.TITLE_TEXT);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		Button deleteBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		deleteBtn.setText("删除");
		deleteBtn.setVisibility(View.VISIBLE);
		deleteBtn.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		adapter = new PhotoPagerAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		// A missing "ID" starts at page 0; an index past the end is clamped by the pager to the
		// last page.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showTitle();
	}

	private void showTitle() {
		// Example: the third page of five shows "3/5".
		titleTv.setText((pager.getCurrentItem() + 1) + "/" + Bimp.drr.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			int position = pager.getCurrentItem();
			// The bounds check keeps remove from throwing when the position is no longer valid.
			if (position < Bimp.drr.size()) {
				// The int argument selects remove-by-index, not removal of a matching path.
				Bimp.drr.remove(position);
			}
			// An empty list closes the screen instead of leaving a pager with nothing to show.
			if (Bimp.drr.isEmpty()) {
				finish();
			} else {
				// 重新设置适配器，让各页按删除后的顺序重建
				pager.setAdapter(adapter);
				// Example: deleting page 4 of 4 leaves three, so min(3, 2) moves to the new last
				// page; deleting page 1 of 4 stays on index 0, which now shows the old second
				// photo.
				pager.setCurrentItem(Math.min(position, Bimp.drr.size() - 1));
				showTitle();
			}
			break;
		}
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.drr.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoEditActivity.this);
			try {
				// Decoding happens on the main thread as each page is built; if it throws
				// IOException, the default background is shown instead.
				image.setImageBitmap(BitmapUtil.getResizedBitmap(Bimp.drr.get(position), MAX_SIDE, PhotoEditActivity.this, null));
			} catch (IOException e) {
				image.setImageResource(R.drawable.circle_default_bg);
			}
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
