/*
 * Binds a list of Gift objects to rows built from the gift item layout. Each row's child views are
 * cached in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. A row shows
 * the thumbnail, the name, a gold or silver price chosen by the gift's type string, the charm
 * value, and a count only when one is set. Callers swap the list and redraw through
 * notifyDataSetChanged(ArrayList).
 */
package com.galdeza.ichat.ui.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Gift;
import com.galdeza.ichat.component.GiftImageView;

import java.util.ArrayList;

public class MyGiftAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's list, which must not be null
	 * because getCount and getView dereference it.
	 */
	private ArrayList<Gift> data = new ArrayList<Gift>();

	public MyGiftAdapter(Context context, ArrayList<Gift> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Gift getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convetView, ViewGroup parent) {
		final Gift gift = data.get(position);
		ViewHolder viewHolder;

		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are looked up once here.
		if (convetView == null) {
			viewHolder = new ViewHolder();
			convetView = inflater.inflate(R.layout.item_gift_manager_my_gift,null);
			viewHolder.icon = (GiftImageView)convetView.findViewById(R.id.iv_gift_icon);
			viewHolder.icon.setinitDefaultImg(R.drawable.icon_gift_null);
			viewHolder.tvName = (TextView)convetView.findViewById(R.id.tv_gift_name);
			viewHolder.tvGold = (TextView)convetView.findViewById(R.id.tv_gift_gold);
			viewHolder.tvCharm = (TextView)convetView.findViewById(R.id.tv_gift_charm);
			viewHolder.tvSliver = (TextView)convetView.findViewById(R.id.tv_gift_silver);
			viewHolder.tvCount = (TextView)convetView.findViewById(R.id.tv_gift_count);
			convetView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convetView.getTag();
		}
		viewHolder.icon.load(Constant.BuildIconUrl.getIconUrl(gift.getThumbIcon()));
		viewHolder.tvName.setText(gift.getName());
		
		// Type "1" shows gold, "2" shows silver, and anything else hides both, while the charm
		// value is set in every branch. Each branch sets both visibilities because a recycled row
		// keeps the state of the gift it showed before.
		if(gift.getType().equals("1")){
			viewHolder.tvGold.setVisibility(View.VISIBLE);
			viewHolder.tvSliver.setVisibility(View.GONE);
			// The cast drops the fraction, so a gold value of 12.9 shows as "12".
			viewHolder.tvGold.setText(String.valueOf((int)gift.getGold()));
			viewHolder.tvCharm.setText(String.valueOf(gift.getCharismata().intValue()));
	    }else if(gift.getType().equals("2")){
	    	viewHolder.tvGold.setVisibility(View.GONE);
	    	viewHolder.tvSliver.setVisibility(View.VISIBLE);
	    	viewHolder.tvSliver.setText(String.valueOf((int)gift.getSilver()));
	    	viewHolder.tvCharm.setText(String.valueOf(gift.getCharismata().intValue()));
	    }else{
	    	viewHolder.tvGold.setVisibility(View.GONE);
	    	viewHolder.tvSliver.setVisibility(View.GONE);
	    	viewHolder.tvCharm.setText(String.valueOf(gift.getCharismata().intValue()));
	    }
		
		if(gift.getNum() == null){
			viewHolder.tvCount.setVisibility(View.GONE);
		}else{
			// Visibility is restored explicitly because a recycled row may have had the count
			// hidden.
			viewHolder.tvCount.setVisibility(View.VISIBLE);
			viewHolder.tvCount.setText(String.valueOf(gift.getNum()));
		}
		return convetView;
	}
	
	/**
	 * Stores the caller's list reference itself, so later edits to that list reach the adapter
	 * directly.
	 */
	public void notifyDataSetChanged(ArrayList<Gift> data){
		this.data = data;
		super.notifyDataSetChanged();
	}

	static class ViewHolder {
		public GiftImageView icon;
		public TextView tvName;
		public TextView tvGold;
        public TextView tvCharm;
        public TextView tvSliver;
        public TextView tvCount;
	}

}
