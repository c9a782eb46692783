/*
 * Groups transaction entries into one list row per calendar day, each showing the day with its
 * weekday above a stack of that day's entries with remark and signed amount. setDataChange passes
 * entries to AccordDateList, which files them in itemMap under their yyyy-MM-dd day and records
 * one raw trade time for each new day in dateList. getView turns that stored time back into the
 * same day key to fetch the day's entries, so the row count is the number of distinct days.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.JbeanDetailBean;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JpointAndJbeanInOutAdapter extends BaseAdapter{
	/**
	 * The key is the date formatted with DateUtil.DATA_FORMAT_yyyy_MM_dd. Every entry with that
	 * date goes into the same list.
	 */
	private Map<String, ArrayList<JbeanDetailBean>> itemMap = new HashMap<String, ArrayList<JbeanDetailBean>>();
	/**
	 * Holds one raw trade-time string per distinct day, in the order each day was first seen.
	 */
	private List<String> dateList = new ArrayList<String>();
	private Context context;
	public JpointAndJbeanInOutAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * A null or empty list does nothing, not even a clear when isNeedClear is true. With
	 * isNeedClear false, new entries merge into days already present.
	 */
	public void setDataChange(List<JbeanDetailBean> list,boolean isNeedClear){
		AccordDateList(list,isNeedClear);
	}
	
	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getView reads dateList and itemMap directly rather than going through getItem.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		ViewHolder holder;
		if(convertView ==null){
			 view = LayoutInflater.from(context).inflate(R.layout.bonuspoint_paymentdetail_listviewitem, null);
			holder = new ViewHolder();
			holder.date = (TextView) view.findViewById(R.id.tv_date);
			holder.viewgroup = (LinearLayout) view.findViewById(R.id.groupview_detail);
			view.setTag(holder);
		}else{
			view = convertView;
			holder =(ViewHolder) view.getTag();
		}
		String tradeTime = dateList.get(position);
		// The stored string is epoch milliseconds. Date.getDay gives 0 for Sunday through 6 for
		// Saturday, which parseWeek turns into a weekday suffix.
		Date date = new Date(Long.parseLong(tradeTime));
		String week = this.parseWeek(date.getDay());
		String format =DateUtil.DATA_FORMAT_yyyy_MM_dd.format(date);      //对时间进行格式化
		holder.date.setText(format+week);
		// This uses the same date key that AccordDateList stores under.
		ArrayList<JbeanDetailBean> mItemList = itemMap.get(format);
		// Clears children left over from a recycled row before inflating one new child for each
		// entry of this day.
		holder.viewgroup.removeAllViews();
		for(int i =0 ;i < mItemList.size() ; i ++){
			RelativeLayout child = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.groupview_item_relativelayout, null);
			TextView name = (TextView)child.findViewById(R.id.tv_name);
			TextView score = (TextView)child.findViewById(R.id.tv_score);
			name.setText(mItemList.get(i).getRemark());
			String getScore = mItemList.get(i).getTotalFee();
			// A positive amount gets +, and zero or negative gets -, followed by the formatted
			// absolute value, so -12.5 shows as - then NumFormat of 12.5. An empty amount leaves
			// the score text as inflated.
			if(StringUtils.isNotEmpty(getScore)){
				Double valueOf = Double.valueOf(getScore);
				score.setText((valueOf>0?"+":"-")+StringUtils.NumFormat(Math.abs(valueOf)+""));
			}
			holder.viewgroup.addView(child); 
		}
		return view;
	}
	class ViewHolder{
		public TextView date;
		public LinearLayout viewgroup;
	}
	
	/**
	 * Values outside 0 to 6 return an empty string.
	 */
	private String parseWeek(int day) {
		String week = "";
		switch (day) {
		case 0:
			week = "  星期天";
			break;
		case 1:
			week = "  星期一";
			break;
		case 2:
			week = "  星期二";
			break;
		case 3:
			week = "  星期三";
			break;
		case 4:
			week = "  星期四";
			break;
		case 5:
			week = "  星期五";
			break;
		case 6:
			week = "  星期六";
			break;
		}
		return week;
	}
	private void  AccordDateList(List<JbeanDetailBean> list,boolean isNeedClear){
		if(list != null && list.size() >= 1){
		if(isNeedClear){
			dateList.clear();
			itemMap.clear();
		}
		
		for(int i = 0; i < list.size(); i++)
		{
            JbeanDetailBean njb = list.get(i);
            String tradeTime = njb.getTradeTime();  //获取交易时间
            Date date = new Date(Long.parseLong(tradeTime));
           String theDay =  DateUtil.DATA_FORMAT_yyyy_MM_dd.format(date);
            // The first entry of a new day creates that day's list and adds its raw trade time to
            // dateList; later entries of the same day only join the list, so each day appears
            // once.
            if(itemMap.containsKey(theDay))   //如果包含
            {
                //根据键值来取得相对应的值
            	ArrayList<JbeanDetailBean> arrayList = itemMap.get(theDay);
                arrayList.add(njb);
            }
            else    //如果不包含
            {
            	ArrayList<JbeanDetailBean> mapList = new ArrayList<JbeanDetailBean>();
                mapList.add(njb);
                itemMap.put(theDay, mapList);
                dateList.add(tradeTime);
            } 
        }
		notifyDataSetChanged();
		}
	}
}
