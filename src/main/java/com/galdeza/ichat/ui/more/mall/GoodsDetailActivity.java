/*
 * Shows one points-mall item passed in by intent: its name, price in points, exchange window,
 * description, instructions and stock, plus a swipeable picture pager with dot indicators. The
 * current user's points are compared with the price to either enable the exchange button or show
 * the shortfall. While the screen is resumed, a single-thread scheduler advances currentItem every
 * two seconds and posts to handler, which moves the pager on the main thread; onPause stops it.
 * Manual swipes write the same currentItem, so auto-scrolling continues from the page the user
 * chose.
 */
package com.galdeza.ichat.ui.more.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.WbjIntegralGoodDetail;
import com.galdeza.ichat.bean.WbjIntegralGoodPic;
import com.galdeza.ichat.commen.utils.DateFormateUtil;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.trendcenter.ImagePagerActivity;
import com.galdeza.ichat.util.RotateTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GoodsDetailActivity extends CommonBaseActivity implements View.OnClickListener {
	/**
	 * Holds the most recently created instance until it is destroyed; it is set in onCreate.
	 */
	public static  GoodsDetailActivity mActivity;
	private Button btnBack, rightBtn,pointsBtn;
	private Intent intent;
	/**
	 * Read once when the activity is constructed, so the balance shown is the one the application
	 * held at that moment.
	 */
	private User user = GaldezaApplication.getInstance().getCurrentUser();
	private TextView goodsNameTv ,goodsIntegralTv ,goodsChangeBeginTimeTv,goodsChangeEndTimeTv,goodsContentTv,goodsNumTv,myPointsTv,pointsTv;
	private RotateTextView goodsDetailNumTv;
	private ImageView[] imageViews;
	private ImageView imageView;
	private ViewGroup group;
	public  String goodstotal;
	private DisplayMetrics dm;
	private LinearLayout pageLayout;
	private ViewPager mPager;//页卡内容
	private AdPagerAdapter mPagerAdapter;
	private DisplayImageOptions options;
	private WbjIntegralGoodDetail goodsDetail;
	private List<WbjIntegralGoodPic> integralGoodPics=new ArrayList<WbjIntegralGoodPic>();
	private int currentItem = 0; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);	
		mActivity  = this;
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		
		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("商品详情");
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		goodsNameTv = (TextView) findViewById(R.id.goodsdetail_name_tv);
		goodsIntegralTv = (TextView) findViewById(R.id.goodsdetail_integral_tv);
		goodsChangeBeginTimeTv = (TextView) findViewById(R.id.goodsdetail_changesbeginTimeTv);
		goodsChangeEndTimeTv =(TextView) findViewById(R.id.goodsdetail_changesendTimeTv);
		goodsContentTv = (TextView) findViewById(R.id.goodsdetail_content_tv);
		goodsNumTv = (TextView) findViewById(R.id.goodsdetail_numTv);
		pointsBtn = (Button) findViewById(R.id.mypoints_btn);
		myPointsTv = (TextView) findViewById(R.id.goodsdetail_mypoints_tv);
		pointsTv = (TextView) findViewById(R.id.points_more_less_tv);
		pageLayout = (LinearLayout) findViewById(R.id.view_pager_content);
		group = (ViewGroup) findViewById(R.id.dot_viewGroup);
		goodsDetailNumTv = (RotateTextView) findViewById(R.id.goods_last_tv);
		
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("收货地址");
		rightBtn.setOnClickListener(this);
		mPager = new ViewPager(this);
		dm=new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// The pager is full screen width and 2/7 of the screen height; on a 1920 px tall display
		// that is 3840/7 = 548 px after integer division.
		mPager.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels * 2 / 7));

		intent = getIntent();
		goodsDetail = (WbjIntegralGoodDetail) intent.getSerializableExtra("goodsDetail");
		//将某个字段从json串中获取成对象
		integralGoodPics = JSONObject.parseArray(goodsDetail.getJpointGoodPicList(), WbjIntegralGoodPic.class);
		goodsNameTv.setText(goodsDetail.getGoodsName());
		goodsIntegralTv.setText(goodsDetail.getJpoint()+"");
		myPointsTv.setText(user.getJpoint()+"");
		String beginTime=intent.getStringExtra("changeBeginTime");
		String endTime = intent.getStringExtra("changeEndTime");
		int stock = intent.getIntExtra("stock", 0);
		goodsChangeBeginTimeTv.setText(DateFormateUtil.GetFormatTimebyStr(beginTime));
		goodsChangeEndTimeTv.setText(DateFormateUtil.GetFormatTimebyStr(endTime));
		String g = goodsDetail.getGoodsDetails();
		goodsContentTv.setText(g);
		// The Java literal "\\n" is a backslash followed by n, so those two-character sequences
		// are deleted rather than turned into line breaks.
		String instructions = goodsDetail.getInstructions().replace("\\n", "");
		((TextView)findViewById(R.id.tv_goods_instructions)).setText(instructions);
		goodsDetailNumTv.setText("剩余"+stock+"件");
		
		goodstotal = intent.getStringExtra("goodstotal");
		if(goodstotal!=null)goodsNumTv.setText("总共"+goodstotal+"件，先到先得~！");
		pointsBtn.setText("兑换");
		pointsBtn.setVisibility(View.VISIBLE);
		// Example: 500 points against a price of 800 gives -300, so 300 is shown and the button is
		// hidden. 800 against 800 gives 0, so the button becomes clickable.
		int more_points = user.getJpoint()-goodsDetail.getJpoint();
		if(more_points>=0){
			pointsTv.setText("0");
			pointsBtn.setOnClickListener(this);
		}else{
			pointsTv.setText((goodsDetail.getJpoint()-user.getJpoint())+"");
			pointsBtn.setVisibility(View.GONE); 
		}
		// The options must exist before the adapter's instantiateItem uses them.
		initImageLoad(); 
		mPagerAdapter = new AdPagerAdapter();	
		mPager.setAdapter(mPagerAdapter);
		pageLayout.addView(mPager);
		// Creates one dot per picture, with the first dot marked, to match the pager's starting
		// page.
		initCirclePoint();
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Shares the index with ScrollTask, so the next automatic step goes on from the
				// swiped page.
				currentItem = position;
				for(int i=0;i<imageViews.length;i++){
					imageViews[position].setBackgroundResource(R.drawable.dot_selected);  
					if(position!=i){
						imageViews[i].setBackgroundResource(R.drawable.dot_nor_selected);  
			        }  
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	private ScheduledExecutorService scheduledExecutorService;
	@Override
	protected void onResume() {
		super.onResume();
		// A new scheduler is created on each resume; its first tick comes after 1 second and then
		// every 2 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS); 
	}
	
	private void initCirclePoint() {
		
		imageViews = new ImageView[integralGoodPics.size()];
		group.removeAllViews();
		for (int i = 0; i < integralGoodPics.size(); i++) {
			imageView = new ImageView(this);
			// Sizes and margins are raw pixels (15 px dots, 15 px left gap), so they do not scale
			// with screen density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.setMargins(15, 0, 0, 0);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.dot_selected);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.dot_nor_selected);
			}
			group.addView(imageViews[i]);
		}
	}
	
	/**
	 * Builds the display options for the goods images
	 */
	private void initImageLoad() {
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.circle_default_bg)
		.showImageOnFail(R.drawable.circle_default_bg)	
		.cacheOnDisc(true)
		.considerExifParams(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.circle_default_bg).build();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(scheduledExecutorService!=null){
			// Shutting down stops further ticks, and clearing the field makes the next onResume
			// build a fresh scheduler.
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points to this instance, so a newer
		// instance set by a later onCreate is kept.
		if (mActivity == this) {
			mActivity = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.mypoints_btn:
			// The label was set to "兑换" in initViews, and this listener is attached only when the
			// user has enough points.
			if(pointsBtn.getText().equals("兑换")){
				//兑换商品 跳往ReceiveAddActivity 填写收货地址
				intent = new Intent(this, ReceiveAddActivity.class);
				intent.putExtra("goodsDetail", goodsDetail);
				startActivity(intent);
			}
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Opens the address page with only the "isfromdetail" flag and no goods object
			// attached.
			intent = new Intent(this, ReceiveAddActivity.class);
			intent.putExtra("isfromdetail", true);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Viewpager adapter
	 * 
	 */
	public  class AdPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return integralGoodPics.size();
		}
		
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// A fresh page is inflated on every call and added at index 0. The view itself is
			// returned as the key, which is why isViewFromObject compares by identity.
			View v = getLayoutInflater().inflate(R.layout.goodsdetail_img_layout, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.goodsdetail_image);
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(integralGoodPics.get(position).getGoodsPic()), imageView,options);
			((ViewPager) container).addView(v, 0);
			// The viewer gets every picture's raw getGoodsPic value, while the pager image goes
			// through getIconUrl; the tapped position becomes the viewer's starting index.
			final String[] urls = new String[integralGoodPics.size()];
			for (int i =0;i<urls.length;i++) {
				urls[i] = integralGoodPics.get(i).getGoodsPic();
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodsDetailActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			});
			return v ;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The Handler was created on the main thread when the activity was constructed, so
			// this page change runs there rather than on the scheduler thread.
			mPager.setCurrentItem(currentItem);	
		};
	};
   
	private class ScrollTask implements Runnable {
		
		public void run() {
			synchronized (mPager) {
				// Wraps around; for example, with 3 pictures, index 2 advances to 0.
				currentItem = (currentItem+1)%(integralGoodPics.size());  
				handler.obtainMessage().sendToTarget(); 
			} 
		}
		
	} 
	
}
