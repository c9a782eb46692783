/*
 * Coordinates a shake detector, a two-part logo animation, a vibration pattern and a delayed
 * user-matching request through mShakeListener and apiParams. onCreate must run initViews before
 * initAnim, because initAnim's listeners use layoutResult and the shake callback needs the
 * animations. A shake stops the detector, and from then on the flow runs through mRequester:
 * onSuccess parses the JSON body into a Rocks object and setShakeResult fills the result card or
 * shows a toast. setShakeResult and onFailed both restart the detector. onDestroy stops the
 * detector and nulls the field so that restarts posted later do nothing.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.Rocks;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Shake screen. A shake plays the hand animation and vibrates, and 3 s later requests a matched
 * user. The result or a toast is shown, then shaking is re-armed 1.5 s later (at once after a
 * failed request).
 */
public class ShakeActivity extends CommonBaseActivity implements 
	View.OnClickListener, HttpAPIResponser{
	private Button btnBack;		// 返回按钮
	private Vibrator mVibrator;

	/**
	 * Two animation sets: animup moves the upper logo half and animdn the lower half in opposite
	 * directions.
	 */
	private AnimationSet animup;
	private AnimationSet animdn;
	private RelativeLayout shakeLogoUp;
	private RelativeLayout shakeLogoDown;
	
	private LinearLayout layoutResult;
	
	/**
	 * Shared requester singleton; it reports back through this activity's HttpAPIResponser
	 * methods.
	 */
	private HttpAPIRequester mRequester;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		mRequester = HttpAPIRequester.getInstance();
		initViews();
		initAnim();
	}
	
	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
	    TextView tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
	    tvTitle.setText(getString(R.string.shake));
	    
	    shakeLogoUp = (RelativeLayout) findViewById(R.id.shake_logo_up);
	    shakeLogoDown = (RelativeLayout) findViewById(R.id.shake_logo_down);
	    layoutResult = (LinearLayout) findViewById(R.id.layout_shake_result);
	    
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// The detector is built here, but its field is declared below setShakeResult. Every later
		// use checks it for null because onDestroy clears it.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				startAnim();  //开始 摇一摇手掌动画
				// Stopped right away so further shakes during the animation and request cannot
				// start more requests. setShakeResult or onFailed starts it again.
				mShakeListener.stop();
                startVibrato(); //开始 震动
                
                // A Handler created on the UI thread posts the request 3000 ms after the shake.
                // Both animation sets take 2000 ms (1000 ms plus a second 1000 ms part offset by
                // 1000 ms), so the request goes out about 1 s after the searching hint appears.
                new Handler().postDelayed(new Runnable(){   
                             public void run() {   
                                 //execute the task   
                            	 	apiParams.clear();
                                    apiParams.put("userId", UserDBManager
                								.getManager().getCurrentUser().keyId);
                    				// No data or result type is passed. onSuccess treats the
                    				// response data as a JSON string and parses it into Rocks
                    				// itself.
                    				mRequester.execute(null, null, URLConstant.ROCKS_ROCKS, ShakeActivity.this);
                              }
                }, 3000);
                
			}
		});
	}

	/**
	 * Each set holds two 1000 ms translations of half the view's own height in opposite
	 * directions, with the second starting at 1000 ms. AnimationSet(true) makes them share one
	 * interpolator.
	 */
	public void initAnim(){  //手掌动画
		animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		
		animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		// At the start of each shake, the searching hint and the previous result card are hidden.
		mytranslateanimdn0.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationStart(Animation arg0) {
				findViewById(R.id.shake_searching).setVisibility(View.GONE);
				layoutResult.setVisibility(View.GONE);
			}
		});
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		// When the lower half finishes, at 2000 ms, the searching hint is shown. It stays visible
		// until setShakeResult or onFailed hides it.
		mytranslateanimdn1.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				findViewById(R.id.shake_searching).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationStart(Animation arg0) {}
		});
		
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
	}

	public void startAnim(){   //定义 摇一摇动画动画
        shakeLogoUp.startAnimation(animup);
        shakeLogoDown.startAnimation(animdn);
     }

	public void startVibrato(){    //定义 震动
		// With this pattern there are two 200 ms buzzes, after waits of 500 ms each, and the
		// vibration ends 1400 ms after the shake.
		mVibrator.vibrate( new long[]{500,200,500,200}, -1); //数组里依次是 静止时间、震动时间，交替进行；第二个参数 -1 表示不重复
	}
	private ShakeListener mShakeListener = null;
	/**
	 * A null rocks means no match or an unusable response, and leads to the toast. Either way
	 * shaking is re-armed 1500 ms later, provided onDestroy has not cleared the listener.
	 */
	public void setShakeResult(Rocks rocks) {
		findViewById(R.id.shake_searching).setVisibility(View.GONE);
		
		if (rocks != null) {
			layoutResult.setVisibility(View.VISIBLE);
			layoutResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The matched user's id is passed as "friendId" to open that user's detail
					// screen.
					Intent intent = new Intent(ShakeActivity.this,UserDetailActivity.class);
					F.out(rocks.toString());
					intent.putExtra("friendId", rocks.getUserId());
					startActivity(intent);
				}
			});
			
			TextView shakeName = (TextView) layoutResult.findViewById(R.id.tv_shake_name);
			TextView shakeDistance = (TextView) layoutResult.findViewById(R.id.tv_shake_distance);
			shakeName.setText(rocks.getName());
			// The numeric distance is turned into a string and formatted by getDistance; for
			// example 1.234 becomes "1.23km".
			String distance = this.getDistance(rocks.getDistance() + "");
			if(distance != null) shakeDistance.setText(distance);
			WebImageView shakeIcon =  (WebImageView) layoutResult.findViewById(R.id.iv_shake_icon);
			ImageView shakeSex = (ImageView) layoutResult.findViewById(R.id.iv_shake_sex);
			shakeIcon.load(Constant.BuildIconUrl.getIconUrl(rocks.getIcon()), R.drawable.about_logo);
			// A sex value of "0" shows the female icon; any other value shows the male icon.
			if(rocks.getSex().equals("0")) {
				shakeSex.setImageResource(R.drawable.ic_female);
			} else {
				shakeSex.setImageResource(R.drawable.ic_male);
			}
		} else {
			showToask("就你一个人这么无聊在摇,还是等人多了再摇吧...");
		}
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mShakeListener != null) {
					mShakeListener.start();
				}
			}
		}, 1500);
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
		
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
		if(mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// A code other than "200", a null body or an empty body leaves rocks null. That leads to
		// the toast in setShakeResult, which still re-arms shaking.
		if (url.equals(URLConstant.ROCKS_ROCKS)) {
			Rocks rocks = null;
            if (code.equals("200")) {
                String jsonStr = (String) data;
                if (jsonStr!=null && !jsonStr.equals("")) {
                	Type type = new TypeReference<Rocks>(){}.getType();
    				rocks = (Rocks) JSON.parseObject(jsonStr, type);
                }
            }
            this.setShakeResult(rocks);
        }
	}

	@Override
	public void onFailed(Exception e, String url) {
		// The searching hint is cleared and the shake listener is restarted on this path.
		findViewById(R.id.shake_searching).setVisibility(View.GONE);
		showToask("连接失败,请稍后再试试...");
		if(mShakeListener != null) {
			mShakeListener.start();
		}
	}

	@Override
	public void onRequest(String url) {
	}
	
	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the map filled in the delayed shake runnable, so the request carries only the
		// current userId.
		return apiParams;
	}
	
	/**
	 * The value is parsed as a float, rounded HALF_UP to two decimals through BigDecimal, and
	 * suffixed with "km". For example, "0.125" is exact as a float and becomes 0.13, giving
	 * "0.13km". "2" becomes 2.00, whose doubleValue prints as "2.0km". A null input returns null.
	 */
	private String getDistance(String distance){
		String res = null;
		if( distance !=null){
			float r = Float.parseFloat(distance);
			BigDecimal b = new BigDecimal(r);
			double m = b.setScale(2,java.math.BigDecimal.ROUND_HALF_UP).doubleValue() ; 
			
			res = new StringBuilder(String.valueOf(m)).append("km").toString();
		}
		return res;
	}

	
	
}
