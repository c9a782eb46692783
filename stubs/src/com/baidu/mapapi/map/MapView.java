/*
 * Stand-in for the Baidu map SDK's map view (the SDK renders with native code and is not served):
 * a plain view that draws a grid of map tiles in Web Mercator around the centre of its BaiduMap,
 * the markers at their points and the info window above its point, and lets a finger drag the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private static final double TILE = 256.0;

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View infoView;
	private float downX, downY;
	private double[] downCentre;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub, unlike the Baidu map SDK's view, where onResume and onPause resume and
	 * pause the map's rendering; here drawing follows the ordinary view lifecycle.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	void refresh() {
		invalidate();
		if (infoView != null) {
			requestLayout();
		}
	}

	void showInfoWindow(InfoWindow window) {
		if (infoView != null) {
			removeView(infoView);
			infoView = null;
		}
		if (window != null && window.view != null) {
			if (window.view.getParent() != null) {
				((android.view.ViewGroup) window.view.getParent()).removeView(window.view);
			}
			infoView = window.view;
			addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoView != null && map.infoWindow != null) {
			float[] p = toScreen(map.infoWindow.position, getWidth(), getHeight());
			infoView.setTranslationX(p[0] - infoView.getMeasuredWidth() / 2f);
			infoView.setTranslationY(p[1] - infoView.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawMap(canvas, getWidth(), getHeight());
	}

	/** A picture of the map as it shows now, at the view's size (the screen's before layout). */
	Bitmap drawSnapshot() {
		int w = getWidth(), h = getHeight();
		if (w <= 0 || h <= 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawMap(new Canvas(bitmap), w, h);
			return bitmap;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	private void drawMap(Canvas canvas, int w, int h) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		double[] c = world(map.getMapStatus().target, map.getMapStatus().zoom);
		paint.setColor(Color.rgb(0xD6, 0xD2, 0xC8));
		paint.setStrokeWidth(2);
		double x0 = w / 2.0 - c[0] % TILE;
		for (double x = x0 - TILE * Math.ceil(x0 / TILE); x < w; x += TILE) {
			canvas.drawLine((float) x, 0, (float) x, h, paint);
		}
		double y0 = h / 2.0 - c[1] % TILE;
		for (double y = y0 - TILE * Math.ceil(y0 / TILE); y < h; y += TILE) {
			canvas.drawLine(0, (float) y, w, (float) y, paint);
		}
		for (MarkerOptions marker : map.markers) {
			float[] p = toScreen(marker.position, w, h);
			Bitmap icon = marker.icon != null ? marker.icon.getBitmap(getContext()) : null;
			if (icon != null) {
				canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
			} else {
				paint.setColor(Color.rgb(0xE0, 0x3C, 0x31));
				canvas.drawCircle(p[0], p[1] - 12, 12, paint);
			}
		}
	}

	/**
	 * Handles only a one-finger drag of the centre and a tap that turns into a click. Unlike the
	 * Baidu map SDK's view, it has no pinch or double-tap zoom, so zoom changes only through
	 * BaiduMap calls.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downCentre = world(map.getMapStatus().target, map.getMapStatus().zoom);
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (downCentre == null) {
				return false;
			}
			float dx = event.getX() - downX, dy = event.getY() - downY;
			boolean first = false;
			if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = first = true;
			}
			boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
			if (dragging) {
				map.dragTo(fromWorld(downCentre[0] - dx, downCentre[1] - dy, map.getMapStatus().zoom), first, up);
			}
			if (up) {
				downCentre = null;
				if (!dragging) {
					performClick();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			downCentre = null;
			return true;
		default:
			return true;
		}
	}

	private float[] toScreen(LatLng point, int w, int h) {
		float zoom = map.getMapStatus().zoom;
		double[] c = world(map.getMapStatus().target, zoom);
		double[] p = world(point, zoom);
		return new float[] { (float) (w / 2.0 + p[0] - c[0]), (float) (h / 2.0 + p[1] - c[1]) };
	}

	/** Web Mercator pixel coordinates of a point at a zoom level. */
	private static double[] world(LatLng point, float zoom) {
		double size = TILE * Math.pow(2, zoom);
		double lat = Math.max(-85.05112878, Math.min(85.05112878, point.latitude));
		double sin = Math.sin(Math.toRadians(lat));
		double x = (point.longitude + 180.0) / 360.0 * size;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
		return new double[] { x, y };
	}

	private static LatLng fromWorld(double x, double y, float zoom) {
		double size = TILE * Math.pow(2, zoom);
		double lng = x / size * 360.0 - 180.0;
		double n = Math.PI - 2 * Math.PI * y / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, ((lng + 540.0) % 360.0) - 180.0);
	}
}
