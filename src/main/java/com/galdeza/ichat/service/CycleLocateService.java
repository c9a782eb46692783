/*
 * Listens for Baidu location fixes and, when a fix differs from the current user's stored
 * coordinates at six decimal places, sends it to the server over the CIM connection, saves it in
 * the local user record and broadcasts LocateSuccess. onCreate initializes the map SDK and starts
 * one LocationClient; every start command then asks it for a fresh fix, which arrives in
 * onReceiveLocation. Because fixes are compared with the stored strings, a repeated position sends
 * nothing.
 */
package com.galdeza.ichat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.UserDBManager;

import java.text.DecimalFormat;

public class CycleLocateService extends Service  implements BDLocationListener {

	private LocationClient mLocationClient = null;
	private User self;
	/**
	 * Six fixed decimals with at least one integer digit, e.g. 39.9 becomes "39.900000"; used both
	 * to compare and to store coordinates, so the strings match exactly.
	 */
	private DecimalFormat locationFormat = new DecimalFormat("###0.000000");

	@Override
	public void onCreate() {
		SDKInitializer.initialize(getApplicationContext());
		//定位server
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClient.setAK("YOUR_BAIDU_AK");
			mLocationClient.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			option.setAddrType("all");//返回的定位结果包含地址信息
			option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
			option.setServiceName("com.baidu.location.service_v2.9");//服务的产品名称
			option.disableCache(false);//不禁用缓存定位
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Requests a fix only once the client is running; the result comes back through
		// onReceiveLocation.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
		return START_STICKY;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// The user is read from the database on each fix, so the comparison uses the latest saved
		// location; with no user the fix is dropped.
		self = UserDBManager.getManager().getCurrentUser();
		if(location==null||self==null)return;
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		F.e("======================>>>>>>>>>>>>>>11111  latitude:  "+latitude+"  longitude   "+longitude);
		String address = location.getAddrStr();
		// The fix is dropped only when both coordinates are 0 and there is no address.
		if( latitude!=0||longitude!=0||address!=null){
			// Example: stored "31.230416" and "121.473701" with a fix formatting to the same two
			// strings sends nothing; a change in the sixth decimal is sent.
			if(!(locationFormat.format(latitude).equals(self.latitude)&&locationFormat.format(longitude).equals(self.longitude))){
				LatLng l3 ;
				LatLng s1 ;
				// Each LatLng falls back to Constant.DEFAULT_LATLNG if it cannot be built, for
				// example when a stored coordinate is null or not numeric and parseDouble throws.
				try{
					 l3 = new LatLng(location.getLatitude(), location.getLongitude());
				}catch (Exception e) {
					l3= Constant.DEFAULT_LATLNG;
				}
				try{
					 s1 = new LatLng(Double.parseDouble(self.latitude), Double.parseDouble(self.longitude));
				}catch (Exception e) {
					s1= Constant.DEFAULT_LATLNG;
				}
				DistanceUtil.getDistance(l3, s1);
				// The message carries the user key, the two formatted coordinates and the address
				// text.
				MsgBody msg = new MsgBody();
				msg.setKey("4");
				msg.put("userId", self.keyId); 
				msg.put("latitude", locationFormat.format(latitude));
				msg.put("longitude", locationFormat.format(longitude));
				F.e("======================>>>>>>>>>>>>>>  latitude:  "+locationFormat.format(latitude)+"  longitude   "+locationFormat.format(longitude));
				msg.put("location", address);
				CIMConnectorManager.getManager(this).basesend(msg);
				// The local record takes the exact strings just sent, so the next identical fix is
				// skipped by the comparison above.
				self.latitude = locationFormat.format(latitude);
				self.longitude = locationFormat.format(longitude);
				self.location = address;
				UserDBManager.getManager().modifyLocation(self);
				//发送广播，更新个人中心的view
				BroadcastReceiverUtils.sendBroadcastReceiver(
						GaldezaApplication.getInstance(),
						"com.galdeza.ichat.LocateSuccess");
			}
		}
	}
	@Override
	public void onReceivePoi(BDLocation location) {
		
	}
	@Override
	public void onDestroy() {
		// Stops the client only if it was started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
