/*
 * Shows one order's recipient, date, delivery status, goods and points from up to three
 * serializable intent extras: an OrderDetail, the goods detail and an OrderInfo, plus an
 * "ordersuc" flag. The extras are applied in a fixed order: goods first, then OrderDetail, then
 * OrderInfo. Where several are present, the later one overwrites the shared text fields. The goods
 * picture is set in two places, and the first picture of the goods detail wins whenever it has
 * one.
 */
package com.galdeza.ichat.ui.more.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.OrderDetail;
import com.galdeza.ichat.bean.OrderInfo;
import com.galdeza.ichat.bean.WbjIntegralGoodDetail;
import com.galdeza.ichat.bean.WbjIntegralGoodPic;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends CommonBaseActivity implements View.OnClickListener{
	private WbjIntegralGoodDetail goodsDetail;
	private Intent intent;
	private OrderDetail orderDetail;
	private TextView recPersonTv,phoneTv,addressTv,creatOrderTv,deliveryStatusTv,goodsNameTv,
	orderIntegrationTv,integrationTv;
	private ImageView goodsImage;
	private DisplayImageOptions options;
	private OrderInfo orderInfo;
	private boolean orderSuc = false;
	private Button btnBack;
	/**
	 * Starts empty, so the picture check at the end of initView is skipped when no goods detail
	 * was passed. Otherwise it is replaced by the parsed picture list.
	 */
	private List<WbjIntegralGoodPic> integralGoodPics = new ArrayList<WbjIntegralGoodPic>();;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}
	private void initView(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("订单详情");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		btnBack = (Button)findViewById(R.id.TOP_BACK_BUTTON);
		orderIntegrationTv = (TextView)findViewById(R.id.order_integration);
		recPersonTv = (TextView)findViewById(R.id.order_rec_name);
		phoneTv = (TextView)findViewById(R.id.order_rec_phone);
		addressTv = (TextView)findViewById(R.id.order_rec_address);
		integrationTv = (TextView)findViewById(R.id.order_goods_integration);
		creatOrderTv = (TextView)findViewById(R.id.create_order_time);
		goodsImage = (ImageView)findViewById(R.id.order_goods_image);
		goodsNameTv = (TextView)findViewById(R.id.order_goods_name);
		deliveryStatusTv = (TextView)findViewById(R.id.order_deliverystatus);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		intent = getIntent();
		orderDetail = (OrderDetail) intent.getSerializableExtra("orderdetail");
		goodsDetail = (WbjIntegralGoodDetail) intent.getSerializableExtra("goodsdetail");
		orderInfo = (OrderInfo) intent.getSerializableExtra("orderinfo");
		orderSuc = intent.getBooleanExtra("ordersuc", false);
		// Builds the options before any displayImage call below, since each of those calls passes
		// them.
		initImageLoad();
		if (goodsDetail!=null) {
			integralGoodPics = JSONObject.parseArray(goodsDetail.getJpointGoodPicList(), WbjIntegralGoodPic.class);
			// The quantity comes from OrderInfo, else from OrderDetail, else 1. For example, 50
			// points with num 3 shows 150 as the order total.
			int num = orderInfo != null ? orderInfo.num : orderDetail != null ? orderDetail.num : 1;
			orderIntegrationTv.setText("订单积分 : "+goodsDetail.getJpoint() * num);
			goodsNameTv.setText(goodsDetail.getGoodsName());
			integrationTv.setText(goodsDetail.getJpoint()+"");
			orderIntegrationTv.setText("订单积分 : "+goodsDetail.getJpoint() * num);
			integrationTv.setText(goodsDetail.getJpoint()+"");
		}
		if (orderDetail!=null) {
			recPersonTv.setText(orderDetail.recPerson);
			phoneTv.setText(orderDetail.phone);
			addressTv.setText(orderDetail.address);
			creatOrderTv.setText("下单时间 : "+DateUtil.getStrTime(orderDetail.createDate));
			// Status 0 reads as not shipped and 1 as shipped. Any other value leaves the text from
			// the layout.
			if (orderDetail.deliveryStatus==0) {
				deliveryStatusTv.setText("未发货");
			}else if (orderDetail.deliveryStatus==1) {
				deliveryStatusTv.setText("已发货");
			}
			// A freshly placed order replaces the status with an order-success label. This flag is
			// checked only here, so it has no effect without an OrderDetail extra.
			if (orderSuc) {
				deliveryStatusTv.setText("下单成功");
			}
		}
		// Runs after the OrderDetail branch, so its name, recipient, date and status overwrite
		// those set above.
		if (orderInfo!=null) {
			goodsNameTv.setText(orderInfo.goodsName);
			recPersonTv.setText(orderInfo.recPerson);
			phoneTv.setText(orderInfo.phone);
			addressTv.setText(orderInfo.address);
			creatOrderTv.setText("下单时间 : "+DateUtil.getStrTime(orderInfo.createDate));
			if (orderInfo.deliveryStatus==0) {
				deliveryStatusTv.setText("未发货");
			}else if (orderInfo.deliveryStatus==1) {
				deliveryStatusTv.setText("已发货");
			}
			List<WbjIntegralGoodPic> wbjIntegralGoodPics = goodsDetail!=null
					? JSONObject.parseArray(goodsDetail.getJpointGoodPicList(), WbjIntegralGoodPic.class) : null;
			if (wbjIntegralGoodPics!=null&&wbjIntegralGoodPics.size()>0) {
				ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(wbjIntegralGoodPics.get(0).getGoodsPic()),goodsImage,options);
			}else {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.circle_default_bg,goodsImage, options);
			}
		}
		// Runs last, so when the goods has pictures, its first picture replaces whatever image the
		// OrderInfo branch set.
		if (integralGoodPics!=null&&integralGoodPics.size()>0) {
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(integralGoodPics.get(0).getGoodsPic()),goodsImage,options);
		}
	}
	/**
	 * The same default drawable covers loading, empty-URI and failed loads, and pictures are
	 * cached on disk. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	private void initImageLoad(){
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.circle_default_bg)
		.showImageOnFail(R.drawable.circle_default_bg)
		.cacheOnDisc(true)
		.considerExifParams(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.circle_default_bg)
		.build();
	}
	@Override
	public void onClick(View v) {
		finish();
	}
}
