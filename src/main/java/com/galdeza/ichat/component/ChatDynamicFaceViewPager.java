/*
 * Builds the dynamic-face panel as a ViewPager of ChatDynamicFaceGridView pages, each holding up
 * to 8 faces from the caller's list. Each grid's id is its page index, and this pager is every
 * grid's click listener. onItemClick uses the id to map a tap back into the list and forwards the
 * face to OnDynamicFaceSelectedListener. The same listener interface also serves
 * ChatCollectFaceViewPager through its second callback.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.ViewPaperAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.ui.more.animemoji.CollectionFace;
import com.galdeza.ichat.ui.more.animemoji.FaceItem;
import com.galdeza.ichat.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatDynamicFaceViewPager extends ViewPager implements AdapterView.OnItemClickListener {

	private List<View> pagerListView = new ArrayList<View>();
	private Context context;
	/**
	 * Held by reference and indexed by onItemClick, so its order must match the order the pages
	 * were built from.
	 */
	private List<FaceItem> data;
	private OnDynamicFaceSelectedListener onDynamicFaceSelectedListener;
	
	public ChatDynamicFaceViewPager(Context context, List<FaceItem> data) {
		super(context);
		this.context = context;
		this.data = data;
		initData();
	}

	
	private void initData() {
		// The index arithmetic in onItemClick relies on each chunk holding 8 consecutive items in
		// list order.
		List<List<FaceItem>> faceItemsList = ListUtils.splitList(data, 8);
		for(int i=0; i<faceItemsList.size(); i++){
			List<FaceItem> faceItems = faceItemsList.get(i);
			ChatDynamicFaceGridView grid = (ChatDynamicFaceGridView) LayoutInflater.from(context).inflate(
					R.layout.item_chat_face_gridview_dynamic, null);
			FaceGridViewAdapter adapter = new FaceGridViewAdapter(faceItems);
			grid.setAdapter(adapter);
			grid.setId(i);
			grid.setOnItemClickListener(this);
			pagerListView.add(grid);
		}
		// The adapter is created only after all pages exist, so no change notification is needed
		// here.
		ViewPaperAdapter viewPaperAdapter = new ViewPaperAdapter(pagerListView);
		setAdapter(viewPaperAdapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
		try {
        	// Example: a tap on cell 5 of page 2 reads data.get(2 * 8 + 5), index 21. Exceptions
        	// such as an out-of-range index are swallowed and the tap is ignored.
        	FaceItem item = data.get(gridView.getId() * 8 + position);
			if (onDynamicFaceSelectedListener != null) {
				onDynamicFaceSelectedListener.onDynamicFaceSelected(item);
			}
		} catch (Exception e) {
			//ignore
		}
	}

	public void setOnDynamicFaceSelectedListener(OnDynamicFaceSelectedListener onDynamicFaceSelectedListener) {
		this.onDynamicFaceSelectedListener = onDynamicFaceSelectedListener;
	}

	/**
	 * Receives picks from both pagers: dynamic faces from this one, and collection faces from
	 * ChatCollectFaceViewPager except its add entry, which opens an activity instead.
	 */
	public interface OnDynamicFaceSelectedListener{
		void onDynamicFaceSelected(FaceItem face);
		
		void onCollectFaceSelected(CollectionFace face);
	}

	class FaceGridViewAdapter extends BaseAdapter{

		List<FaceItem> faceItemList = new ArrayList<FaceItem>();
		
		public FaceGridViewAdapter(List<FaceItem> faceItemList) {
			this.faceItemList = faceItemList;
		}
		
		@Override
		public int getCount() {
			return faceItemList.size();
		}

		@Override
		public FaceItem getItem(int position) {
			return faceItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the item's hashCode, so ids are only as distinct as FaceItem's hashCode
			// values.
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
            FaceItem item = getItem(position);
            // Every cell loads its icon from the URL built by Constant.BuildIconUrl, with
            // default_pic as the placeholder, and shows the face's name.
            viewHolder.ivFace.load(Constant.BuildIconUrl.getIconUrl(item.getIcon()), R.drawable.default_pic);
            viewHolder.tvName.setText(item.getName());
            viewHolder.tvName.setTag(position);
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            WebImageView ivFace;
        }
	}
	
}
