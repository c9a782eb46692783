/*
 * Shows a small dropdown menu under a given view with two actions. One switches the video list
 * into multi-select edit mode by posting a VideoEditEvent on the default EventBus; the other opens
 * VideoRecorderActivity. All state is static, so only one window is tracked at a time, and
 * showWindow dismisses any earlier window first.
 */
package com.galdeza.ichat.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galdeza.ichat.R;
import com.galdeza.ichat.component.ScreenInfo;

import de.greenrobot.event.EventBus;

public class VideoEditPopupWindow {
	/**
	 * These static fields are shared across calls. The click handlers use the activity and event
	 * from the latest showWindow.
	 */
	private static PopupWindow mPopupWindow;
	static Activity mContext;
	private static VideoEditEvent editEvent;
	static View popupWindow;
	
	public static void showWindow(Activity context,View view){
		mContext=context;
		editEvent = new VideoEditEvent(false,false);
		if(mPopupWindow!=null){
			dissWindow();
		}
		popupWindow=LayoutInflater.from(mContext).inflate(R.layout.video_edit_popup, null);
		popupWindow.findViewById(R.id.tv_videoDeleteMul).setOnClickListener(new View.OnClickListener() {//多选删除
			@Override
			public void onClick(View view) {
				dissWindow();
				editEvent.setEditMode(true);
				EventBus.getDefault().post(editEvent);
			}
		});
		popupWindow.findViewById(R.id.tv_uploadNewVideo).setOnClickListener(new View.OnClickListener() {//上传新视频
			@Override
			public void onClick(View view) {
				dissWindow();
				Intent intent=new Intent(mContext,VideoRecorderActivity.class);
		        intent.putExtra("isFromHotVideo", true);
		        mContext.startActivity(intent);
			}
		});
		
		int[] location =new int[2]; 
		view.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
		ScreenInfo info= new ScreenInfo(mContext);

		// Width and x offset use integer division on the screen width. For 1080 px, the width is
		// 1080/6*2 = 360 and the offset is 1080/4*3 = 810.
		mPopupWindow = new PopupWindow(popupWindow, info.getWidth()/6*2, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.Animationnbull);
		// A background drawable is set along with outside-touchable and focusable, so that a touch
		// outside the window or the back key dismisses it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(view,info.getWidth()/4*3,0);
		
	}
	
	/**
	 * Does nothing when no window is showing. Clearing the field lets showWindow build a new
	 * window.
	 */
	public static void dissWindow(){
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
			mPopupWindow=null;
		}
	}

}
