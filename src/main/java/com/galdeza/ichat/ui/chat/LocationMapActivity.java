/*
 * Shows a shared chat location on a Baidu map and lets the user start driving navigation to it.
 * onCreate builds the navigation popup, records which of three recognised map apps are installed,
 * then parses the "location" intent extra as JSON, centres the map on it at zoom 16 and shows an
 * info window with the place name. The guide button opens the popup listing installed map apps
 * when any were found, otherwise it goes straight to Baidu SDK navigation. A popup choice comes
 * back through clickedItem, which starts navigation in the chosen app by package name.
 */
package com.galdeza.ichat.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.LoactionBean;
import com.galdeza.ichat.component.NavigateMapPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationMapActivity extends Activity implements View.OnClickListener, NavigateMapPopupWindow.ItemClickListen {
	private MapView mMapView = null;
	private TextView titleTxt;
	private Button topBackBtn;
	private LoactionBean location;
	private BaiduMap mBaiduMap;
	private TextView tvLocation;
	private View view;
	private MapStatusUpdate mMapStatusUpdate;
	private MapStatus mMapStatus;
	private NavigateMapPopupWindow mapPopupwindow;
	private LatLng point;
	private LatLng myPoint;
	/**
	 * Installed map packages in the order the package manager returned them; popup positions index
	 * into this list, so it must stay the same list handed to the popup.
	 */
	private List<PackageInfo> mapList = new ArrayList<PackageInfo>();
	/**
	 * Keys decide which installed packages count as map apps; a value turns true once that package
	 * is found installed.
	 */
	private Map<String, Boolean> allMapPackage = new HashMap<String, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_map);
		View popupView = getLayoutInflater().inflate(R.layout.navigatemap_popupwindow, null);
		mapPopupwindow = new NavigateMapPopupWindow(LocationMapActivity.this, popupView);
		mapPopupwindow.setOnClickItem(this);
		// Order matters: the keys must be filled before getInstallPackageName matches against
		// them, and the popup must already exist because that method passes it the found list.
		initAllMapackage();
		initViews();
		getInstallPackageName();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initAllMapackage() {
		allMapPackage.put("com.baidu.BaiduMap", false);
		allMapPackage.put("com.tencent.map", false);
		allMapPackage.put("com.autonavi.minimap", false);
	}

	public void initViews() {
		String stringJson = getIntent().getStringExtra("location");

		initLoactionBean(stringJson);

		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_guide).setOnClickListener(this);
		topBackBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		topBackBtn.setVisibility(View.VISIBLE);
		topBackBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.TITLE_TEXT);
		titleTxt.setText(getResources().getString(R.string.titl_location_map));

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();

		/* 设置路线图指示的位置,设置地图中心点,设置地图放大比例 */
		try {
			// Any exception while building the point falls back to Constant.DEFAULT_LATLNG, so the
			// map still opens centred somewhere.
			point = new LatLng(location.latitude, location.longitude);
		} catch (Exception e) {
			point = Constant.DEFAULT_LATLNG;
		}
		mMapStatus = new MapStatus.Builder().target(point).zoom(16f).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		addOverlayByLatLng(point);
	}

	/**
	 * Expects a JSON object with "location" (display name), "latitude" and "longitude" keys.
	 */
	private void initLoactionBean(String stringJson) {
		// 解析位置JSON
		JSONObject json = JSON.parseObject(stringJson);
		location = new LoactionBean();
		location.location = json.getString("location");
		location.latitude = json.getDouble("latitude");
		location.longitude = json.getDouble("longitude");
	}

	/**
	 * 打开百度地图导航客户端
	 * */
	public void startNavi() {
		try {
			// The current user's coordinates are stored as strings; a null or non-numeric value
			// makes parseDouble throw, and the default point is used as the start instead.
			myPoint = new LatLng(Double.parseDouble(GaldezaApplication.getInstance().getCurrentUser().latitude), Double.parseDouble(GaldezaApplication.getInstance()
					.getCurrentUser().longitude));
		} catch (Exception e) {
			myPoint = Constant.DEFAULT_LATLNG;
		}
		NaviPara para = new NaviPara();
		para.startPoint = myPoint;
		para.startName = GaldezaApplication.getInstance().getCurrentUser().location;
		para.endPoint = point;
		para.endName = location.location;
		try {
			// If the SDK throws this exception, a dialog asks whether to install the Baidu Map
			// app; confirming calls getLatestBaiduMapApp, cancelling just closes the dialog.
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(LocationMapActivity.this);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}

	/**
	 * 创建InfoWindow展示的view
	 * 
	 * @param point
	 *            要展示的地点
	 */
	private void addOverlayByLatLng(LatLng point) {
		// Inflated fresh on each call; the text view shows the destination name above the point.
		view = LayoutInflater.from(this).inflate(R.layout.activity_location_map_item, null);
		// 创建InfoWindow展示的view
		tvLocation = (TextView) view.findViewById(R.id.tv_location);
		tvLocation.setText(location.location);
		// 创建InfoWindow
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick() {
			}
		};
		InfoWindow mInfoWindow = new InfoWindow(view, point, listener);
		// Clearing first removes earlier overlays, so only this one info window is shown.
		mBaiduMap.clear();
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		case R.id.btn_guide:// 导航
			// With at least one recognised map app installed the user picks one from the popup;
			// with none, Baidu SDK navigation is tried, which shows the install dialog if
			// unsupported.
			if (mapList.size() >= 1 && mapList != null) {
				View parentview = getWindow().getDecorView();
				mapPopupwindow.showAtLocation(parentview, Gravity.BOTTOM, 0, 0);
			} else {
				startNavi();
			}
			break;
		default:
			break;
		}

	}

	private void getInstallPackageName() {
		// Flags 0 asks only for basic package info, which is enough to read packageName.
		List<PackageInfo> packageList = getPackageManager().getInstalledPackages(0);
		// 遍历系统内的包名与所有的地图包名对比。将本机存在的包存入列表
		if (packageList != null) {
			for (int i = 0; i < packageList.size(); i++) {
				PackageInfo pi = packageList.get(i);
				String pname = pi.packageName;
				// For example, if only "com.tencent.map" is installed, mapList ends with that
				// single entry and the popup offers one choice.
				if (allMapPackage.containsKey(pname)) {
					allMapPackage.put(pname, true);
					mapList.add(packageList.get(i));
				}
			}
		}
		mapPopupwindow.setInstallAppList(mapList);
	}

	@Override
	public void clickedItem(int position) {
		// Every entry in mapList is one of the three recognised packages, so exactly one branch
		// below handles any valid position.
		PackageInfo packageInfo = mapList.get(position);
		// 点击开启选择的应用
		if ("com.baidu.BaiduMap".equals(packageInfo.packageName)) {
			startNavi();
		} else if ("com.autonavi.minimap".equals(packageInfo.packageName)) {
			// Opens Amap navigation straight to the destination coordinates; the app's label from
			// getApplicationInfo() is passed as sourceApplication.
			Uri uri = Uri.parse("androidamap://navi?sourceApplication=" + getApplicationInfo().name + "&lat=" + location.latitude + "&lon=" + location.longitude
					+ "&dev=1&style=2");
			Intent i = new Intent("android.intent.action.VIEW", uri);
			i.addCategory("android.intent.category.DEFAULT");
			i.setPackage("com.autonavi.minimap");
			startActivity(i);
		} else if ("com.tencent.map".equals(packageInfo.packageName)) {
			// A route-plan URL carrying the destination name and coordinates; setPackage limits
			// the VIEW intent to the Tencent Map app rather than any browser.
			Uri uri = Uri.parse("http://apis.map.qq.com/uri/v1/routeplan?type=drive&to=" + location.location + "&tocoord=" + location.latitude + ","
					+ location.longitude + "&coord_type=1&policy=0&referer=" + getApplicationInfo().name);
			Intent i = new Intent("android.intent.action.VIEW", uri);
			i.addCategory("android.intent.category.DEFAULT");
			i.setPackage("com.tencent.map");
			startActivity(i);
		}
	}

}
