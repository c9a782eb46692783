/*
 * Splits a gift list into pages of eight, each a four-column GridView whose adapter covers a
 * subList of the full list. Each grid's id is its page index, which onItemClick uses to turn a
 * position back into an index in the full list. Selection is one shared field: after a click,
 * every page adapter redraws so that only the picked gift is highlighted, and the gift goes to the
 * callback.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.adapter.ViewPaperAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.NewGiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一类礼物的分页：每页 2 行 4 列，格子里是礼物图、名称和价格。点一个礼物把它标为选中，并交给
 * ChatNewGiftBack。pagecount 是页数（供外面画页码点）。
 */
public class AllGiftViewpager extends ViewPager implements AdapterView.OnItemClickListener {

	public static final int PER_PAGE = 8;

	/**
	 * Pages = ceil(size / 8), and 0 for an empty list.
	 */
	public int pagecount;
	/**
	 * The adapters hold subList views of this list, so it must not change size after construction.
	 */
	private final List<NewGiftBean> gifts;
	private final List<GiftAdapter> adapters = new ArrayList<GiftAdapter>();
	private ChatNewGiftBack giftBack;
	private NewGiftBean selected;

	public AllGiftViewpager(Context context, List<NewGiftBean> gifts, OnPageChangeListener pageChangeListener) {
		super(context);
		this.gifts = gifts;
		List<View> pages = new ArrayList<View>();
		for (int start = 0; start < gifts.size(); start += PER_PAGE) {
			GridView grid = new GridView(context);
			grid.setNumColumns(4);
			// The page index, starting at 0; onItemClick relies on it.
			grid.setId(pages.size());
			// Example: 19 gifts give pages 0–7, 8–15 and 16–18, so pagecount is 3.
			GiftAdapter adapter = new GiftAdapter(gifts.subList(start, Math.min(gifts.size(), start + PER_PAGE)));
			adapters.add(adapter);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(this);
			pages.add(grid);
		}
		pagecount = pages.size();
		setAdapter(new ViewPaperAdapter(pages));
		setOnPageChangeListener(pageChangeListener);
	}

	public void setBack(ChatNewGiftBack giftBack) {
		this.giftBack = giftBack;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: position 2 on the grid with id 1 is gifts[1 × 8 + 2] = gifts[10].
		NewGiftBean gift = gifts.get(parent.getId() * PER_PAGE + position);
		selected = gift;
		// Every page redraws, because the previous selection may sit on another page.
		for (GiftAdapter adapter : adapters) {
			adapter.notifyDataSetChanged();
		}
		if (giftBack != null) {
			giftBack.newGiftIdBack(gift);
		}
	}

	class GiftAdapter extends BaseAdapter {
		private final List<NewGiftBean> items;

		GiftAdapter(List<NewGiftBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public NewGiftBean getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getContext();
			float density = getResources().getDisplayMetrics().density;
			LinearLayout cell;
			// Recycled cells are reused; a new cell holds the image at child 0, the name at 1 and
			// the price at 2, which the binding below relies on.
			if (convertView instanceof LinearLayout) {
				cell = (LinearLayout) convertView;
			} else {
				cell = new LinearLayout(context);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setGravity(Gravity.CENTER);
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (90 * density)));
				ImageView icon = new ImageView(context);
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				cell.addView(icon, new LinearLayout.LayoutParams((int) (44 * density), (int) (44 * density)));
				TextView name = new TextView(context);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				name.setTextColor(Color.parseColor("#333333"));
				cell.addView(name);
				TextView price = new TextView(context);
				price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				price.setTextColor(Color.parseColor("#FF8800"));
				cell.addView(price);
			}
			NewGiftBean gift = getItem(position);
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(gift.getIcon()), (ImageView) cell.getChildAt(0));
			((TextView) cell.getChildAt(1)).setText(gift.getName());
			((TextView) cell.getChildAt(2)).setText(gift.getPrice() + ("2".equals(gift.getType()) ? "银币" : "聚币"));
			// Compared by reference with the selected bean.
			cell.setBackgroundColor(gift == selected ? Color.parseColor("#FFE0B2") : Color.TRANSPARENT);
			return cell;
		}
	}
}
