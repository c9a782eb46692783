/*
 * Builds the chat face picker as an outer pager whose pages are themselves pagers: plain emoticons
 * first, collected faces second, then one page per face group stored in the local database. The
 * icon indicator drives the outer pager, and each outer page change rebinds the dot indicator to
 * the inner pager just selected. Picks from inner pagers come back to this panel, which stores the
 * picked group in preferences (-1 emoticons, 0 collected, otherwise the group id) and forwards the
 * pick to the outside listeners. That preference chooses the starting page on inflate, and a
 * ChatDynamicFaceEvent posted while the panel is attached rebuilds every page.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.more.animemoji.CollectionFace;
import com.galdeza.ichat.ui.more.animemoji.CollectionFaceDBManager;
import com.galdeza.ichat.ui.more.animemoji.EmojiListActivity;
import com.galdeza.ichat.ui.more.animemoji.FaceItem;
import com.galdeza.ichat.ui.more.animemoji.FaceItemDBManager;
import com.galdeza.ichat.ui.more.animemoji.LocalFaceDBManager;
import com.galdeza.ichat.ui.more.animemoji.LocalFaceGroup;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class ChatFacePanel extends LinearLayout implements ChatDynamicFaceViewPager.OnDynamicFaceSelectedListener, EmoticoPanelView.OnEmoticoSelectedListener {
	private Context context;
	private ChatEmoticoViewPager emoticoViewPager;
	private ViewPager vpFace;
	private ChatFaceIconPageIndicator iconIndicator;
	private CirclePageIndicator indicator;
	private ImageButton btnAdd;
	/**
	 * Index of the previously selected outer page, or -1 before any selection and after a rebuild.
	 */
	private int lastPositon = -1;
	/**
	 * Outer pages in order: index 0 emoticons, 1 collected faces, then faceGroups.get(i) at index
	 * i + 2.
	 */
	private List<ViewPager> viewpagers = new ArrayList<ViewPager>();
	private List<LocalFaceGroup> faceGroups = new ArrayList<LocalFaceGroup>();
	private EmoticoPanelView.OnEmoticoSelectedListener emoticoSelectedListener;
	private ChatDynamicFaceViewPager.OnDynamicFaceSelectedListener onDynamicFaceSelectedListener;
	ParentViewPaperAdapter viewPaperAdapter;
	/**
	 * Read once on inflate: -1 for emoticons, 0 for collected faces, otherwise a face group id.
	 */
	private int lastSelecetdGroupId;

	public ChatFacePanel(Context context) {
		super(context);
		this.context = context;
	}
	
	public ChatFacePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChatFacePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	public void onFinishInflate() {
		// Skipped when a layout editor draws the view, so data and listeners are only loaded on
		// real inflation.
		if (! isInEditMode()) {
			lastSelecetdGroupId = PreferenceUtils.getPrefInt(context, "face_last_selected_group_id", -1);
			
			btnAdd = (ImageButton) findViewById(R.id.iv_add_btn);
			btnAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//启动表情商店
					Intent intent = new Intent(context, EmojiListActivity.class);
					context.startActivity(intent);
				}
			});
			vpFace = (ViewPager) findViewById(R.id.vp_face);
			indicator = (CirclePageIndicator) findViewById(R.id.indicator);
			iconIndicator = (ChatFaceIconPageIndicator) findViewById(R.id.icon_indicator);
			iconIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Moving forward parks the group left behind on its last inner page, and
					// moving back parks it on its first. Example: going from outer page 1 to 3
					// sets viewpagers.get(1) to its last page.
					if (lastPositon != -1) {
						if(lastPositon > position){
							viewpagers.get(lastPositon).setCurrentItem(0);
						}else if(lastPositon < position){
							ViewPager vp = viewpagers.get(lastPositon);
							vp.setCurrentItem(vp.getAdapter().getCount() - 1);
						}
					}
					// The dot indicator follows one inner pager at a time, so it is rebound here
					// and keeps that pager's current page.
					indicator.setViewPager(viewpagers.get(position), viewpagers.get(position).getCurrentItem());
					indicator.notifyDataSetChanged();
					lastPositon = position;//记录上一次的索引
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
			// initData must run first, because the position lookup indexes the viewpagers and
			// faceGroups lists it fills.
			initData();
			moveToLastSelectPosition(); //切换到上次一使用的
		}
	}
	
	private void initData() {
		// Both lists are cleared before refilling, so a rebuild from onEvent does not stack pages
		// on the old ones.
		viewpagers.clear();
		
		emoticoViewPager = new ChatEmoticoViewPager(context);
		emoticoViewPager.setOnEmoticoSelectedListener(this);
		viewpagers.add(emoticoViewPager);
		
		List<CollectionFace> collFaceItems = CollectionFaceDBManager.getManager().queryAll();
		ChatCollectFaceViewPager collectFaceViewPager = new ChatCollectFaceViewPager(context, collFaceItems);
		collectFaceViewPager.setOnDynamicFaceSelectedListener(this);
		viewpagers.add(collectFaceViewPager);
		
		faceGroups.clear();
		faceGroups.addAll(LocalFaceDBManager.getManager().queryList());
		for (LocalFaceGroup faceGroup : faceGroups) {
			// Items are queried by the group id converted to a string.
			List<FaceItem> faceItems = FaceItemDBManager.getManager().queryList(String.valueOf(faceGroup.getGroupId()));
			ChatDynamicFaceViewPager dynamicFaceViewPager = new ChatDynamicFaceViewPager(context, faceItems);
			dynamicFaceViewPager.setOnDynamicFaceSelectedListener(this);
			viewpagers.add(dynamicFaceViewPager);
		}
		
		// A new adapter is set on each build, so the outer pager and the icon indicator see the
		// current page count.
		viewPaperAdapter = new ParentViewPaperAdapter(viewpagers);
		vpFace.setAdapter(viewPaperAdapter);
		iconIndicator.setViewPager(vpFace);
		
		indicator.notifyDataSetChanged();
	}
	
	/**
	 * 切换到上次使用的
	 */
	private void moveToLastSelectPosition() {
		
		// If a stored group id matches none of faceGroups, the dot indicator stays on the plain emoticons.
		if(lastSelecetdGroupId == -1){ //如果没有表情组上次使用的，默认为普通的表情 
			indicator.setViewPager(viewpagers.get(0));
			indicator.notifyDataSetChanged();
		}else{ //有则查询上次使用的
			if(lastSelecetdGroupId == 0){ //如果为0则为上次使用的为收藏表情
				iconIndicator.setCurrentItem(1); //定位到收藏表情
				indicator.setViewPager(viewpagers.get(1));
				indicator.notifyDataSetChanged();
			}else{ 
				indicator.setViewPager(viewpagers.get(0));
				indicator.notifyDataSetChanged();
				// Group index i sits at outer page i + 2. Example: a stored id that matches
				// faceGroups.get(0) selects page 2.
				for (int i = 0; i < faceGroups.size(); i++) {
					if(lastSelecetdGroupId == faceGroups.get(i).getGroupId()){
						iconIndicator.setCurrentItem(i + 2);
						indicator.setViewPager(viewpagers.get(i + 2));
						indicator.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	public void setOnEmoticoSelectedListener(EmoticoPanelView.OnEmoticoSelectedListener emoticoSelectedListener) {
		this.emoticoSelectedListener = emoticoSelectedListener;
	}
	
	public void setOnDynamicFaceSelectedListener(
			ChatDynamicFaceViewPager.OnDynamicFaceSelectedListener onDynamicFaceSelectedListener) {
		this.onDynamicFaceSelectedListener = onDynamicFaceSelectedListener;
	}

	@Override
	public void onEmoticoSelected(String key) {
		// The preference is written only when an outer listener is set, whereas
		// onDynamicFaceSelected records the group before checking for one.
		if (emoticoSelectedListener != null) {
			emoticoSelectedListener.onEmoticoSelected(key);
			PreferenceUtils.setPrefInt(context, "face_last_selected_group_id", -1);//-1表示表情
		}
	}

	@Override
	public void onDynamicFaceSelected(FaceItem item) {
		if(StringUtils.isNotEmpty(item.getGroupId())){
			// A group id that is not an integer is dropped by the empty catch, which leaves the
			// earlier preference in place.
			try {
				PreferenceUtils.setPrefInt(context, "face_last_selected_group_id", Integer.parseInt(item.getGroupId()));
			} catch (Exception e) {
			}
		}
		if (onDynamicFaceSelectedListener != null) {
			onDynamicFaceSelectedListener.onDynamicFaceSelected(item);
		}
	}

	@Override
	public void onCollectFaceSelected(CollectionFace item) {
		if (onDynamicFaceSelectedListener != null) {
			onDynamicFaceSelectedListener.onCollectFaceSelected(item);
			PreferenceUtils.setPrefInt(context, "face_last_selected_group_id", 0); //0表示收藏表情
		}
	}
	
	/**
	 * Outer adapter whose page objects are the ViewPager instances themselves, which is why
	 * isViewFromObject compares identity. It also gives the icon indicator the face group for each
	 * position.
	 */
	class ParentViewPaperAdapter extends PagerAdapter implements ChatFaceIconPageIndicator.ChatFaceIconPagerAdapter {
		List<ViewPager> pageViews;
		
		public ParentViewPaperAdapter(List<ViewPager> pageViews) {
			this.pageViews = pageViews;
		}
		
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// The index refers to the list at the time of the call, and any failure during removal
			// is ignored.
			try {
				((ViewPager)arg0).removeView(pageViews.get(arg1));
			} catch (Exception e) {
			}
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager)arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public LocalFaceGroup getFaceGroupItem(int position) {
			// Positions 0 and 1 are the fixed emoticon and collected pages and have no group.
			// Example: position 3 returns faceGroups.get(1).
			return (position >= 2) ? faceGroups.get(position - 2) : null;
		}
		
	}
	
	/**
	 * EventBus message; only instances with isChanged true make the panel rebuild.
	 */
	public static class ChatDynamicFaceEvent{
		
		public ChatDynamicFaceEvent(boolean isChanged){
			this.isChanged = isChanged;
		}
		private boolean isChanged = false;

		public boolean isChanged() {
			return isChanged;
		}

		public void setChanged(boolean isChanged) {
			this.isChanged = isChanged;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration follows the window, so events posted while the panel is detached do not
		// reach it.
		EventBus.getDefault().register(this);  
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);  
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(ChatDynamicFaceEvent event) { 
		if(event.isChanged){
			vpFace.removeAllViews();
			lastPositon = -1;
			initData();
			iconIndicator.setCurrentItem(1);
			indicator.setViewPager(viewpagers.get(1));
			indicator.notifyDataSetChanged();
		}
	}
	
}
