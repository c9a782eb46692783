/*
 * Runs a runnable on the view's next animation frame through the API 16 call View.postOnAnimation.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend.imagezoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	  public static void postOnAnimation(View view, Runnable action) {
	    view.postOnAnimation(action);
	  }
	}
