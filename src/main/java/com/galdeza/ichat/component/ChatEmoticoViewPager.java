/*
 * Splits the global emoticon keys into pages of 20, each a seven-column GridView that gets DELETE
 * appended as its last cell. Each cell shows the resource from GaldezaApplication.emoticonsIdMap,
 * or the system delete icon for DELETE. A click passes the key of that cell to the listener.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galdeza.ichat.adapter.ViewPaperAdapter;
import com.galdeza.ichat.app.GaldezaApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通表情的分页：每页 3 行 7 列，前 20 格是表情（GaldezaApplication.emoticonKeyList 的顺序），
 * 最后一格是删除键。点表情回调它的键（如 "[微笑]"），点删除键回调 "DELETE"。
 */
public class ChatEmoticoViewPager extends ViewPager implements AdapterView.OnItemClickListener {

	public static final int COLUMNS = 7;
	/**
	 * 7 × 3 = 21 cells, with 20 for emoticons and the last for the delete key.
	 */
	public static final int PER_PAGE = COLUMNS * 3 - 1;
	public static final String DELETE = "DELETE";

	private EmoticoPanelView.OnEmoticoSelectedListener onEmoticoSelectedListener;

	public ChatEmoticoViewPager(Context context) {
		super(context);
		// Pages are built once from the list's contents at construction.
		List<String> keys = GaldezaApplication.emoticonKeyList;
		List<View> pages = new ArrayList<View>();
		for (int start = 0; start < keys.size(); start += PER_PAGE) {
			// Copied into a new list because DELETE is appended; 45 keys give pages of 20, 20 and
			// 5, each plus DELETE.
			List<String> pageKeys = new ArrayList<String>(keys.subList(start, Math.min(keys.size(), start + PER_PAGE)));
			pageKeys.add(DELETE);
			GridView grid = new GridView(context);
			grid.setNumColumns(COLUMNS);
			grid.setGravity(Gravity.CENTER);
			grid.setAdapter(new PageAdapter(pageKeys));
			grid.setOnItemClickListener(this);
			pages.add(grid);
		}
		setAdapter(new ViewPaperAdapter(pages));
	}

	public void setOnEmoticoSelectedListener(EmoticoPanelView.OnEmoticoSelectedListener listener) {
		this.onEmoticoSelectedListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onEmoticoSelectedListener != null) {
			// The key is read from the clicked grid's own adapter, so no page arithmetic is
			// needed.
			onEmoticoSelectedListener.onEmoticoSelected((String) parent.getAdapter().getItem(position));
		}
	}

	class PageAdapter extends BaseAdapter {
		private final List<String> keys;

		PageAdapter(List<String> keys) {
			this.keys = keys;
		}

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public String getItem(int position) {
			return keys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled ImageView and resets its size, scale type and image on each bind.
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
			int side = (int) (40 * getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			String key = getItem(position);
			Integer id = GaldezaApplication.emoticonsIdMap.get(key);
			if (DELETE.equals(key)) {
				image.setImageResource(android.R.drawable.ic_input_delete);
			} else if (id != null && id != 0) {
				image.setImageResource(id);
			} else {
				image.setImageDrawable(null);
			}
			return image;
		}
	}
}
