/*
 * Lists points-exchange orders, one row per OrderInfo, with exchange time, review status, goods
 * name, points per item, quantity, total paid and a picture. Each time a row is drawn, it parses
 * the order's goods-detail JSON and the picture-list JSON nested inside it. The parsed detail is
 * passed with the order to the detail screen when the row is tapped. Pictures go through the
 * shared Universal Image Loader instance using one option set built in the constructor.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.OrderInfo;
import com.galdeza.ichat.bean.WbjIntegralGoodDetail;
import com.galdeza.ichat.bean.WbjIntegralGoodPic;
import com.galdeza.ichat.ui.more.mall.OrderDetailActivity;
import com.galdeza.ichat.util.DateUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 积分兑换记录
 */
public class OrderListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OrderInfo> mList;
	private Context mContext;
	private DisplayImageOptions options;
	
	public OrderListAdapter(Context context,List<OrderInfo> list)
	{
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
		// The same default circle is shown for an empty URI, a failed load and while loading.
		// Images are cached in memory and on disk, and EXIF orientation is not applied.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.circle_default_bg)
		.showImageOnFail(R.drawable.circle_default_bg)
		.cacheInMemory(true).cacheOnDisc(true)
		.showImageOnLoading(R.drawable.circle_default_bg)
		.considerExifParams(false).build();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; getView reads mList by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder viewHolder = null;
		// Child views are looked up once per inflated row and kept in its tag, and recycled rows
		// reuse them.
		if(convertView == null)
		{
			 viewHolder = new ViewHolder();
			 convertView = inflater.inflate(R.layout.order_list_item, null);
			 viewHolder.exchangeTime = (TextView)convertView.findViewById(R.id.order_exchangetimeTv);
			 viewHolder.exchangeStatus = (Button)convertView.findViewById(R.id.order_exchangeStatus);
			 viewHolder.goodsImage = (ImageView)convertView.findViewById(R.id.order_goodsImage);
			 viewHolder.goodsName = (TextView)convertView.findViewById(R.id.order_goodsName);
			 viewHolder.goodsIntegration = (TextView)convertView.findViewById(R.id.order_goodsIntegration);
			 viewHolder.goodsNum = (TextView)convertView.findViewById(R.id.order_goodsNum);
			 viewHolder.realPay = (TextView)convertView.findViewById(R.id.order_realPay);
			 convertView.setTag(viewHolder);
		}else{
			 viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.exchangeTime.setText(DateUtil.getStrTime(mList.get(position).createDate));
		viewHolder.goodsName.setText(mList.get(position).goodsName);
		// Status 2 means reviewed, 1 means awaiting review and 0 means review failed. Any other
		// value leaves the badge text and background of the recycled row unchanged.
		if(mList.get(position).status == 2)
		{
			viewHolder.exchangeStatus.setBackgroundResource(R.drawable.trade_normal_shape);
			viewHolder.exchangeStatus.setText("已审核");
		}else if(mList.get(position).status == 1)
		{
			viewHolder.exchangeStatus.setBackgroundResource(R.drawable.trade_abnormal_shape);
			viewHolder.exchangeStatus.setText("未审核");
		}else if(mList.get(position).status == 0)
		{
			viewHolder.exchangeStatus.setBackgroundResource(R.drawable.trade_checkfail_shape);
			viewHolder.exchangeStatus.setText("审核失败");
		}
		
		// goodDetail is final so that the click listener below can capture it.
		final WbjIntegralGoodDetail goodDetail = JSONObject.parseObject(mList.get(position).jpointGoodDetail, WbjIntegralGoodDetail.class);
		List<WbjIntegralGoodPic> wbjIntegralGoodPics = JSONObject.parseArray(goodDetail.getJpointGoodPicList(),WbjIntegralGoodPic.class);
		viewHolder.goodsIntegration.setText("积分 : " + goodDetail.getJpoint());
		viewHolder.goodsNum.setText("共"+mList.get(position).num+"件礼品");
		// Total paid is points per item times quantity; for example, 200 points × 3 gives "实付 :
		// 600".
		viewHolder.realPay.setText("实付 : " + goodDetail.getJpoint() * mList.get(position).num);
		// Shows the first picture when the list has any. Otherwise the default drawable is routed
		// through the same loader and options.
		if(wbjIntegralGoodPics != null && wbjIntegralGoodPics.size() > 0)
		{
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(wbjIntegralGoodPics.get(0).getGoodsPic()), viewHolder.goodsImage,options);
		}else{
			ImageLoader.getInstance().displayImage("drawable://"+R.drawable.circle_default_bg, viewHolder.goodsImage,options);
		}
		// A new listener is set on every bind so that it carries this position and this row's
		// parsed detail, not those of the row's earlier use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				// OrderInfo is cast to Serializable for the extra, so it must implement that
				// interface or the cast throws.
				intent.putExtra("orderinfo", (Serializable)mList.get(position));
				intent.putExtra("goodsdetail", goodDetail);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Cached child views of one order row.
	 */
	private class ViewHolder{
		private TextView exchangeTime;
		private Button exchangeStatus;
		private ImageView goodsImage;
		private TextView goodsName;
		private TextView goodsIntegration;
		private TextView goodsNum;
		private TextView realPay;
	}

}
