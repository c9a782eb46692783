/*
 * Stand-in for PhotoView's attacher (not served): only its tap listener is used.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		/** x and y: where the tap fell, as fractions of the view's width and height. */
		void onPhotoTap(View view, float x, float y);
	}
}
