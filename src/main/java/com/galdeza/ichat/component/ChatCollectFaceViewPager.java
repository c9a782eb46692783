/*
 * Builds the collection-face panel as a ViewPager whose pages are ChatCollectFaceGridView grids of
 * up to 8 entries each. The backing list starts with three fixed entries (add, dice and jsb),
 * followed by the caller's faces. Each grid's view id is its page index. onItemClick uses that id
 * to map a tap back into the list. It then either opens MyCollectionFaceActivity for the add entry
 * or passes the face to the listener type shared with ChatDynamicFaceViewPager.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.ViewPaperAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.ui.more.animemoji.CollectionFace;
import com.galdeza.ichat.ui.more.animemoji.MyCollectionFaceActivity;
import com.galdeza.ichat.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatCollectFaceViewPager extends ViewPager implements android.widget.AdapterView.OnItemClickListener {

	private List<View> pagerListView = new ArrayList<View>();
	private Context context;
	private ChatDynamicFaceViewPager.OnDynamicFaceSelectedListener onDynamicFaceSelectedListener;
	private List<CollectionFace> data = new ArrayList<CollectionFace>();
	private ViewPaperAdapter viewPaperAdapter;
	
	/**
	 * Sentinel icon strings for the three fixed entries. The grids and the adapter compare against
	 * them to choose bundled drawables and to skip the preview for the add entry.
	 */
	public final static String ICON_ADD_ITEM = "-123456789";
	public final static String ICON_DICE_ITEM = "icon_dice";
	public final static String ICON_JSB_ITEM = "icon_jsb";
	
	public ChatCollectFaceViewPager(Context context, List<CollectionFace> data) {
		super(context);
		this.context = context;
		
		CollectionFace temp = new CollectionFace();
		temp.setIcon(ICON_ADD_ITEM);
		this.data.add(temp);
		temp = new CollectionFace();
		temp.setIcon(ICON_DICE_ITEM);
		this.data.add(temp);
		temp = new CollectionFace();
		temp.setIcon(ICON_JSB_ITEM);
		this.data.add(temp);
		// The caller's faces come after the three fixed entries, so caller face n (counting from
		// 0) sits at index n + 3.
		this.data.addAll(data);
		// The adapter is attached while pagerListView is still empty. initData fills the list and
		// then calls notifyDataSetChanged so the pager picks up the pages.
		viewPaperAdapter = new ViewPaperAdapter(pagerListView);
		setAdapter(viewPaperAdapter);
		initData();
	}

	private void initData() {
		List<List<CollectionFace>> faceItemsList = ListUtils.splitList(data, 8);
		for(int i=0; i<faceItemsList.size(); i++){
			List<CollectionFace> faceItems = faceItemsList.get(i);
			ChatCollectFaceGridView grid = (ChatCollectFaceGridView) LayoutInflater.from(context).inflate(
					R.layout.item_chat_face_gridview_collect, null);
			CollectFaceGridViewAdapter adapter = new CollectFaceGridViewAdapter(faceItems);
			grid.setAdapter(adapter);
			// Storing the page index as the view id lets onItemClick recover the item's position
			// in the whole list.
			grid.setId(i);
			grid.setOnItemClickListener(this);
			pagerListView.add(grid);
		}
		viewPaperAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
		try {
			int gId = gridView.getId();
			// The first cell of page 0 is the add entry, because it was inserted first.
			if(gId == 0 && position == 0) {
				Intent intent = new Intent(context,MyCollectionFaceActivity.class);
				context.startActivity(intent);
			} else {
	        	// Example: page 1, cell 2 gives index 1 * 8 + 2 = 10, which is caller face 7 after
	        	// the three fixed entries. Any exception here, such as an index out of range, is
	        	// swallowed and the tap does nothing.
	        	CollectionFace item = data.get(gId * 8 + position);
				if (onDynamicFaceSelectedListener != null) {
					onDynamicFaceSelectedListener.onCollectFaceSelected(item);
				}
			}
		} catch (Exception e) {
			//ignore
		}
	}

	public void setOnDynamicFaceSelectedListener(ChatDynamicFaceViewPager.OnDynamicFaceSelectedListener onDynamicFaceSelectedListener) {
		this.onDynamicFaceSelectedListener = onDynamicFaceSelectedListener;
	}

	class CollectFaceGridViewAdapter extends BaseAdapter{

		List<CollectionFace> faceItemList;
		
		public CollectFaceGridViewAdapter(List<CollectionFace> faceItemList) {
			this.faceItemList = faceItemList;
		}
		
		@Override
		public int getCount() {
			return faceItemList.size();
		}

		@Override
		public CollectionFace getItem(int position) {
			return faceItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).hashCode();
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_face_dynamic, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_face_name);
                viewHolder.ivFace = (WebImageView) convertView.findViewById(R.id.iv_face);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CollectionFace item = getItem(position);
            String icon = item.getIcon();
            // Fixed entries use bundled drawables. Other icons load from the URL built by
            // Constant.BuildIconUrl, with default_pic as the placeholder. The name label is hidden
            // for every cell in this panel.
            if(icon.equals(ICON_ADD_ITEM)) {
            	viewHolder.ivFace.setImageResource(R.drawable.icon_add2collection);
            } else if(icon.equals(ICON_DICE_ITEM)) {
            	viewHolder.ivFace.setImageResource(R.drawable.dice);
            } else if(icon.equals(ICON_JSB_ITEM)) {
            	viewHolder.ivFace.setImageResource(R.drawable.jsb);
            } else {
            	viewHolder.ivFace.load(Constant.BuildIconUrl.getIconUrl(icon), R.drawable.default_pic);
            }
            viewHolder.tvName.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            WebImageView ivFace;
        }
	}
	
}
