/*
 * A stack of adapter views in a FrameLayout; the last child is drawn on top and is the only card
 * that moves. onInterceptTouchEvent takes over horizontal drags, onTouchEvent moves and tilts the
 * top card, and on release the card is either removed, with the count of removed cards broadcast,
 * or reset.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 一叠卡片（"缘分"）：适配器的最后一项在最上面。把最上面的卡片向左或向右拖过容器宽度的三分之一
 * 松手即翻走，并广播 ACTION（extra "data" 为已翻走的张数，EncounterActivity 据此找当前卡片）；
 * 拖得不够则弹回。
 */
public class CardContainer extends FrameLayout {

	/** EncounterActivity 接收的翻牌广播。 */
	public static final String ACTION = "ENCOUNTER_ACTION";

	private ListAdapter adapter;
	/**
	 * The number of cards removed since the last setAdapter, sent as the "data" extra.
	 */
	private int swiped = 0;
	private View topCard;
	private float downX, downY;

	public CardContainer(Context context) {
		super(context);
	}

	public CardContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		swiped = 0;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View card = adapter.getView(i, null, this);
			// Cards are added in adapter order, so later items lie on top; the adapter must not be
			// null.
			addView(card, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		topCard = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// Touch down is recorded but never intercepted, so taps still reach the card's own
			// views.
			return false;
		}
		// The drag is taken over only when horizontal travel beats vertical and exceeds 10 px, so
		// vertical gestures stay with children or parents.
		return ev.getAction() == MotionEvent.ACTION_MOVE && topCard != null
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY) && Math.abs(ev.getX() - downX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (topCard == null) {
			return false;
		}
		// Offsets are measured from the point recorded at touch down, either here or in
		// onInterceptTouchEvent.
		float dx = event.getX() - downX, dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			topCard.setTranslationX(dx);
			topCard.setTranslationY(dy);
			// The tilt grows with the drag, 1 degree per 20 px; a 200 px drag tilts the card 10
			// degrees.
			topCard.setRotation(dx / 20);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past a third of the width removes the card; for a 900 px container
			// that means more than 300 px either way. A cancel always springs the card back.
			if (Math.abs(dx) > getWidth() / 3f && event.getAction() == MotionEvent.ACTION_UP) {
				swipeTopCard();
			} else {
				topCard.setTranslationX(0);
				topCard.setTranslationY(0);
				topCard.setRotation(0);
			}
			return true;
		default:
			return true;
		}
	}

	private void swipeTopCard() {
		removeView(topCard);
		swiped++;
		topCard = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
		// The next child becomes the top card before the broadcast, and the extra carries the
		// running count, for example 3 after the third swipe.
		getContext().sendBroadcast(new Intent(ACTION).putExtra("data", swiped));
	}
}
