/*
 * Shows a swipeable advert banner with a row of dot indicators and timed auto-advance, taking its
 * adverts from AdvertDBManager for a location chosen by the hosting Activity's type. setAdLocation
 * builds one WebImageView per advert, but a view joins bannerViewList only after its image
 * finishes loading, and each join rebuilds the adapter and the dots through notifyDataSetChanged.
 * A Handler message drives auto-scroll, and onPageSelected re-arms it after every page change, so
 * at most one advance message is pending at a time. A broadcast receiver reloads the adverts on an
 * advert-change action; it is registered at construction and whenever the window becomes visible,
 * and unregistered on detach.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.ConversationBannerViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Advert;
import com.galdeza.ichat.db.AdvertDBManager;
import com.galdeza.ichat.ui.HomeActivity;
import com.galdeza.ichat.ui.more.WebViewActivity;
import com.galdeza.ichat.ui.more.mall.IntegrationMallActivity;
import com.galdeza.ichat.ui.trendcenter.PartnersActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationBannerView extends LinearLayout {

	private int pageCount;
	private String TAG = "ConversationBannerView";
	private ViewPager adViewPager;
	private ViewGroup group;
	/**
	 * One dot per banner page, rebuilt by setCirclePageIndicator; it is allocated only when there
	 * are at least two pages.
	 */
	private ImageView[] imageViews;
	private int currentPosition = 0, nextPosition = 0;

	private List<WebImageView> bannerViewList = new ArrayList<WebImageView>();
	private ConversationBannerViewAdapter adapter;

	private Context context;

	private boolean adChangeRegistered = false;
	/**
	 * Bumped on each non-empty reload; image listeners built under an older value ignore their
	 * results, so a slow load from an earlier advert set cannot reappear.
	 */
	private int loadGeneration = 0;

	/**
	 * Must match the literal case 1 in the handler switch, or auto-scroll messages would be
	 * ignored.
	 */
	private int SCROLL_WHAT = 1;
	/**
	 * Delay in milliseconds between automatic page advances.
	 */
	private long BANNER_TIME = 6000;

	public ConversationBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater
				.inflate(R.layout.item_conversation_banner_view, this, true);
		initView(context);
	}

	private void initView(Context context) {
		RelativeLayout viewPagerContent = (RelativeLayout) findViewById(R.id.view_pager_content);
		LinearLayout layoutDots = (LinearLayout) findViewById(R.id.LinearLayout1);
		adViewPager = (ViewPager) findViewById(R.id.viewPager1);
		group = (ViewGroup) findViewById(R.id.iv_image);

		// The banner height is derived from screen width so its proportions stay fixed; this cast
		// requires the view to be inflated with an Activity context.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		LayoutParams layoutParams = (LayoutParams) viewPagerContent
				.getLayoutParams();
		// For example, under a host that is neither the partners nor the mall Activity, a
		// 1080-pixel-wide screen gives 1080 * 28 / 180, about 168 pixels.
		layoutParams.height = (int) (dm.widthPixels * getScale());
		LinearLayout.LayoutParams layoutParams2 = (LayoutParams) layoutDots
				.getLayoutParams();
		layoutParams2.height = layoutParams.height;

		adapter = new ConversationBannerViewAdapter(context, bannerViewList);
		adViewPager.setAdapter(adapter);
		adViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Maps the pager position onto a page index with modulo, then marks that dot
				// selected and every other dot unselected.
				int selectItems = arg0 % bannerViewList.size();
				if (bannerViewList.size() > 0) {
					for (int i = 0; i < imageViews.length; i++) {
						imageViews[selectItems]
								.setBackgroundResource(R.drawable.dot_selected);

						if (selectItems != i) {
							imageViews[i]
									.setBackgroundResource(R.drawable.dot_nor_selected);
						}
					}
				}
				// Restarting here, after manual swipes as well as automatic ones, is what keeps
				// auto-scroll going: changeCurrentItem does not re-arm the timer itself, and a
				// swipe resets the full delay.
				startAutoScroll();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The advert location is picked from the hosting Activity type; any other Activity loads
		// nothing, and the view keeps its inflated visibility.
		loadData();
		registerAdChangeReceiver();
		startAutoScroll();
	}

	/**
	 * Returns the banner height as a fraction of screen width, chosen by Activity type; the
	 * default branch is 28/180, about 0.156.
	 */
	private double getScale() {
		if ((Activity) context instanceof PartnersActivity) {
			return 0.25416666666666665;
		}else if ((Activity) context instanceof IntegrationMallActivity) {
			return 0.3347222222222222;
		} else {
			return 28.0 / (2 * 90);
		}
	}

	private void loadData() {
		if ((Activity) context instanceof HomeActivity) {
			setAdLocation(Advert.AdLocation.CONVERSATION);
		} else if ((Activity) context instanceof PartnersActivity) {
			setAdLocation(Advert.AdLocation.PARTNERS);
		}else if ((Activity) context instanceof IntegrationMallActivity) {
			setAdLocation(Advert.AdLocation.INTEGRATIONMALL);
		}
	}

	/**
	 * Rebuilds the dots from the current page count: zero pages hide the whole banner, one page
	 * shows it without dots, and two or more get one dot each, with the first marked selected and
	 * a 10-pixel left margin before every dot but the first.
	 */
	private void setCirclePageIndicator() {
		pageCount = bannerViewList.size();
		group.removeAllViews();
		if (pageCount == 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		if (pageCount > 1) {
			imageViews = new ImageView[pageCount];
			if (bannerViewList.size() > 0) {
				for (int i = 0; i < pageCount; i++) {
					LayoutParams lp = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					if (i > 0)
						lp.setMargins(10, 0, 0, 0);
					else
						lp.setMargins(0, 0, 0, 0);
					ImageView imageView = new ImageView(getContext());
					imageViews[i] = imageView;
					if (i == 0) {
						imageViews[i].setBackgroundResource(R.drawable.dot_selected);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.dot_nor_selected);
					}
					group.addView(imageViews[i], lp);
				}
			}
		}
	}

	private void startAutoScroll() {
		// Clearing first keeps at most one advance message pending, so repeated calls from
		// visibility changes and page selections never stack up and speed up scrolling.
		stopAutoScroll();
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, BANNER_TIME);

	}

	private void stopAutoScroll() {
		handler.removeMessages(SCROLL_WHAT);
	}

	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * the view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				changeCurrentItem();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Advances one page and wraps to the first after the last; with three adapter pages the
	 * sequence is 0, 1, 2, 0.
	 */
	private void changeCurrentItem() {
		currentPosition = adViewPager.getCurrentItem();
		if (currentPosition == adapter.getCount() - 1) {
			nextPosition = 0;
		} else {
			nextPosition = currentPosition + 1;
		}
		adViewPager.setCurrentItem(nextPosition);
	}

	public void setAdLocation(Advert.AdLocation mlocation) {
		// A null or empty result hides the banner and leaves the previous pages in bannerViewList
		// untouched.
		List<Advert> data = AdvertDBManager.getManager().queryListByLocation(
				mlocation);
		if (data != null && !data.isEmpty()) {
			this.setVisibility(View.VISIBLE);
			loadGeneration++;
			// The new views enter the list only from AdImageLoadingListener, so until the first
			// image finishes the list stays empty and the notifyDataSetChanged call below hides
			// the banner.
			bannerViewList.clear();
			for (final Advert ad : data) {
				WebImageView image = new WebImageView(getContext());
				image.load(
						Constant.BuildIconUrl.getIconUrl(ad.getAdPic()),
						R.drawable.circle_default_bg,
						new AdImageLoadingListener(image));
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				if (StringUtils.isNotEmpty(ad.getLinkAdress())) {
					image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(),
									WebViewActivity.class);
							intent.putExtra(
									"url",
									ad.getLinkAdress().startsWith("http://")
											|| ad.getLinkAdress().startsWith(
													"https://") ? ad
											.getLinkAdress() : "http://"
											+ ad.getLinkAdress());
							context.startActivity(intent);
						}
					});
				}

			}
			notifyDataSetChanged();
		} else {
			this.setVisibility(View.GONE);
		}

	}

	private void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		setCirclePageIndicator();
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			startAutoScroll();
			registerAdChangeReceiver();
		} else
			stopAutoScroll();
		super.onWindowVisibilityChanged(visibility);
	}

	class AdImageLoadingListener extends SimpleImageLoadingListener {
		private WebImageView image;
		/**
		 * Captures the generation current when the listener is built, which is just after
		 * setAdLocation bumped it.
		 */
		private final int generation = loadGeneration;

		public AdImageLoadingListener(WebImageView image) {
			this.image = image;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			// Adds the view only if no newer reload has happened and it is not already present, so
			// a repeated completion callback cannot add a duplicate page.
			if (generation == loadGeneration && !bannerViewList.contains(image)) {
				bannerViewList.add(image);
				notifyDataSetChanged();
			}
		}

		/**
		 * A failed image never joins bannerViewList, so an advert whose picture fails to load is
		 * not shown.
		 */
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}
	}

	private BroadcastReceiver adChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads through loadData, so the location is again chosen from the hosting Activity.
			if (intent.getAction().equals("com.galdeza.action.AD_CHANGE")) {
				loadData();
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		unRegisterAdChangeReceiver();
		super.onDetachedFromWindow();
	}

	private void registerAdChangeReceiver() {
		// The flag stops double registration, since initView and every change to a visible window
		// both call this.
		if (adChangeRegistered) {
			return;
		}
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.galdeza.action.AD_CHANGE");
		getContext().registerReceiver(adChangeReceiver, myIntentFilter);
		adChangeRegistered = true;
	}

	private void unRegisterAdChangeReceiver() {
		getContext().unregisterReceiver(adChangeReceiver);
		adChangeRegistered = false;
	}
}
