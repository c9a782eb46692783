/*
 * Draws a 0-to-10 rating bar: a horizontal line through the middle, a start icon labelled 0, and
 * ten icons spaced evenly along the line. The icon equal to mSelectItem is drawn with the selected
 * bitmap. Bitmaps are decoded once, on the first measure pass, so onDraw relies on onMeasure
 * having run. setSelectItem updates the choice and redraws.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galdeza.ichat.R;
import com.galdeza.ichat.util.PixelUtil;

public class MyRatbar extends View {

	private static final String TAG = "MyRatbar";
	private static final float STROKE_WIDTH = 10f;
	private Paint paint = new Paint();
	private Canvas mCanvas;
	private Context mContext;
	private float pointSeekBarWidth = 0;
	private float pointSeekBarHeight = 0;
	private Bitmap mNomal = null;
	private Bitmap mRrdinary = null;
	private Bitmap mSelected = null;

	/**
	 * 0 highlights no icon, since the drawing loop starts at 1.
	 */
	public int mSelectItem = 0;

	public MyRatbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (mNomal == null)
			mNomal = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.icon_rat2);
		if (mRrdinary == null)
			mRrdinary = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.icon_rat);
		if (mSelected == null)
			mSelected = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.icon_rat1);

		// Height is fixed at 40dp; width takes the size the parent spec offers, whatever its mode.
		int mpointSeekBarHeight = PixelUtil.dp2px(mContext, 40); // 条状的高度是40dp

		int mpointSeekBarWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(mpointSeekBarWidth, mpointSeekBarHeight);

		pointSeekBarWidth = mpointSeekBarWidth;
		pointSeekBarHeight = mpointSeekBarHeight;
		Log.d(TAG,"height="+pointSeekBarHeight+"-------"+"width="+pointSeekBarWidth);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		this.mCanvas = canvas;
		paint.setStyle(Paint.Style.FILL);
		float pointx = PixelUtil.dp2px(mContext, 11);
		paint.setStrokeWidth(STROKE_WIDTH);
		// 设置颜色
		paint.setColor(Color.parseColor("#c36100"));
		mCanvas.drawLine(0, pointSeekBarHeight / 2, pointSeekBarWidth, pointSeekBarHeight / 2,paint);
		Paint textpoint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 设置字体大小
		textpoint.setTextSize(pointx);
		// 定义字体的颜色
		textpoint.setColor(Color.WHITE);

		// 绘制 0 分的图标
		if (mNomal != null) {
			// The icon's width stands in for its height when centering vertically.
			mCanvas.drawBitmap(mNomal, 0, (pointSeekBarHeight - mNomal.getWidth()) / 2, paint);
			mCanvas.drawText("0", 6, pointx, textpoint);
		}

		// 绘制评分
		for (int i = 1; i <= 10; i++) {
			// Icons need both bitmaps. Labels 1 to 9 are printed 6 pixels right of each icon's
			// left edge, and 10 gets none.
			if (mRrdinary == null || mSelected == null)
				continue;

			if (mSelectItem == i) {
				// Icon i sits at (width - iconWidth) / 10 * i; width 1000 and a 50-pixel icon give
				// steps of 95, so icon 10 ends at the right edge, 1000.
				mCanvas.drawBitmap(mSelected, (pointSeekBarWidth - mRrdinary.getWidth()) / 10 * i, (pointSeekBarHeight - mRrdinary.getWidth()) / 2, paint);
			} else {
				mCanvas.drawBitmap(mRrdinary, (pointSeekBarWidth - mRrdinary.getWidth()) / 10 * i, (pointSeekBarHeight - mRrdinary.getWidth()) / 2, paint);
			}
			//设置字体的起始位置
			if(i!=10)
			mCanvas.drawText(i + "", (pointSeekBarWidth - mRrdinary.getWidth()) / 10 * i+6, pointx, textpoint);
		}

		super.onDraw(mCanvas);
	}

	public void setSelectItem(int selectItem) {
		// Values outside 0 to 10 are ignored without a redraw.
		if (selectItem < 0 || selectItem > 10)
			return;

		mSelectItem = selectItem;
		// 重画
		invalidate();
	}

}
