/*
 * Shows the current user's withdrawal records as a paged list that refreshes on resume and on
 * pull-down and loads more pages while scrolling. setData advances or resets the 1-based page
 * counter, fills the shared request map and starts the request. onSuccess parses the response's
 * "dataList" into beans: page 1 replaces the list and later pages append to it. onSuccess and
 * onFailed then adjust the views or step the counter back. WDRecordAdapter formats each bean into
 * a row.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.JBeanWDRecordBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JBeanWithdrawalRecordActivity extends
		CommonBaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,HttpAPIResponser {
	
	/**
	 * Shared with WDRecordAdapter, which holds this same list, so it is changed in place and
	 * followed by notifyDataSetChanged rather than being replaced.
	 */
	private List<JBeanWDRecordBean> mData=new ArrayList<JBeanWDRecordBean>();
	private PullToRefreshListView refreshListview;
	private WDRecordAdapter mAdapter;
	private RelativeLayout noDataRl;
	private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    private DecimalFormat numFormat=new DecimalFormat("0.00");
	/**
	 * 1-based page that setData changes before each request, so the callbacks see the page that
	 * was asked for; a failed or unparsable later page steps it back.
	 */
	private int mPage=1;
	private int pageSize=20;
	private HttpAPIRequester mRequester=HttpAPIRequester.getInstance();
	/**
	 * Read once when the activity is built; setData uses its keyId on every request.
	 */
	private User mSelf= UserDBManager.getManager().getCurrentUser();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jbean_withdrawal_record);
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setData(false);
	}
	
	/**
	 * isLoadMore true asks for the page after mPage, for example 2 becomes 3; false goes back to
	 * page 1.
	 */
	private void setData(boolean isLoadMore){
		// Cleared first so keys from an earlier call cannot leak into this request;
		// getRequestParams returns this same map.
		apiParams.clear();
		apiParams.put("userId",	mSelf.keyId);
		if(isLoadMore){
			mPage++;
		}else{
			mPage=1;
		}
		apiParams.put("currentPage", mPage+"");
		apiParams.put("pageSize", pageSize+"");
		mRequester.execute(URLConstant.JBEANDRAWRECORD, this);
	}
	private void initUI(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("提现记录");
		noDataRl=(RelativeLayout) findViewById(R.id.nodataRL);
		refreshListview = (PullToRefreshListView) this.findViewById(R.id.pulltorefreshlistview_wdrecord);
		// Pull-down refresh is on. More pages come from scrolling to the end rather than from a
		// pull-up gesture.
		refreshListview.setPullLoadEnabled(false);
		refreshListview.setPullRefreshEnabled(true);
		refreshListview.setScrollLoadEnabled(true);
		refreshListview.setListViewDividerGone();
		refreshListview.setOnRefreshListener(this);
		setLastUpdateTime();
		ListView mListview=refreshListview.getRefreshableView();
		mListview.setDivider(getResources().getDrawable(R.drawable.drak_black));
		mAdapter=new WDRecordAdapter(this, mData, R.layout.jbeanwd_recordlistview_item);
		mListview.setAdapter(mAdapter);
	}
	private void setLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		refreshListview.setLastUpdatedLabel(sdf.format(new Date(System.currentTimeMillis())));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshListview.showFooterLayout();
		setData(false);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		setData(true);
	}
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Both indicators are closed because the callback does not know which gesture started the
		// request.
		refreshListview.onPullDownRefreshComplete();
		refreshListview.onPullUpRefreshComplete();
		if (URLConstant.JBEANDRAWRECORD.equals(url) && "200".equals(code)) {
			Log.e("data", data.toString());
			try{
				// The body is parsed twice: first to get the "dataList" field as a string, then to
				// turn that string into the typed bean list.
				String  dataListStr=JSONObject.parseObject(data.toString()).getString("dataList");
				ArrayList<JBeanWDRecordBean> recordList=JSONObject.parseObject(dataListStr, new TypeReference<ArrayList<JBeanWDRecordBean>>() {});
				if(recordList!=null && recordList.size()>0){
					noDataRl.setVisibility(View.GONE);
					refreshListview.setVisibility(View.VISIBLE);
					// Page 1 replaces the old rows so a refresh does not duplicate them; later
					// pages are appended.
					if(mPage<=1){  //刷新第一页时，清空当前mData
						mData.clear();
					}
					mData.addAll(recordList);
					mAdapter.notifyDataSetChanged();
				}else{
				    // An empty page after the first means the list is past its end, so only
				    // further loading is stopped; an empty first page swaps the list for the
				    // no-data view.
				    if(mPage>1){
				    	refreshListview.setHasMoreData(false);
				    }else{  
						noDataRl.setVisibility(View.VISIBLE);
						refreshListview.setVisibility(View.GONE);
				    }
				}
			}catch(Exception e){
				Log.e("data", "record list parse error", e);
				// Stepping back on a bad later page makes the next load-more ask for the same page
				// again, for example 3 falls back to 2 and the next request is again for 3.
				if(mPage>1){
					mPage--;
				}
			}
			
		}
	}
	@Override
	public void onFailed(Exception e, String url) {
		refreshListview.onPullDownRefreshComplete();
		refreshListview.onPullUpRefreshComplete();
		// Only failures of this list's URL step the page back, and page 1 is never lowered below
		// 1.
		if (URLConstant.JBEANDRAWRECORD.equals(url) && mPage > 1) {
			mPage--;
		}
	}
	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
	@Override
	public void onRequest(String url) {
		
	}
	
	class WDRecordAdapter extends CommonAdapter<JBeanWDRecordBean> {

		private static final long serialVersionUID = -7327142362189195795L;

		public WDRecordAdapter(Context context, List<JBeanWDRecordBean> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, JBeanWDRecordBean item) {
			helper.setText(R.id.tv_orderNo, item.getOrderNo());
			// totalFee is multiplied by 100 and rounded to a whole count, for example "1.23" gives
			// 123; a null or non-numeric value makes Double.valueOf throw.
			double TotalFee = Double.valueOf(item.getTotalFee());
			int TotalFee2 = (int) Math.round(TotalFee * 100);
			helper.setText(R.id.tv_jbeanNum, TotalFee2 + "");

            double actualFee= Double.valueOf(item.getActualFee());
			// Always two decimals, for example 5 shows as "5.00".
			helper.setText(R.id.tv_actualFee, numFormat.format(actualFee));
			// createTime is epoch milliseconds in a string, shown with the activity's
			// date-and-time pattern.
			long createTime = Long.valueOf(item.getCreateTime());
			helper.setText(R.id.tv_date, format.format(new Date(createTime)));

			TextView tvStatus = (TextView) helper.getView(R.id.tv_status);
			String status = item.getPaymentStatus();
			// Only the codes "0", "1" and "2" set the status; any other value leaves the text and
			// colour as they were.
			if ("0".equals(status)) {
				// 处理中
				tvStatus.setTextColor(Color.parseColor("#fe9c01"));
				tvStatus.setText("处理中...");
			} else if ("1".equals(status)) {
				// 失败
				tvStatus.setTextColor(Color.RED);
				tvStatus.setText("失败");
			} else if ("2".equals(status)) {
				// 成功
				tvStatus.setTextColor(Color.GREEN);
				tvStatus.setText("成功");
			}

		}
	}

}
