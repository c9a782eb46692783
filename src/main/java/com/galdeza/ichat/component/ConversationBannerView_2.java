/*
 * Shows a fixed banner of eight placeholder images in a pager that a java.util.Timer advances
 * every five seconds. BannerTimerTask runs on the timer's background thread, computes the next
 * page index and posts it as the message's what to a Handler, which calls setCurrentItem on the
 * thread that built the view. onPageSelected stamps lastestPlay, so a tick that comes soon after a
 * page change is skipped. Playback starts and stops with window visibility through bannerStartPlay
 * and bannerStopPlay.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.content.Context;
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

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.ConversationBannerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConversationBannerView_2 extends LinearLayout {
	private String TAG = "ConversationBannerView";
	private ViewPager adViewPager;
	private ViewGroup group;
	private int pageCount;

	private List<WebImageView> bannerViewList = new ArrayList<WebImageView>();
	private Handler handler;
	private long lastestPlay = 0;
	private Timer bannerTimer;
	private BannerTimerTask bannerTimerTask;
	private long BANNER_TIME = 5000;

	/**
	 * This constructor inflates nothing and creates neither the handler nor the timer, so
	 * bannerStartPlay does nothing for a view built this way.
	 */
	public ConversationBannerView_2(Context context) {
		super(context);
	}

	public ConversationBannerView_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.item_conversation_banner_view, this, true);
		initView(context);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				adViewPager.setCurrentItem(msg.what);
				super.handleMessage(msg);
			}
		};
		bannerTimer = new Timer();
	}

	private void initView(Context context) {
		RelativeLayout viewPagerContent = (RelativeLayout) findViewById(R.id.view_pager_content);
		adViewPager = (ViewPager) findViewById(R.id.viewPager1);
		group = (ViewGroup) findViewById(R.id.iv_image);
		for (int i = 0; i < 8; i++) {
			WebImageView imageView = new WebImageView(context);
			if (i % 2 == 0) {
				imageView.setImageResource(R.drawable.adv_bg);
			} else {
				imageView.setImageResource(R.drawable.adv_bg);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			bannerViewList.add(imageView);
		}

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		LinearLayout.LayoutParams layoutParams = (LayoutParams) viewPagerContent
				.getLayoutParams();
		// Height is a quarter of screen width; a 1080-pixel-wide screen gives 270.
		layoutParams.height = (int) (dm.widthPixels * 18 / 72.0);

		ConversationBannerViewAdapter adapter = new ConversationBannerViewAdapter(context, bannerViewList);
		adViewPager.setAdapter(adapter);
		adViewPager.setCurrentItem(300);
		adViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Recording the change time lets BannerTimerTask skip a tick that comes too soon
				// after a swipe.
				lastestPlay = System.currentTimeMillis();
				int selectItems = arg0 % bannerViewList.size();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public void bannerStartPlay() {
		// A cancelled Timer cannot be reused, so bannerStopPlay nulls it and this creates a fresh
		// one; the handler check keeps playback off when the view was built with the one-argument
		// constructor.
		if (bannerTimer == null && handler != null) {
			bannerTimer = new Timer();
		}
		if (bannerTimer != null) {
			if (bannerTimerTask != null) {
				bannerTimerTask.cancel();
			}
			bannerTimerTask = new BannerTimerTask();
			// The first tick comes after one full BANNER_TIME and then repeats at that period; any
			// earlier task is cancelled above so two never run together.
			bannerTimer.schedule(bannerTimerTask, BANNER_TIME, BANNER_TIME);
		}
	}

	public void bannerStopPlay() {
		if (bannerTimerTask != null) {
			bannerTimerTask.cancel();
		}
		if (bannerTimer != null) {
			bannerTimer.cancel();
			bannerTimer = null;
		}
	}

	class BannerTimerTask extends TimerTask {
		@Override
		public void run() {
			// Skips the tick if a page was selected within half the period, 2500 ms, so a manual
			// swipe is not followed almost at once by an automatic one.
			if (System.currentTimeMillis() - lastestPlay >= BANNER_TIME/2) {
				 Message msg=new Message();
				 if (bannerViewList.size()>1) {
						 int currentIndex=adViewPager.getCurrentItem();	
						 // Wraps to page 0 after the last list index; with eight images, page 7
						 // goes to 0.
						 if (currentIndex==bannerViewList.size()-1) {
							 msg.what=0;
						} else {
							 msg.what=currentIndex+1;
						}
						 handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		if (visibility==View.VISIBLE) {
			bannerStartPlay();
		}else {
			bannerStopPlay();
		}
		super.onWindowVisibilityChanged(visibility);
	}

}
