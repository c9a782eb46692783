/*
 * Shows a floating preview above a long-pressed collection face in the grid and moves it as the
 * finger drags to other cells. It reuses the window and touch handling of ChatDynamicFaceGridView
 * and changes only how items are checked and how images are chosen. The add entry never gets a
 * preview. loadImage picks the preview image from the entry's icon string.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.more.animemoji.CollectionFace;
import com.galdeza.ichat.util.StringUtils;

public class ChatCollectFaceGridView extends ChatDynamicFaceGridView{

	public ChatCollectFaceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatCollectFaceGridView(Context context) {
		super(context);
	}
	
	@Override
	public void onItemLongTouch(View view, int position){
		ListAdapter adapter = getAdapter();
		// Checking the item type keeps the cast in showPopView from failing when this grid holds
		// some other item type.
		if (adapter != null && adapter.getItem(position) instanceof CollectionFace) {
			showPopView(view, position);
		}
	}
	
	@Override
	protected void showPopView(View view, int position) {
		CollectionFace cFace = (CollectionFace) getAdapter().getItem(position);
		if(StringUtils.isNotEmpty(cFace.getIcon()) && cFace.getIcon().equals(ChatCollectFaceViewPager.ICON_ADD_ITEM)){//添加到收藏的按钮
			return;
		}
		currentPopPositon = position;
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		popViewParams.x = location[0];
		popViewParams.y = location[1] - popHeight;
		
		// The tag records whether popView is still attached to the window manager, so it is
		// removed before being added again.
		Object objTag = popView.getTag();
		if(objTag != null && objTag instanceof Boolean){
			boolean flag = (Boolean)objTag;
			if(flag)
				windowManager.removeView(popView);
		}
		windowManager.addView(popView, popViewParams);
		popView.setTag(true);
		isViewOnPop = true;
		// The image is loaded after the window is attached, so the preview appears first and its
		// image is loaded afterwards.
		loadImage(cFace);
	}
	
	private void loadImage(CollectionFace cFace) {
		String icon = cFace.getIcon();
		// The dice and jsb entries show bundled drawables; any other icon string gets "_gif"
		// appended and is passed to the gif view's load.
		if(icon.equals(ChatCollectFaceViewPager.ICON_DICE_ITEM)) {
			gifImageView.setImageResource(R.drawable.dice);
		} else if(icon.equals(ChatCollectFaceViewPager.ICON_JSB_ITEM)) {
			gifImageView.setImageResource(R.drawable.jsb);
		} else {
			if(cFace.getStype() == 1){
				gifImageView.load(cFace.getIcon() + "_gif");
			} else {
				gifImageView.load(cFace.getIcon() + "_gif");
			}
		}
	}
	
	@Override
	protected void updatePop(int position){
		currentPopPositon = position;
		View view = getChildAt(position);
		if(view == null)
			return;
		CollectionFace cFace = (CollectionFace) getAdapter().getItem(position);
		// The add entry is skipped after currentPopPositon is updated, so dragging onto it leaves
		// the previous preview showing.
		if(StringUtils.isNotEmpty(cFace.getIcon()) && cFace.getIcon().equals(ChatCollectFaceViewPager.ICON_ADD_ITEM)){//添加到收藏的按钮
			return;
		}
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		popViewParams.x = location[0];
		popViewParams.y = location[1] - popHeight;

		windowManager.updateViewLayout(popView, popViewParams);
		loadImage(cFace);
	}
	
}
