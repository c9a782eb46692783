/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as a LoactionBean. On
 * start the map centres on the user's stored coordinates, or else on a wide default view while a
 * location fix is requested. Each time the map settles, the centre is reverse-geocoded to fill a
 * list whose first entry is the address itself, followed by nearby POIs. selectedPoint and
 * selectlocationName are the shared selection, updated by the geocoder, list clicks, drags and the
 * locate button. Confirming snapshots the map, crops and caches the centre, then finishes with the
 * result.
 */
package com.galdeza.ichat.ui.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.MapPoiListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.LoactionBean;
import com.galdeza.ichat.bean.MapPoiDataBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 地图选取（百度地图）
 * 
 * 
 */

public class SelectLocationActivity extends CommonBaseActivity implements
		View.OnClickListener, BDLocationListener, AdapterView.OnItemClickListener,
		BaiduMap.OnMapStatusChangeListener {
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	private MapView mMapView = null;
	private MapStatus mMapStatus;
	private MapStatusUpdate mMapStatusUpdate;
	private BitmapDescriptor bitmap;
	/**
	 * The point returned on confirm; it is overwritten by each reverse-geocode result, list click,
	 * finished drag and locate-button press.
	 */
	private LatLng selectedPoint;
	private ImageView centerRemark;
	private Button topBackBtn;
	private TextView titleTxt;
	private Button topRightBtn;
	private ListView poiInfo;
	/**
	 * Label returned on confirm; an empty value makes packageResult report failure instead of
	 * finishing.
	 */
	private String selectlocationName;
	private LocationClient mLocationClient = null;
	private User self;
	/**
	 * Marker for the user's own fix, built in onReceiveLocation; initCurrenPointOverlay re-adds it
	 * after every clear, and it is null until the first fix arrives.
	 */
	private OverlayOptions locationOption;
	private LatLng currentUserPoint;
	private BitmapDescriptor locationBitmap;
	private ImageView iv_location;
	private String locType;
	private ImageView progress;
	private Animation animation;
	/**
	 * MD5 of the saved snapshot file, sent back as the result's image field.
	 */
	private String fileMD5;
	/**
	 * Set after a list click so that the next user drag redraws the overlays, removing the
	 * selected-POI marker.
	 */
	private boolean isNeedReloadCPOverlay;
	private BitmapDescriptor selectedbitmap;
	private MapPoiListViewAdapter mPoiAdapter;
	private List<MapPoiDataBean> mPoiList = new ArrayList<MapPoiDataBean>();
	/**
	 * False marks the next map-settle event as caused by this code, so changfinishDo skips the
	 * reverse geocode once and then resets the flag to true.
	 */
	private boolean isTouchMapView = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_location);
		self = UserDBManager.getManager().getCurrentUser();
		animation = AnimationUtils.loadAnimation(this,
				R.anim.selectorlocationmap_poilistview_progress_rotate);
		initViews();
	}

	public void initViews() {
		Bitmap theRemarkBm = intervalRemarkBitmap();
		centerRemark = (ImageView) findViewById(R.id.imageView1);
		centerRemark.setImageBitmap(theRemarkBm);

		poiInfo = (ListView) findViewById(R.id.listView_poiinfo);
		mPoiAdapter = new MapPoiListViewAdapter(this, mPoiList,
				R.layout.mappoi_listview_item);
		poiInfo.setAdapter(mPoiAdapter);
		poiInfo.setOnItemClickListener(this);

		progress = (ImageView) findViewById(R.id.iv_progress);
		// The spinner runs until the first successful reverse geocode stops and hides it.
		showProgress();
		bitmap = BitmapDescriptorFactory.fromBitmap(theRemarkBm);
		selectedbitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.selectedlocationmap_remark2);
		locationBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.selectelocationmap_remark);

		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		topBackBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		topBackBtn.setVisibility(View.VISIBLE);
		topBackBtn.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.TITLE_TEXT);
		titleTxt.setText("位置");

		topRightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		topRightBtn.setText("确定");
		topRightBtn.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapStatusChangeListener(this);

		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_location.setOnClickListener(this);

		// Stored coordinates are used only when both are non-empty and neither is the string
		// "0.0"; a parse failure leaves currentUserPoint null, which takes the fix-request branch
		// below.
		if (StringUtils.isNotEmpty(self.latitude)
				&& StringUtils.isNotEmpty(self.longitude)
				&& !(self.latitude.equals("0.0"))
				&& !(self.longitude.equals("0.0"))) {// 以前位置默认是0.0
			try {
				currentUserPoint = new LatLng(
						Double.parseDouble(self.latitude),
						Double.parseDouble(self.longitude));
			} catch (Exception ex) {
				currentUserPoint = null;
			}
		}

		// 初始化搜索模块，地图中心点坐标变化后会进行反地理位置编码查询
		mSearch = GeoCoder.newInstance();
		// Every reverse-geocode request made by this activity is answered through this listener.
		mSearch.setOnGetGeoCodeResultListener(listener);
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClient.setAK("YOUR_BAIDU_MAP_AK");
			mLocationClient.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			option.setAddrType("all");
			// bd09ll asks for fixes in Baidu's latitude/longitude system, the one the map's LatLng
			// values use.
			option.setCoorType("bd09ll");

			option.setServiceName("com.baidu.location.service_v2.9");
			option.disableCache(false);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
		// A known point opens at zoom 16. Otherwise a fixed wide view at zoom 4 is shown and a fix
		// is requested; onReceiveLocation then recentres the map.
		if (currentUserPoint != null) {
			selectedPoint = currentUserPoint;
			selectedPoint = currentUserPoint;
			setMapCenterPoint(currentUserPoint, 16.0F);
		} else {
			setMapCenterPoint(new LatLng(24.8809, 118.568876), 4.0F);
			mBaiduMap.clear();
			doLocation();
		}
	}

	private Bitmap intervalRemarkBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 只获取相关的边界信息
		BitmapFactory.decodeResource(getResources(), R.drawable.nav_turn_via,
				options);
		// Halves each dimension, e.g. a 64x64 drawable decodes to 32x32; the result serves as both
		// the centre image and the confirm marker.
		options.inSampleSize = 2;// 设置宽度和高度为原来的二分之一
		options.inJustDecodeBounds = false;
		Bitmap bimap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.nav_turn_via, options);
		return bimap;
	}

	/** 地理位置查询监听器 **/
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				showToask("定位失败，请确定您已开启定位权限");
				return;
			}

		}

		// Rebuilds the list from scratch: the address entry comes first and is selected, then the
		// POIs in the geocoder's order.
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 在此处理错误的情况
				showToask("定位失败，请确定您已开启定位权限");
			} else {
				mPoiList.clear();
				List<PoiInfo> poiList = result.getPoiList();
				addPoiListFirPos(result);
				if (poiList != null) {
					updatePoiList(poiList);
				}
				mPoiAdapter.notifyDataSetChanged();
				progress.clearAnimation();
				progress.setVisibility(View.GONE);
				// The confirm button returns 200 ms after the list is filled; onMapStatusChange
				// hides it again if the map moves.
				topRightBtn.postDelayed(new Runnable() {

					@Override
					public void run() {
						topRightBtn.setVisibility(View.VISIBLE);
					}
				}, 200);
			}
		}

		/**
		 * 添加当前定位点的poi数据
		 * 
		 * @param result
		 */
		private void addPoiListFirPos(ReverseGeoCodeResult result) {
			// Replaces the selection with the geocoder's own location and address, so confirm
			// returns that point rather than the raw map centre.
			String resultAds = result.getAddress();
			selectlocationName = resultAds;
			selectedPoint = result.getLocation();
			MapPoiDataBean mpdbLocation = new MapPoiDataBean();
			mpdbLocation.mylocate = resultAds;
			mpdbLocation.location = result.getLocation();
			mpdbLocation.name = "";
			mpdbLocation.ads = "";
			mpdbLocation.isselected = true;
			mPoiList.add(mpdbLocation);
		}

		private void updatePoiList(List<PoiInfo> poiList) {
			for (int i = 0; i < poiList.size(); i++) {
				PoiInfo poiInfo = poiList.get(i);
				String address = poiInfo.address;
				String name = poiInfo.name;
				LatLng location = poiInfo.location;
				MapPoiDataBean mpdb = new MapPoiDataBean();
				mpdb.name = name;
				mpdb.ads = address;
				mpdb.location = location;
				mpdb.mylocate = "";
				mPoiList.add(mpdb);
			}
		}
	};

	/**
	 * 添加图标
	 */
	private void addOverlayByLatLng(LatLng point, BitmapDescriptor bitmap) {
		// Clearing and re-adding the user's marker first leaves exactly two markers: the user's
		// fix and this one.
		initCurrenPointOverlay();
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		mBaiduMap.addOverlay(option);
	}

	/**
	 * 定位
	 */
	private void doLocation() {
		// If the client is not started, neither the dialog nor the request happens.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			showProgressDialog("正在定位，请稍候...", true);
			mLocationClient.requestLocation();
		}
	}

	/** 设置地图中心点为指定点 **/
	private void setMapCenterPoint(LatLng point, float zoom) {
		mMapStatus = new MapStatus.Builder().target(point).zoom(zoom).build();
		mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/** 设置地图中心点为指定点(带动画) **/
	private void setMapCenterPointByAnimation(LatLng point, float zoom) {
		mMapStatus = new MapStatus.Builder().target(point).zoom(zoom).build();
		mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// The 1000 ms animation ends with onMapStatusChangeFinish; callers set isTouchMapView
		// false beforehand so that event does not trigger another lookup.
		mBaiduMap.animateMapStatus(mMapStatusUpdate, 1000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Hides the button, replaces all overlays with a single marker at selectedPoint and
			// hides the fixed centre image. The snapshot is then taken 100 ms later, after the
			// overlay change has been posted.
			topRightBtn.setVisibility(View.GONE);
			mBaiduMap.clear();
			OverlayOptions option = new MarkerOptions().position(selectedPoint)
					.icon(bitmap);
			centerRemark.setVisibility(View.GONE);
			mBaiduMap.addOverlay(option);
			topRightBtn.postDelayed(new Runnable() {
				@Override
				public void run() {
					shotMap();
				}
			}, 100);
			break;
		case R.id.iv_location:
			// isReClick compares references, so once selectedPoint has been set to this same
			// LatLng object, further presses do nothing until another selection replaces it.
			if (currentUserPoint != null && !isReClick(currentUserPoint)) {
				isTouchMapView = false;
				initCurrenPointOverlay();
				selectedPoint = currentUserPoint;
				float zoom = mBaiduMap.getMapStatus().zoom;
				setMapCenterPointByAnimation(currentUserPoint, zoom);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(currentUserPoint));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();
		mMapView.onDestroy();
		mSearch.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		hideProgressDialog();
		// The progress dialog from doLocation is dismissed before any outcome, including the early
		// returns.
		if (bdLocation == null || self == null) {
			return;
		}
		// A fix with both coordinates at 0.0 and no address is treated as a failed location.
		if (bdLocation.getLatitude() == 0.0
				&& bdLocation.getLongitude() == 0.0
				&& bdLocation.getAddrStr() == null) {
			showToask("定位失败，请确定您已开启定位权限");
			return;
		}
		// Only these two codes set locType, which becomes the result's name field; any other code
		// leaves its earlier value, possibly null.
		if (bdLocation.getLocType() == 61) {
			locType = "GPS";
		} else if (bdLocation.getLocType() == 161) {
			locType = "网络定位";
		}
		currentUserPoint = new LatLng(bdLocation.getLatitude(),
				bdLocation.getLongitude());
		locationOption = new MarkerOptions().position(currentUserPoint).icon(
				locationBitmap);
		initCurrenPointOverlay();
		// Any failure while recentring is ignored, and the reverse geocode below still runs.
		try {
			setMapCenterPoint(currentUserPoint, mBaiduMap.getMapStatus().zoom);
		} catch (Exception e) {
		}

		LatLng ptCenter = new LatLng(bdLocation.getLatitude(),
				bdLocation.getLongitude());
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}

	/** 截取地图View **/
	private void shotMap() {
		mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				save2cache(snapshot);
				packageResult();
			}
		});
	}

	/**
	 * Crops a 188x100 dp window around the snapshot centre; e.g. with a 1080x1200 snapshot and
	 * converted sizes of 564 and 300, it starts at (540-282, 600-150) = (258, 450).
	 */
	private void save2cache(Bitmap snapshot) {
		float width = snapshot.getWidth();
		float height = snapshot.getHeight();
		int centerWid = (int) (width / 2f);
		int centerHei = (int) (height / 2f);
		int dpHeight = PixelUtil.dp2px(this, 100f);
		int dpWid = PixelUtil.dp2px(this, 188f);
		Bitmap compesMap = Bitmap.createBitmap(snapshot, centerWid - dpWid / 2,
				centerHei - dpHeight / 2, dpWid, dpHeight);
		// Written to a fixed path, so each confirm overwrites it. Its MD5 then keys a second copy
		// in ImageLoader's disc cache under the icon URL built from that MD5.
		String LOCATEMAP_PATH = Constant.DOWNLOAD_DIR + "/map.jpeg";
		File file = new File(LOCATEMAP_PATH);
		BitmapUtil.saveBitmap(compesMap, file, 100);
		String fileMD5 = FileUtil.getFileMD5(file);
		this.fileMD5 = fileMD5;
		File orgFile = ImageLoader.getInstance().getDiscCache()
				.get(Constant.BuildIconUrl.getIconUrl(fileMD5));
		BitmapUtil.saveBitmap(compesMap, orgFile, 100);
	}

	/**
	 * Identity comparison: equal coordinates held in different LatLng objects do not count as a
	 * re-click.
	 */
	public boolean isReClick(LatLng clickpoint) {
		return clickpoint == selectedPoint;
	}

	/** 地点列表点击事件 **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MapPoiDataBean clickItem = mPoiList.get(position);
		// Re-clicking the current selection is ignored; otherwise the selection flags and label
		// are rewritten before the map moves.
		if (!isReClick(clickItem.location)) {
			for (int i = 0; i < mPoiList.size(); i++) {
				MapPoiDataBean mapPoiDataBean = mPoiList.get(i);
				// Exactly one entry stays selected, and its name (the address, for the first entry)
				// becomes the location name.
				if (i == position) {
					mapPoiDataBean.isselected = true;
					selectlocationName = StringUtils.isEmpty(mapPoiDataBean.name) ? mapPoiDataBean.mylocate
							: mapPoiDataBean.name;
				} else {
					mapPoiDataBean.isselected = false;
				}
			}
			mPoiAdapter.notifyDataSetChanged();
			selectedPoint = clickItem.location;
			// The animated move below settles the map; the flag stops that settle from starting a
			// reverse geocode that would rebuild this list.
			isTouchMapView = false;
			isNeedReloadCPOverlay = true;
			initCurrenPointOverlay();
			addOverlayByLatLng(clickItem.location, selectedbitmap);
			float zoom = mBaiduMap.getMapStatus().zoom;
			setMapCenterPointByAnimation(selectedPoint, zoom);
		}
	}

	/** 开始加载旋转动画 **/
	public void showProgress() {
		progress.startAnimation(animation);
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
		// Hides the confirm button while the map moves, so it cannot be pressed with a stale
		// selection.
		if (topRightBtn.isShown()) {
			topRightBtn.setVisibility(View.GONE);
		}
	}

	/** 地图中心点改变触发 **/
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		changfinishDo(mapStatus);
	}

	/** 地图中心点改变过程触发 **/
	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
	}

	private void changfinishDo(MapStatus mapStatus) {
		// A code-driven move only restores the button; a user-driven move makes the new centre the
		// selection and geocodes it.
		if (!(isTouchMapView)) {// 当初点击poi列表会触发mapView的事件，添加该标志，为了避免触发。(当触发了，会出现当加载很慢
			isTouchMapView = true;
			topRightBtn.setVisibility(View.VISIBLE);
		} else {
			// After a list click, the first user drag clears the selected-POI marker, leaving only
			// the user's fix.
			if (isNeedReloadCPOverlay) {
				initCurrenPointOverlay();
				isNeedReloadCPOverlay = false;
			}
			selectedPoint = mapStatus.target;
			mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(mapStatus.target));
		}
	}

	/** 初始化当前定位图标mark **/
	private void initCurrenPointOverlay() {
		// Every overlay is removed, so any marker added before this call is gone; only the user's
		// fix is restored.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(locationOption);
	}

	private void packageResult() {
		LoactionBean location = new LoactionBean();
		location.latitude = selectedPoint.latitude;
		location.longitude = selectedPoint.longitude;
		location.location = selectlocationName;

		// A point at 0,0 or an empty label counts as failure. The confirm-time marker is replaced
		// by the user's marker and the centre image and button return, so the user can try again.
		if ((location.latitude == 0.0 && location.longitude == 0.0)
				|| StringUtils.isEmpty(location.location)) {
			showToask("定位失败");
			initCurrenPointOverlay();
			centerRemark.setVisibility(View.VISIBLE);
			topRightBtn.setVisibility(View.VISIBLE);
		} else {
			location.zoom = mBaiduMap.getMapStatus().zoom;
			location.image = fileMD5;
			// Matches the 188x100 dp crop made in save2cache.
			location.width = 188;
			location.height = 100;
			if (self.getIcon() != null && !"".equals(self.getIcon())) {
				location.icon = self.getIcon();
			} else {
				// Without an icon the literal string "null" is sent, not a null reference.
				location.icon = "null";
			}
			location.name = locType;
			Intent intent = new Intent();
			// The caller reads the bean from the "info" extra.
			intent.putExtra("info", location);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
