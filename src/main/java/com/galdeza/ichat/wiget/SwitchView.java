/*
 * Both constructors register the view as its own click listener. onClick flips open, redraws and
 * then reports the new state; onDraw paints a pill whose color and knob side follow open.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点一下在开和关之间切换并回调 OnSwitchChangeListener。setCanChange(false) 时（例如等待服务器
 * 应答）点击不起作用；setSwitchStatus 只改显示，不回调。
 */
public class SwitchView extends View implements View.OnClickListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean open = false;
	private boolean canChange = true;
	private OnSwitchChangeListener onSwitchChangeListener;

	public SwitchView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
		this.onSwitchChangeListener = listener;
	}

	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	public void setSwitchStatus(boolean open) {
		this.open = open;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		// Clicks made while changes are blocked are dropped, not queued.
		if (!canChange) {
			return;
		}
		open = !open;
		invalidate();
		if (onSwitchChangeListener != null) {
			onSwitchChangeListener.onSwitchChanged(open);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp; resolveSize lets an exact or smaller parent spec override it.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(open ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
		// A corner radius of h / 2 rounds the ends into half circles.
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob sits 2 dp inside the track: at h = 60 px and density 2 its radius is 26 px,
		// centred 30 px in from the left end when off or the right end when on.
		float r = h / 2 - 2 * getResources().getDisplayMetrics().density;
		canvas.drawCircle(open ? w - h / 2 : h / 2, h / 2, r, paint);
	}

	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean open);
	}
}
