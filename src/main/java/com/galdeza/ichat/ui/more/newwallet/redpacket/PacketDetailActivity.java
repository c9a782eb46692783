/*
 * Shows a gift package's details: sender, wishes and amounts from the local package table, plus a
 * pull-to-refresh list of who received how much. The list comes either from a PackageRobDetailBean
 * passed in the intent or from the package detail HTTP request, whose JSON reply is parsed in
 * onSuccess. A pull-down resets the time cursor and replaces the list once the reply arrives. A
 * pull-up asks for records older than the earliest createTime loaded and appends them. The adapter
 * keeps the mData list, which is changed in place and passed back to notifyDataSetChanged.
 */
package com.galdeza.ichat.ui.more.newwallet.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.JcoinPackageInfo;
import com.galdeza.ichat.bean.PackageRobDetailBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RobDataListBean;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.JcoinPackageInfoDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: PacketDetailActivity
 * @Description: 礼包详情
 * 
 */
public class PacketDetailActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Backing list handed to the adapter; onSuccess appends to it, and a successful pull-down
	 * clears it first.
	 */
	private List<RobDataListBean> mData = new ArrayList<RobDataListBean>();

	private TextView totalJbean, remainJbean;
	private RobPackageListAdapter mAdapter;

	private DisplayImageOptions options;
	private PackageRobDetailBean prdb;
	private String packageId;

	private PullToRefreshListView pullRefreshView;
	private HttpAPIRequester mRequester = HttpAPIRequester.getInstance();

	
	/**
	 * Paging cursor. At 0 no timestamp parameter is sent, so the first page is requested;
	 * otherwise it holds the earliest createTime seen.
	 */
	private long timestamp = 0;

	/**
	 * Set by a pull-down so the next successful load replaces the list.
	 */
	private boolean clearOnLoad = false;

	/**
	 * Month-day hour:minute text for the pull header's last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet_detail);

		int rudis = PixelUtil.dp2px(this, 83);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.default_avatar_r)
				.showImageForEmptyUri(R.drawable.default_avatar_r)
				.showImageOnFail(R.drawable.default_avatar_r)
				.displayer(new RoundedBitmapDisplayer(rudis)).build();
		
		// Must come before initUI, because it sets packageId and prdb, which initUI reads for the
		// local lookup and the summary line.
		getIntentFrom();
		initUI();
	}

	private void getIntentFrom() {
		
		Intent mIntent = getIntent();
		
		packageId = mIntent.getStringExtra("packageId");
		
		// This local variable shadows the field and is copied to it only when non-null.
		PackageRobDetailBean prdb = (PackageRobDetailBean) mIntent.getSerializableExtra("robPackageDetail");

		if(prdb!=null){
			this.prdb = prdb;
		}else {
			// Without a bean in the intent, as when the screen is opened from OpenPacketDialog,
			// the first page is fetched.
			requestData(0);
		}

	}
	

	/**
	 * Fills the inherited apiParams map, which getRequestParams hands back to the requester.
	 * Clearing it first drops a timestamp left over from an earlier load-more.
	 */
	private void requestData(long timestamp) {

		apiParams.clear();

		apiParams.put("packageId", packageId);
		if (timestamp != 0) {
			apiParams.put("timestamp", timestamp + "");
		}
		
		// The reply arrives in onSuccess or onFailed with this same URL.
		mRequester.execute(URLConstant.JCOINPACKAGE_PACKAGEDETAIL, this);
	}

	private void initUI() {
		LinearLayout headLayout = (LinearLayout) findViewById(R.id.LAYOUT_TOP_HEADER);
		TextView TITLE = (TextView) findViewById(R.id.TITLE_TEXT);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		headLayout.setBackgroundResource(R.drawable.receivepacketrecord_headerbg);
		TITLE.setText("礼包详情");

		ImageView userIcon = (ImageView) findViewById(R.id.iv_userIcon);
		TextView userName = (TextView) findViewById(R.id.tv_username);
		TextView wishes = (TextView) findViewById(R.id.tv_wishes);
		TextView getValues = (TextView) findViewById(R.id.tv_getJbeanvalues);

		totalJbean = (TextView) findViewById(R.id.tv_totalJbean);
		remainJbean = (TextView) findViewById(R.id.tv_remainJbean);
		// 从本地表取出
		JcoinPackageInfo jpi = JcoinPackageInfoDBManager.getInstance()
				.getInfoByPackageId(packageId);

		// With no local record, the header views keep their layout defaults.
		if (jpi != null) {
			
			//本次领取获得的聚币
			String changeComment = jpi.getChangeComment();
			if (StringUtils.isNotEmpty(changeComment)) {
				totalJbean.setText(changeComment);
			}
			String name = jpi.getUserName();
			if (StringUtils.isEmpty(name)) {
				name = "未知";
			}
			userName.setText(name + "的礼包");
			
			//祝福语
			String leaveMsg = jpi.getLeaveMsg();
			if (StringUtils.isNotEmpty(leaveMsg)) {
				wishes.setText(leaveMsg);
			}
			//留言
			String selfRemark = jpi.getSelfRemark();
			if (StringUtils.isNotEmpty(selfRemark)) {
				getValues.setText(selfRemark);
			}
			
			String icon = jpi.getUserIcon();
			if (StringUtils.isNotEmpty(icon)) {

				icon = Constant.BuildIconUrl.getIconUrl(icon);

				ImageLoader.getInstance().displayImage(icon, userIcon, options);
			}
		}

		if (prdb != null) {// 通过消息进来的

			List<RobDataListBean> rdlList = prdb.getDataList();

			// mData is reassigned here, before the adapter is built below, so the adapter receives
			// the bean's list. A null or empty bean list keeps the empty one.
			if (rdlList != null && rdlList.size() > 0) {
				mData.clear();
				mData = rdlList;
			}

			// Math.abs shows the claimed count as positive; for example, robNum -3 with splitNum
			// 10 gives 已领取3/10.
			remainJbean.setText("已领取" + Math.abs(prdb.getRobNum()) + "/"
					+ prdb.getSplitNum() + "，共" + prdb.getRobFee() + "/"
					+ prdb.getTotalFee() + "聚币");

		}

		pullRefreshView = (PullToRefreshListView) findViewById(R.id.listView1);
		// Scroll-to-load is off, so more records load only on an explicit pull-up.
		pullRefreshView.setPullLoadEnabled(true);
		pullRefreshView.setScrollLoadEnabled(false);
		pullRefreshView.setPullRefreshEnabled(true);
		pullRefreshView.setOnRefreshListener(this);

		setLastUpdateTime();

		ListView mListview = pullRefreshView.getRefreshableView();
		mListview.setVerticalScrollBarEnabled(false);
		mListview.setSelector(R.color.transparent);

		mAdapter = new RobPackageListAdapter(this, mData,
				R.layout.packetdetail_listview_item);
		mAdapter.setParam(true, "HH:mm");
		mListview.setAdapter(mAdapter);

		findViewById(R.id.tv_lookpacketrecord).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.tv_lookpacketrecord:
			intent = new Intent(this, ReceivePacketRecordActivity.class);
			intent.putExtra("packetCase", 1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {

		// Replies for other URLs are ignored. Both indicators stop on any matching reply, and the
		// clear flag is consumed at once, so a non-200 reply does not carry it into a later
		// load-more.
		if (URLConstant.JCOINPACKAGE_PACKAGEDETAIL.equals(url)) {
			pullRefreshView.onPullDownRefreshComplete();
			pullRefreshView.onPullUpRefreshComplete();
			boolean clear = clearOnLoad;
			clearOnLoad = false;
			if ("200".equals(code)) {
				if (clear) {
					mData.clear();
					mAdapter.notifyDataSetChanged(mData);
				}
				JSONObject ob = JSONObject.parseObject(data.toString());

				if (ob.containsKey("jcoinPackage")) {

					JSONObject packageOb = ob.getJSONObject("jcoinPackage");
					// totalFee and robNum are read as numbers and robFee and splitNum as strings,
					// then built into the same summary that initUI shows from the bean.
					int totalFee = packageOb.getInteger("totalFee");// 礼包总共币数
					int robNum = packageOb.getInteger("robNum");// 已领取人数
					String robFee = packageOb.getString("robFee");// 已领数目
					String splitNum = packageOb.getString("splitNum");// 总共人数
					packageOb.getString("userId");
					remainJbean.setText("已领取" + Math.abs(robNum) + "/" + splitNum
							+ "，共" + robFee + "/" + totalFee + "聚币");

				}

				if (ob.containsKey("dataList")) {
					// dataList is re-read as a JSON string and parsed through a TypeReference, so
					// the elements become RobDataListBean objects.
					List<RobDataListBean> requesteList = JSONObject.parseObject(ob.getString("dataList"), new TypeReference<ArrayList<RobDataListBean>>() {
					});
					
					if (requesteList != null && requesteList.size() > 0) {
						// Results are always appended. A successful pull-down clears mData first,
						// so a refresh replaces the list and a load-more extends it.
						mData.addAll(requesteList);
						mAdapter.notifyDataSetChanged(mData);
					}
				}

			}
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		// Stops both indicators and drops a pending clear, so the current list stays as it is.
		pullRefreshView.onPullDownRefreshComplete();
		pullRefreshView.onPullUpRefreshComplete();
		clearOnLoad = false;
		showToask("网络异常，暂无数据");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	/**
	 * Stamps the pull header with the current time; called at setup and on each pull-down.
	 */
	private void setLastUpdateTime() {
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		pullRefreshView.setLastUpdatedLabel(text);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		setLastUpdateTime();
		// The cursor is reset and the list is replaced once new data arrives, so the next
		// load-more starts from the fresh data.
		clearOnLoad = true;
		timestamp = 0;
		requestData(0);
	}

	// 以已加载记录中最早的创建时间为起点加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no records loaded, no request is made.
		if (mData != null && mData.size() > 0) {

			for (int i = 0; i < mData.size(); i++) {
				RobDataListBean rdlb = mData.get(i);
				
				long createTime = rdlb.getCreateTime();
				
				// A timestamp of 0 counts as unset, so the first record seeds it and then the
				// minimum is kept. Example: createTimes 500, 300, 400 from 0 give 500, then 300,
				// which stays. The value persists across pull-ups.
				if(timestamp==0){
					timestamp = createTime;
				}
				
				if(createTime < timestamp){
					timestamp = createTime;
				}
				
			}
			
			// Sends the earliest time as the cursor; clearOnLoad is false here, so the reply is
			// appended.
			requestData(timestamp);
		} 
	}
}
