/*
 * Draws a level track. A thick gray line carries gray nodes at one tenth and nine tenths of the
 * width, a thinner orange line shows progress, orange fills a node once progress reaches it, and
 * level labels sit under both nodes. setSelectItem stores progress scaled to 0–10 and requests a
 * redraw. onMeasure fixes the height at 38dp and converts the stroke and node sizes from dp, so
 * the field initializers matter only before the first measure.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galdeza.ichat.util.PixelUtil;

public class CharmLvBar extends View {
	private static final String TAG = "CharmLvBar";

	private Paint paint = new Paint();

	private float pointSeekBarWidth = 0;
	private Canvas mCanvas;

	private float STROKE_WIDTH = 18; // 画笔的宽度
	private float STROKE_WIDTH_1 = 18; // 画笔的宽度
	private Context mContext;
	private float DRAWROUND_WIDTH = 30;
	private float DRAWROUND_WIDTH_1 = 26;

	/**
	 * Progress in tenths of the width, from 0 to 10, as stored by setSelectItem.
	 */
	private float mSelectItem = 0;
	private int mCharmLv = 0;
	private boolean mIsMax = false;

	public CharmLvBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setBackgroundColor(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		STROKE_WIDTH = PixelUtil.dp2px(mContext, 9);
		STROKE_WIDTH_1 = PixelUtil.dp2px(mContext, 5);
		DRAWROUND_WIDTH = PixelUtil.dp2px(mContext, 15);
		DRAWROUND_WIDTH_1 = PixelUtil.dp2px(mContext, 11);
		int mpointSeekBarHeight = PixelUtil.dp2px(mContext, 38);
		int mpointSeekBarWidth = MeasureSpec.getSize(widthMeasureSpec);

		setMeasuredDimension(mpointSeekBarWidth, mpointSeekBarHeight);

		this.pointSeekBarWidth = mpointSeekBarWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas = canvas;
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setColor(Color.parseColor("#999999"));

		mCanvas.drawLine(0, DRAWROUND_WIDTH / 2, pointSeekBarWidth,
				DRAWROUND_WIDTH / 2, paint);// 画线
		mCanvas.drawCircle(pointSeekBarWidth / 10, DRAWROUND_WIDTH / 2,
				DRAWROUND_WIDTH / 2, paint);
		mCanvas.drawCircle(pointSeekBarWidth / 10 * 9, DRAWROUND_WIDTH / 2,
				DRAWROUND_WIDTH / 2, paint);

		paint.setColor(Color.parseColor("#fd982e"));
		// From 0.9 to 1.0 only the left half of the start node fills. It is drawn as a 180° arc
		// from 90° (bottom) through the left side to 270° (top).
		if (mSelectItem >= 0.9F && mSelectItem <= 1.0F) {
			RectF oval2 = new RectF(pointSeekBarWidth / 10 - DRAWROUND_WIDTH_1
					/ 2, (DRAWROUND_WIDTH - DRAWROUND_WIDTH_1) / 2,
					pointSeekBarWidth / 10 + DRAWROUND_WIDTH_1 / 2,
					(DRAWROUND_WIDTH + DRAWROUND_WIDTH_1) / 2);
			mCanvas.drawArc(oval2, 90, 180, false, paint);
		} else if (mSelectItem > 1.0F + (DRAWROUND_WIDTH / 2)
				/ pointSeekBarWidth) {
			mCanvas.drawCircle(pointSeekBarWidth / 10, DRAWROUND_WIDTH / 2,
					DRAWROUND_WIDTH_1 / 2, paint);
			if (mSelectItem >= 8.9 - (DRAWROUND_WIDTH / 2)
					/ pointSeekBarWidth) {
			if (mSelectItem <= 9.0) {
				RectF oval2 = new RectF(pointSeekBarWidth / 10 * 9
						- DRAWROUND_WIDTH_1 / 2, (DRAWROUND_WIDTH - DRAWROUND_WIDTH_1) / 2,
						pointSeekBarWidth / 10 * 9 + DRAWROUND_WIDTH_1 / 2,
						(DRAWROUND_WIDTH + DRAWROUND_WIDTH_1) / 2);
				mCanvas.drawArc(oval2, 90, 180, false, paint);
			}else {
				mCanvas.drawCircle(pointSeekBarWidth / 10 * 9,
						DRAWROUND_WIDTH / 2, DRAWROUND_WIDTH_1 / 2, paint);
			}
			} 
		}

		paint.setStrokeWidth(STROKE_WIDTH_1);
		// Progress line length: a value of 5 on a 400px bar ends at 200px.
		mCanvas.drawLine(0, DRAWROUND_WIDTH / 2, mSelectItem / 10
				* pointSeekBarWidth, DRAWROUND_WIDTH / 2, paint);// 画线

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float textSize = PixelUtil.dp2px(mContext, 20);
		paint.setTextSize(textSize);
		paint.setColor(Color.parseColor("#fd982e"));
		mCanvas.drawText(mCharmLv + "级", pointSeekBarWidth / 10 - textSize / 2,
				DRAWROUND_WIDTH + textSize, paint);
		// At the top level only the current level's label is drawn.
		if (!mIsMax) {
			mCanvas.drawText((mCharmLv + 1) + "级", pointSeekBarWidth / 10 * 9
					- textSize / 2, DRAWROUND_WIDTH + textSize, paint);
		}
		super.onDraw(mCanvas);
	}

	public void setSelectItem(float selectItem, int charmLv, boolean isMax) {
		// Input is a 0–1 fraction, so 0.35 becomes 3.5. Values outside 0–1 are ignored with no
		// redraw and leave the earlier state.
		float item = selectItem * 10;
		if (item >= 0 && item <= 10) {
			mIsMax = isMax;
			mSelectItem = item;
			mCharmLv = charmLv;
			invalidate();
		}
	}
}
