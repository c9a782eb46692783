/*
 * Grid of faces that shows a floating preview window above a long-pressed cell and lets the finger
 * slide across cells to change it. A long click calls onItemLongTouch, which adds popView to the
 * WindowManager through showPopView and sets isViewOnPop. onTouchEvent then sends moves to
 * updatePop and removes the window on up or cancel. popView's Boolean tag and isViewOnPop together
 * track whether the window is attached. Subclasses override the item type check and image loading.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.more.animemoji.FaceItem;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;

public class ChatDynamicFaceGridView extends GridView{

	protected int currentPopPositon = -1;
	//记录ACTION_DOWN事件的rawX
	protected int downRawX;
	protected int downRawY;
	protected View popView;
	protected boolean isViewOnPop = false;
	protected WindowManager windowManager;
	protected WindowManager.LayoutParams popViewParams;
	protected int popHeight;
	protected Context context;
	//gif显示控件
	protected WebGifImageView gifImageView;
	
	public ChatDynamicFaceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public ChatDynamicFaceGridView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public void initView(){
		popHeight = PixelUtil.dp2px(context, 130);
		setOnItemLongClickListener(onLongClickListener);
		popView = LayoutInflater.from(context).inflate(R.layout.item_chat_face_dynamic_pop, null);
		gifImageView = (WebGifImageView)popView.findViewById(R.id.iv_face);
		
		popViewParams = new WindowManager.LayoutParams();
        popViewParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        popViewParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        popViewParams.format = PixelFormat.RGBA_8888;
        popViewParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The preview window takes no focus and no touches, so the ongoing gesture keeps reaching
        // this grid while the preview shows.
        popViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE  | 
        					  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}
	
	public void onItemLongTouch(View view, int position){
		ListAdapter adapter = getAdapter();
		if (adapter != null && adapter.getItem(position) instanceof FaceItem) {
			showPopView(view, position);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			downRawX = (int)ev.getRawX();
			downRawY = (int)ev.getRawY();
			result = super.onTouchEvent(ev);
		}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
			if(isViewOnPop){
				//告诉ParentView不要拦截Touch Event(即由自己处理)
				getParent().requestDisallowInterceptTouchEvent(true);
				// pointToPosition uses grid-local coordinates and returns INVALID_POSITION outside
				// any cell. In that case the current preview stays, and a move within the same
				// cell changes nothing.
				int currDraggedPosition = pointToPosition((int) ev.getX(), (int) ev.getY() );
				if( currDraggedPosition != AdapterView.INVALID_POSITION && currentPopPositon != currDraggedPosition){
					updatePop(currDraggedPosition);
				}
				result = true;
			}else{
				result = super.onTouchEvent(ev);
			}
		}else if(ev.getAction() == MotionEvent.ACTION_UP){
			if(isViewOnPop){
				// Consuming the up event while the preview shows keeps it from reaching the
				// GridView as a click. Clearing the tag makes the next showPopView add the view
				// without removing it first.
				getParent().requestDisallowInterceptTouchEvent(true);
				popView.setTag(false);
				windowManager.removeView(popView);
				isViewOnPop = false;
				result = true;
			}else{
				result = super.onTouchEvent(ev);
			}
		}else{
			// A cancel, for example when the parent takes over the gesture, also removes the
			// window so it is not left on screen.
			if(ev.getAction() == MotionEvent.ACTION_CANCEL && isViewOnPop){
				popView.setTag(false);
				windowManager.removeView(popView);
				isViewOnPop = false;
			}
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	
	protected void showPopView(View view, int position) {
		FaceItem item = (FaceItem) getAdapter().getItem(position);
		if(StringUtils.isNotEmpty(item.getKeyId()) && item.getKeyId().equals(ChatCollectFaceViewPager.ICON_ADD_ITEM)){//添加到收藏的按钮
			return;
		}
		currentPopPositon = position;
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		popViewParams.x = location[0];
		// Example: a cell whose top is at screen y 900 with a popHeight of 390 places the window
		// at y 510, directly above the cell.
		popViewParams.y = location[1] - popHeight;
		
		Object objTag = popView.getTag();
		// If the tag says the view is still attached, it is removed first, because adding an
		// already attached view to the WindowManager throws.
		if(objTag != null && objTag instanceof Boolean){
			boolean flag = (Boolean)objTag;
			if(flag)
				windowManager.removeView(popView);
		}
		windowManager.addView(popView, popViewParams);
		popView.setTag(true);
		isViewOnPop = true;
		
		gifImageView.load(item.getIcon() + "_gif");
	}
	
	protected void updatePop(int position){
		currentPopPositon = position;
		View view = getChildAt(position);
		if(view == null)
			return;
		FaceItem item = (FaceItem) getAdapter().getItem(position);
		if(StringUtils.isNotEmpty(item.getKeyId()) && item.getKeyId().equals(ChatCollectFaceViewPager.ICON_ADD_ITEM)){//添加到收藏的按钮
			return;
		}
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		popViewParams.x = location[0];
		popViewParams.y = location[1] - popHeight;

		windowManager.updateViewLayout(popView, popViewParams);
		gifImageView.load(item.getIcon() + "_gif");
	}
	
	private OnItemLongClickListener onLongClickListener = new OnItemLongClickListener() {					
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			onItemLongTouch(view, position);
			// Returning true consumes the long click, so no item click follows it.
			return true;
		}
	};
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	// A huge AT_MOST height lets the grid measure as tall as all its rows instead of scrolling
	// inside its page. The value is shifted right by 2 so it fits in the size bits of a
	// MeasureSpec.
	int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE  >> 2, MeasureSpec.AT_MOST);  
	super.onMeasure(widthMeasureSpec, expandSpec);  
	}  
}
