/*
 * Stand-in for the Baidu map SDK's map controller (the SDK is native code and not served): it
 * keeps the map state, the markers and the info window that its MapView draws, tells the state
 * listener of each move, and hands out a snapshot drawn from the view.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	static final float DEFAULT_ZOOM = 12f;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MapStatus status = new MapStatus(new LatLng(0, 0), DEFAULT_ZOOM);
	private OnMapStatusChangeListener statusListener;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	InfoWindow infoWindow;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** Moves at once; the listener hears of it only when the state really changes. */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus next = resolve(update.status);
		if (!next.sameAs(status)) {
			moveTo(next, 0);
		}
	}

	/** Moves over the given time; the listener hears the end of the move when it is over. */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		moveTo(resolve(update.status), durationMs);
	}

	public void clear() {
		markers.clear();
		infoWindow = null;
		view.showInfoWindow(null);
		view.refresh();
	}

	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions && ((MarkerOptions) options).position != null) {
			markers.add((MarkerOptions) options);
			view.refresh();
		}
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		view.showInfoWindow(window);
	}

	public void snapshot(final SnapshotReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(view.drawSnapshot());
			}
		});
	}

	/** A user's drag: the view moves the centre and reports it as a state change. */
	void dragTo(LatLng target, boolean first, boolean last) {
		status = new MapStatus(target, status.zoom);
		view.refresh();
		if (statusListener != null) {
			if (first) {
				statusListener.onMapStatusChangeStart(status);
			}
			statusListener.onMapStatusChange(status);
			if (last) {
				statusListener.onMapStatusChangeFinish(status);
			}
		}
	}

	private MapStatus resolve(MapStatus wanted) {
		return new MapStatus(wanted.target != null ? wanted.target : status.target, wanted.zoom);
	}

	private void moveTo(final MapStatus next, int durationMs) {
		status = next;
		view.refresh();
		if (statusListener == null) {
			return;
		}
		final OnMapStatusChangeListener listener = statusListener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapStatusChangeStart(next);
				listener.onMapStatusChange(next);
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// a move that a later one replaced before it ended has no end of its own
				if (status == next) {
					listener.onMapStatusChangeFinish(next);
				}
			}
		}, Math.max(0, durationMs));
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}
}
