/*
 * Stand-in for PhotoView (not served): an ImageView that tells a tap to its listener, zooms with
 * two fingers (1x to 3x) and toggles 2x zoom on a double tap.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnPhotoTapListener tapListener;
	private final GestureDetector gestures;
	private final ScaleGestureDetector scales;

	public PhotoView(Context context) {
		this(context, null, 0);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null && getWidth() > 0 && getHeight() > 0) {
					// Fractions of the whole view here; PhotoView measures them against the
					// displayed picture.
					tapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles 1x and 2x in this stub; PhotoView's double tap steps up through its
				// middle and top scales, then back.
				zoomTo(getScaleX() > 1.01f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}
		});
		scales = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomTo(getScaleX() * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		tapListener = listener;
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		scale = Math.max(1f, Math.min(3f, scale));
		setPivotX(focusX);
		setPivotY(focusY);
		setScaleX(scale);
		setScaleY(scale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scales.onTouchEvent(event);
		gestures.onTouchEvent(event);
		super.onTouchEvent(event);
		return true;
	}
}
