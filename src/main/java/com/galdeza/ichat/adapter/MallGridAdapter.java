/*
 * Shows shop goods in a grid, one cell per good with its first picture, name and point price,
 * sized from the screen height. Each bind parses the good's detail JSON and the picture-list JSON
 * inside it. A tap opens the goods detail screen with that detail, the total, stock, exchange
 * window and the current user's points.
 */
package com.galdeza.ichat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.WbjIntegralGood;
import com.galdeza.ichat.bean.WbjIntegralGoodDetail;
import com.galdeza.ichat.bean.WbjIntegralGoodPic;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.ui.more.mall.GoodsDetailActivity;

import java.util.List;

public class MallGridAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Read once when the adapter is created, so the points passed on a tap come from this
	 * snapshot.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private Activity mContext;
	private List<WbjIntegralGood> mList;
	private DisplayImageOptions options;
	
	public MallGridAdapter(Activity context, List<WbjIntegralGood> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
		
		// The default circle background is shown for empty URIs, failures and while loading, and
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.circle_default_bg)
				.showImageOnFail(R.drawable.circle_default_bg).cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.circle_default_bg).considerExifParams(false).build();
	}
	
	public int getCount() {
		return mList.size();
	}
	
	public Object getItem(int index) {
		return null;
	}

	public long getItemId(int index) {
		return 0;
	}
	
	private class viewHolder{
		private ImageView goodsImage;
		private TextView goodsName;
		private TextView goodsIntegral;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final viewHolder mHolder;
		if (convertView == null) {
			mHolder = new viewHolder();
			convertView = inflater.inflate(R.layout.mall_grid_layout, null);
			mHolder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_imge);
			mHolder.goodsName = (TextView) convertView.findViewById(R.id.goodsName_tv);
			mHolder.goodsIntegral = (TextView) convertView.findViewById(R.id.goodsIntegral_tv);
			convertView.setTag(mHolder);
		}else {
			mHolder = (viewHolder) convertView.getTag();
		}
		ScreenInfo screenInfo = new ScreenInfo(mContext);
		// Cell width is a quarter of the screen height and cell height two sevenths of it, with
		// integer division, so a 1920-pixel height gives 480 by 548.
		AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(screenInfo.getHeight()*2/8, screenInfo.getHeight()*2/7);
		convertView.setLayoutParams(itemParams);
		
		String wbjIntegralGoodDetail = mList.get(position).getJpointGoodDetail();
		// The detail and its picture list are parsed from JSON again on every bind rather than
		// cached.
		final WbjIntegralGoodDetail goodDetail = JSONObject.parseObject(wbjIntegralGoodDetail, WbjIntegralGoodDetail.class);
		List<WbjIntegralGoodPic> integralGoodPics = JSONObject.parseArray(goodDetail.getJpointGoodPicList(), WbjIntegralGoodPic.class);
		if(integralGoodPics != null && integralGoodPics.size()>0){
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(integralGoodPics.get(0).getGoodsPic()), mHolder.goodsImage, options);
		}else{
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.circle_default_bg,  mHolder.goodsImage, options);
		}

		final String goodstotal = "" +  mList.get(position).getGoodstotal();
		mHolder.goodsName.setText(goodDetail.getGoodsName());
		mHolder.goodsIntegral.setText("积分:" + goodDetail.getJpoint());
		
		// A new listener is set on every bind so it captures this position's parsed detail and
		// total, not those of the cell's earlier item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,GoodsDetailActivity.class);
				intent.putExtra("goodsDetail", goodDetail);
				intent.putExtra("goodstotal", goodstotal);
                intent.putExtra("changeBeginTime", mList.get(position).getChangeBeginTime());
                intent.putExtra("changeEndTime", mList.get(position).getChangeEndTime());
                intent.putExtra("stock", mList.get(position).getStock());
                intent.putExtra("mypoints", user.getIntegralCum());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
