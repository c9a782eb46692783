/*
 * Fetches the advert list from the server, keeps the local advert store in step with it and
 * schedules the next fetch. When the current user has stored coordinates, getAdList first
 * reverse-geocodes them so the geocoder callback can add province and city to apiParams before the
 * request is sent; without coordinates the request goes out at once. The requester reads apiParams
 * through getRequestParams and answers through onSuccess or onFailed. Success rewrites or clears
 * the store, broadcasts ACTION_AD_CHANGE and arms an alarm that restarts the service at the next
 * three-hour slot. Failure retries after a minute, or after connectivity returns when offline.
 */
package com.galdeza.ichat.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Advert;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.AdvertDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.StringUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告获取服务
 */
public class AdService extends Service implements HttpAPIResponser, OnGetGeoCoderResultListener {

	private HttpAPIRequester requester;
	/**
	 * Request parameters shared by one fetch: getAdList clears them, onGetReverseGeoCodeResult may
	 * add province and city, and getRequestParams adds userId and lastTime just before the request
	 * goes out.
	 */
	private HashMap<String, Object> apiParams = new HashMap<String, Object>();
	private GeoCoder mSearch;
	/**
	 * Server time from the sysTime field of the last successful response; it stays 0 until the
	 * first success, and while it is 0 getRequestParams sends no lastTime.
	 */
	private long lastUpdateTimeMiles;
	/**
	 * Set when a fetch fails with no network; the connectivity receiver refetches only while it is
	 * true, and onSuccess clears it.
	 */
	private boolean isNeedReGet = false;
	
	public static final String ACTION_AD_CHANGE="com.galdeza.action.AD_CHANGE";
	
	/**
	 * Message 1 runs getAdList on the thread this handler was created on; the delayed retries in
	 * onFailed and in the connectivity receiver both go through it.
	 */
	Handler handler = new Handler() {  
		   @Override  
		   public void dispatchMessage(Message msg) {  
		   	super.dispatchMessage(msg);  
		   }    
		   @Override  
		   public void handleMessage(Message msg) {  
		   	super.handleMessage(msg);  
		   	switch(msg.what){  
			   	case 1:  
			   		getAdList();
			   	break;
		   	}  
		   }  
		};
	/**
	 * Registered in onCreate for both connectivity changes and wall-clock changes, and removed in
	 * onDestroy.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {//当网络状态或系统时间改变时，会调用该方法
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Refetches only if an earlier failure happened while offline and a network is now
			// available, waiting ten seconds after the change.
			if(isNeedReGet&&AppTools.netWorkAvailable(AdService.this))
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	handler.sendEmptyMessage(1);
		                    }
		                }, 10000);
			} else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
				cancelAlarm();
				startNextUpdateAlarm();
			} 
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		requester = HttpAPIRequester.getInstance();
		registerNetworkReceiver();
	}
	
	
	/**
	 * Alarm that restarts this service; null until startNextUpdateAlarm first arms one, then kept
	 * so cancelAlarm and startNextUpdateAlarm can cancel it.
	 */
	private PendingIntent adPendingIntent;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start, whether from the app or from the alarm, fetches at once and drops any
		// pending alarm; the next alarm is armed only after a successful response. START_STICKY
		// asks the system to recreate the service if it is killed.
		getAdList();
		cancelAlarm();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void getAdList(){
		User user = GaldezaApplication.getInstance().getCurrentUser();
		// With no user or no user key the fetch is handled as a failure, so it is retried in a
		// minute, or once connectivity returns when offline.
		if(user==null||StringUtils.isEmpty(user.getKeyId())){
			onFailed(null, null);
			return;
		}
		
		apiParams.clear();
		// 反Geo搜索
		if(user != null && StringUtils.isNotEmpty(user.getLatitude()) && StringUtils.isNotEmpty(user.getLongitude())){
			// Coordinates are stored as strings and parsed here; Double.parseDouble throws
			// NumberFormatException for text that is not a number.
			LatLng pointLocation = new LatLng(Double.parseDouble(user.getLatitude()), Double.parseDouble(user.getLongitude()));
			// A new GeoCoder is made for each reverse geocode and destroyed once its result
			// arrives; one still waiting from an earlier call is destroyed first.
			if (mSearch != null)
				mSearch.destroy();
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(pointLocation));
		
		}else{
			// Without stored coordinates the request carries no province or city.
			requester.execute(new TypeReference<JSONObject>(){}.getType(), null, URLConstant.ADVERT_SHOWLIST, this);
			
		}
	}
	
	/**
	 * Only reverse geocoding is requested in this class, so a forward-geocode result needs no
	 * handling.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null|| SearchResult.ERRORNO.NO_ERROR!=result.error) {
		}else{
		}
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The advert request below is sent whether or not the lookup succeeded; province and city
		// are added only when present and non-empty, so a failed lookup gives the same request as
		// the no-coordinates path.
		if (result == null || result.getAddressDetail()==null) {
		}else{
			if(result.getAddressDetail()!=null&&result!=null){
				if(result.getAddressDetail().province!=null&&StringUtils.isNotEmpty(result.getAddressDetail().province)){
					apiParams.put("province",result.getAddressDetail().province);
				}
				if(result.getAddressDetail().city!=null&&StringUtils.isNotEmpty(result.getAddressDetail().city))
					apiParams.put("city",result.getAddressDetail().city);
			}
		}
		
		requester.execute(new TypeReference<JSONObject>(){}.getType(), null, URLConstant.ADVERT_SHOWLIST, this);
		mSearch.destroy();
		mSearch = null;
	}

	@Override
	public void onSuccess(Object obj, List list, Page page,String resultCode, String url) {
		// Only a "200" result for the advert list is handled; any other code changes no state and
		// arms no alarm.
		if (url.equals(URLConstant.ADVERT_SHOWLIST)&& "200".equals(resultCode)) {
			JSONObject subObject = (JSONObject) obj;
			// Saved so the next request sends this server time as lastTime.
			lastUpdateTimeMiles = subObject.getLongValue("sysTime");
			int flag=subObject.getIntValue("type");//如果等于1，则需要重置
			List<Advert> ads = (List<Advert>) JSONObject.parseObject(subObject.getString("advertList"),new TypeReference<List<Advert>>() {}.getType());
			// Example: type 1 with an empty list clears the store and broadcasts; type 0 with an
			// empty list keeps the adverts already stored.
			if(ads==null||ads.isEmpty()){
				//数据为空时，只有type为1才清空广告
				if(flag!=0&&flag==1){//如果等于1，则需要重置,清空广告
					AdvertDBManager.getManager().clear();
					sendAdChangeBroadcast();
				}
			}else{
				// A non-empty list replaces the stored adverts entirely: the store is cleared
				// before the new ones are inserted.
				AdvertDBManager.getManager().clear();
				AdvertDBManager.getManager().insert(ads);
				sendAdChangeBroadcast();
			}
			// Success ends any wait for the network and arms the alarm for the next three-hour
			// slot.
			isNeedReGet = false;
			startNextUpdateAlarm();
		}
	}
	
	private void sendAdChangeBroadcast() {//获取到新广告，或者广告被清空，需要发送广播
		Intent intent = new Intent();
		intent.setAction(ACTION_AD_CHANGE);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterNetworkReceiver();
		//终止定时器任务
		cancelAlarm();
	}
	
	/**
	 * Cancels the pending alarm if one was ever armed; adPendingIntent itself stays set.
	 */
	private void cancelAlarm() {
		if (adPendingIntent != null) {
			//广告信息服务
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(adPendingIntent);
		}
	}

	/**
	 * Also reached from getAdList with both arguments null when there is no usable user; neither
	 * argument is read here.
	 */
	@Override
	public void onFailed(Exception msg, String url) {
		//一分钟后重试，无网络时等网络恢复再获取
		if(AppTools.netWorkAvailable(AdService.this))
		new Handler().postDelayed(new Runnable() {
            public void run() {
            	handler.sendEmptyMessage(1);
                    }
                }, 60000);
		else
			isNeedReGet=true;
		//失败不需要重置下次获取广告的时间
	}

	/**
	 * Called by the requester while it builds the request; userId comes from the current user at
	 * that moment, and lastTime is the previous sysTime formatted by AppTools.getDateTimeString.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("userId",GaldezaApplication.getInstance().getCurrentUser().getKeyId());
		if(lastUpdateTimeMiles>0)
		apiParams.put("lastTime", AppTools.getDateTimeString(lastUpdateTimeMiles));
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
	}
	
	private void registerNetworkReceiver() {
		// 注册接收广播
		IntentFilter filter= new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
		
		// The same receiver is registered under a second filter; unregisterReceiver removes every
		// registration of that receiver, so the single call in unRegisterNetworkReceiver covers
		// both.
		IntentFilter filterTimeChanged = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		registerReceiver(networkReceiver, filterTimeChanged);
	}
	
	
	private void unRegisterNetworkReceiver() {
		// 解除广播接受者
		unregisterReceiver(networkReceiver);
	}
	
	/**
	 * Cancels any earlier alarm, then arms a one-shot RTC_WAKEUP alarm that starts this service at
	 * the next slot, where onStartCommand fetches again.
	 */
	private void startNextUpdateAlarm() {
		if (adPendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(adPendingIntent);
		}
		
		long nextTimeInMilis = getNextUpdateTimeInMillis();
		// Every branch of getNextUpdateTimeInMillis yields a later hour today or midnight
		// tomorrow, so this holds unless the clock moves in between; if it fails no alarm is
		// armed.
		if (nextTimeInMilis > System.currentTimeMillis()) {
			Intent adReceiverIntent = new Intent(GaldezaApplication.getInstance(), AdService.class);
			// Same context, request code 0 and the same explicit intent each time, so the
			// PendingIntent matches the one armed before and cancel finds it.
			adPendingIntent = PendingIntent.getService(GaldezaApplication.getInstance(), 0, adReceiverIntent, 0);
			
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, nextTimeInMilis, adPendingIntent);
		}
	}
	
	// 下一个整三小时（0、3、6……21点）过30秒
	private long getNextUpdateTimeInMillis() {
		Calendar calendar = Calendar.getInstance();
		// Examples: at 14:20 hour 14 gives 15:00:30 today; at 15:00:10 hour 15 gives 18:00:30, not
		// 15:00:30; at 22:10 it rolls to 00:00:30 tomorrow.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 0 && hour < 3) {
			calendar.set(Calendar.HOUR_OF_DAY, 3);
		}else if (hour < 6) {
			calendar.set(Calendar.HOUR_OF_DAY, 6);
		}else if (hour < 9) {
			calendar.set(Calendar.HOUR_OF_DAY, 9);
		}else if (hour < 12) {
			calendar.set(Calendar.HOUR_OF_DAY, 12);
		}else if (hour < 15) {
			calendar.set(Calendar.HOUR_OF_DAY, 15);
		}else if (hour < 18) {
			calendar.set(Calendar.HOUR_OF_DAY, 18);
		}else if (hour < 21) {
			calendar.set(Calendar.HOUR_OF_DAY, 21);
		}else if (hour < 24) {
			// Adding a day before setting the hour lets Calendar carry over month and year ends.
			calendar.add(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		}
		
		// Minutes, seconds and milliseconds are set after every branch, giving exactly 30 seconds
		// past the chosen hour.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 30);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTimeInMillis();
	}
}
