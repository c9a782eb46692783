/*
 * Binds map point-of-interest entries into list rows through CommonAdapter's convert hook, filling
 * three text fields and a selection marker.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.MapPoiDataBean;

import java.util.List;

public class MapPoiListViewAdapter extends CommonAdapter<MapPoiDataBean> {

	private static final long serialVersionUID = 1L;

	public MapPoiListViewAdapter(Context context, List<MapPoiDataBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(CommonViewHolder helper, MapPoiDataBean item) {
		helper.setText(R.id.tv_locate, item.mylocate);
		helper.setText(R.id.tv_name,item.name);
		helper.setText(R.id.tv_ads, item.ads);
		// Resource 0 clears the icon, so only entries with isselected set show the selection
		// marker.
		if(!item.isselected){
			helper.setImageResource(R.id.iv_selecte,0);
		}else{
			helper.setImageResource(R.id.iv_selecte,R.drawable.selectedlocation_listviewselected);
		}
	}
}
