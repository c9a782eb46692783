/*
 * Draws LETTERS in equal-height rows down the view and maps touches to rows. dispatchTouchEvent
 * turns each event's y into an index through letterIndexAt. When the index changes, it reports the
 * letter, shows it in the optional TextView and redraws with that row highlighted. Lifting or
 * cancelling the touch clears the highlight and hides the TextView. choose is the state shared by
 * touch handling and onDraw.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引栏。手指按下或滑过一个字母时回调该字母，并在 setTextView 给出的 TextView 中
 * 放大显示；抬起后隐藏。"↑" 表示回到列表顶部，"#" 表示非字母开头。
 */
public class MyLetterView extends View {

	public static final String[] LETTERS = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView textView;
	/**
	 * Highlighted row, or -1 when no finger is down; starting at -1 means the first touch always
	 * fires the listener.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterView(Context context) {
		super(context);
	}

	public MyLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = height / (float) LETTERS.length;
		// Letters take 80 percent of a row, capped at 14 sp so a tall bar does not get oversized
		// letters.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
			// Each letter's baseline sits 80 percent of the way down its row.
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int index = letterIndexAt(event.getY());
		// Up and cancel are handled before the change check, so lifting the finger never reports a
		// letter.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// Only a change of row fires the listener, so sliding inside one row calls it once.
		if (index != choose) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (textView != null) {
				textView.setText(LETTERS[index]);
				textView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}

	/**
	 * 触点纵坐标对应的字母序号，超出上下边界时取第一个或最后一个。
	 */
	private int letterIndexAt(float y) {
		int height = getHeight();
		if (height <= 0) {
			return 0;
		}
		// Scales y to 28 rows and truncates: with a height of 560, y = 100 gives 5, which is "E".
		// A touch above the view gives a negative value and is clamped to 0.
		int index = (int) (y / height * LETTERS.length);
		return Math.max(0, Math.min(LETTERS.length - 1, index));
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
