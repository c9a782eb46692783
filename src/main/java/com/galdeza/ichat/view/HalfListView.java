/*
 * ListView whose height is capped at half the screen height.
 */
package com.galdeza.ichat.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class HalfListView extends ListView {
	private int MAX_HEIGHT = 300;

	public HalfListView(Context context) {
		super(context);

		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		MAX_HEIGHT = dm.heightPixels / 2;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is replaced; AT_MOST lets a short list stay shorter, and a
		// 1920-pixel screen caps it at 960.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(MAX_HEIGHT,
				MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

}
