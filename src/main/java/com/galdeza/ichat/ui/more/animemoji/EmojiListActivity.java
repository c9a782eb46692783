/*
 * Hosts EmojiFirstFragment in a frame under a header that has a back button and a settings icon.
 * The back button closes the screen, and the icon opens MotionManagerActivity.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.component.BaseFragmentActivity;
import com.galdeza.ichat.util.PixelUtil;

public class EmojiListActivity extends BaseFragmentActivity{
	 private EmojiFirstFragment emojiFirstFragment;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_emoji_list);
	        init();
	    }
	 
	 private void init(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		// The activity itself is the listener; onClick below handles both header buttons.
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		//显示返回按钮
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		ImageView rightImage = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
		//动态设置右上角图片大小
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setBackgroundResource(R.drawable.icon_setting);
		ViewGroup.LayoutParams params = rightImage.getLayoutParams();
		// The icon is sized as 26dp converted to pixels, so it looks the same size on screens of
		// different densities.
		params.width=PixelUtil.dp2px(this,26);
		params.height=PixelUtil.dp2px(this,26);
		rightImage.setLayoutParams(params);
		rightImage.setOnClickListener(this);
		
	   emojiFirstFragment = new EmojiFirstFragment();
	   FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	   // replace removes any fragment already in the container before adding this one.
	   ft.replace(R.id.emojiList_framlayout, emojiFirstFragment).commit();
		
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("表情");
		
	 }
	 
	 @Override
		public void onClick(View v) {
			// Runs the base class handling first, then the cases specific to this screen.
			super.onClick(v);
			switch (v.getId()) {
			case R.id.TOP_BACK_BUTTON:
				finish();
				break;
			case R.id.TOP_RIGHT_IMAGEVIEW:
				 Intent intent = new Intent(EmojiListActivity.this,MotionManagerActivity.class);
				 startActivity(intent);
		         break;
			default:
				break;
			}
			
		}
	 
}
