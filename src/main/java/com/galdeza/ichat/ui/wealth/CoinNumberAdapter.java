/*
 * Binds a list of RechargeGoods to list rows, one row per item, recycling row views through a
 * ViewHolder kept in each view's tag. Each row shows an icon loaded by ImageLoader from a URL
 * built from iconKey, the subject, the jb count and the sales price on the button. The adapter
 * keeps the caller's list reference, so the caller edits that list in place and then calls
 * notifyDataSetChanged.
 */
package com.galdeza.ichat.ui.wealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.RechargeGoods;

import java.util.ArrayList;

public class CoinNumberAdapter extends BaseAdapter{
	/**
	 * Caches the four child views so findViewById runs only when a row is first inflated, not on
	 * every bind.
	 */
	private static class ViewHolder{
		Button btn;
		TextView name;
		TextView num;
		ImageView icon;
	}
	private LayoutInflater inflater;
	private ArrayList<RechargeGoods> data;
	private Context context ;
	
	public CoinNumberAdapter(Context context ,ArrayList<RechargeGoods> data) {
 		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
 		
	}

	@Override
	public int getCount() {
 		return data.size();
	}

	@Override
	public RechargeGoods getItem(int position) {
  		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
 		// The position doubles as the id, so ids change whenever the list contents shift.
 		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means no recycled row is available; otherwise the holder stored by setTag is
		// reused.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_coin_number, null);
			
			holder.btn = (Button) view.findViewById(R.id.btn_recharge);
			holder.name = (TextView) view.findViewById(R.id.tv_goods_name);
			holder.num = (TextView) view.findViewById(R.id.tv_goods_num);
			holder.icon = (ImageView) view.findViewById(R.id.iv_goods_icon);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// This runs on every bind, fresh or recycled, so a reused row's icon is always requested
		// again for its new item.
		ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(data.get(position).iconKey), holder.icon);
 		holder.name.setText(data.get(position).subject);
		// For example, jb 100 shows as "100个" and salesPrice 6 shows as "¥ 6" on the button.
		holder.num.setText(data.get(position).jb+"个");
		holder.btn.setText("¥ "+data.get(position).salesPrice);
		return view;

	}
	
	/**
	 * Returns the first drawable whose keyword str contains, checked in the order listed; returns
	 * 0 when none match, and a null str throws NullPointerException.
	 */
	private int getdrawR(String str){
		int i =0;
		
		if(str.contains("一把")){
			i =R.drawable.icon_apair_gold;
		}else if(str.contains("一串")){
			i =R.drawable.icon_astring_gold;
		}else if(str.contains("一包")){
			i =R.drawable.icon_abag_gold;
		}else if(str.contains("一桶")){
			i =R.drawable.icon_abucket_gold;
		}else if(str.contains("一堆")){
			i =R.drawable.icon_apile_gold;
		}else if(str.contains("一箱")){
			i =R.drawable.icon_abox_gold;
		}else if(str.contains("一车")){
			i =R.drawable.icon_aload_gold;
		}
		
		
		return  i;
	}

}
