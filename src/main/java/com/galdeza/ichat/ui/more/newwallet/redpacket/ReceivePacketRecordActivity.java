/*
 * Shows the current user's gift packet records as a paged list, either received (packetCase 1) or
 * sent (packetCase 2), with the case taken from the launching intent. getIntentFrom sets the
 * title, the total label and the endpoint for that case, and initUI builds the header, the year
 * selector and the pull-to-refresh list. Each load goes through setData, which fills apiParams
 * with the user, the year and the page and passes the activity to the requester. The activity also
 * serves the parameters back through getRequestParams and receives the results in onSuccess or
 * onFailed. parseData writes the total count, the case-specific summary and the rows. The page
 * field is shared by resume, pull-down, scroll paging, year selection and failure rollback.
 */
package com.galdeza.ichat.ui.more.newwallet.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RobDataListBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 收到/发出的礼包记录
 */
public class ReceivePacketRecordActivity extends CommonBaseActivity implements View.OnClickListener,
		SendAndReceivePacketPopuwin.itemclickCallBack, HttpAPIResponser,PullToRefreshBase.OnRefreshListener<ListView>  {
	
	
	
	private TextView selectedYear;
	private SendAndReceivePacketPopuwin popwin;
	private View contentView;
	private TextView totalRece;
	private LinearLayout yearLl;
	private PullToRefreshListView pullRefreshView;
	private List<RobDataListBean> mData = new ArrayList<RobDataListBean>();
	private RobPackageListAdapter mAdapter;
	private TextView receiveValues;
	private TextView sendJbean;
	private String mTitle = "";
	private DisplayImageOptions options;
	/**
	 * -1 marks "no case": getIntentFrom finishes the activity for any value other than 1 or 2.
	 */
	private int packetCase = -1;
	private String totalPacket;
	private HttpAPIRequester mRequester = HttpAPIRequester.getInstance();//网络请求
	private String url;
	/**
	 * Read once when the activity is constructed and then used for the userId parameter, the
	 * header avatar and the displayed name.
	 */
	private User mSelf = UserDBManager.getManager().getCurrentUser();//获取当前人
	/**
	 * 1-based number of the page most recently requested; parseData compares it with 1 to decide
	 * between replacing and appending rows.
	 */
	private int page = 1;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_packet_record);
		
		getIntentFrom();
		// The 83dp corner radius is converted to pixels once, and the options are used only for
		// the header avatar.
		int roundPixels = PixelUtil.dp2px(this, 83.0f);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.default_avatar_r)
				.showImageForEmptyUri(R.drawable.default_avatar_r).showImageOnFail(R.drawable.default_avatar_r)
				.displayer(new RoundedBitmapDisplayer(roundPixels))
				.build();
		// Must follow getIntentFrom because it reads mTitle and packetCase, and it must run before
		// onResume because setData reads selectedYear.
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground and reloads from page 1, so parseData replaces
		// the rows.
		page = 1;
		setData();
	}

	/**
	 * Builds the request for the current page. The year label, for example the digits followed by
	 * 年, loses its last character, so only the digits are sent as "date".
	 */
	private void setData() {
		apiParams.clear();
		apiParams.put("userId", mSelf.keyId);
		String mYear = selectedYear.getText().toString();
		// This only works because every label ends in a single 年. initUI and the popup both
		// produce that format.
		mYear = mYear.substring(0, mYear.length() - 1);
		apiParams.put("date", mYear);
		// currentPage starts at 1; pull-down and onResume reset it and scrolling to the end advances it.
		apiParams.put("currentPage", new StringBuilder(String.valueOf(page)).toString());
		mRequester.execute(url, this);
	}

	/**
	 * Maps the intent's packetCase to the title, the total label and the endpoint URL. Case 1 is
	 * received and case 2 is sent; any other value, or an exception while reading the extra,
	 * finishes the activity.
	 */
	private void getIntentFrom() {
		
		Intent intent = getIntent();
		try {
			packetCase = intent.getIntExtra("packetCase", -1);
			switch (packetCase) {
			
			case 1:
				mTitle="收到的礼包";
				 totalPacket = "累计收到礼包总数";
				 url = URLConstant.JCOINPACKAGE_RECEIVERECORDLIST;
				break;
				
			case 2:
				mTitle="发出的礼包";
				totalPacket = "累计发放礼包总数";
				url = URLConstant.JCOINPACKAGE_SENDRECORDLIST;
				break;
				
			default:
				finish();
				break;
			}
		} catch (Exception e) {
			finish();
		}
		
	}
	private void initUI() {
		
		LinearLayout headLayout = (LinearLayout) findViewById(R.id.LAYOUT_TOP_HEADER);
		TextView TITLE = (TextView)findViewById(R.id.TITLE_TEXT);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		headLayout.setBackgroundResource(R.drawable.receivepacketrecord_headerbg);
		TITLE.setText(mTitle);
		
		//头像
		ImageView mIcon = (ImageView) findViewById(R.id.iv_mIcon);
		String icon = mSelf.getIcon();
		if(StringUtils.isNotEmpty(icon)){//图像
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(icon), mIcon, options);
		}
		//头部申明
		LinearLayout sendPartView = (LinearLayout) findViewById(R.id.sendpacket_partView);
		receiveValues = (TextView)findViewById(R.id.tv_receiveValues);
		// The received case shows one summary line that parseReceiveSum fills. The sent case shows
		// the user name plus sendJbean, which is assigned only here, so only parseSendSum (case 2)
		// writes to it.
		if(packetCase==1){
			//1 收到时
			sendPartView.setVisibility(View.GONE);
			receiveValues.setVisibility(View.VISIBLE);
		}else if(packetCase==2){
			//2 发出的
			sendPartView.setVisibility(View.VISIBLE);
			receiveValues.setVisibility(View.GONE);
			TextView username = (TextView) findViewById(R.id.tv_username2);
			sendJbean = (TextView) findViewById(R.id.tv_sendJbean);
			username.setText(mSelf.getName());
		}
		
		//选择性部分
		selectedYear = (TextView) findViewById(R.id.tv_year);
		// Defaults to the current year in the same "digits + 年" form the popup produces.
		selectedYear.setText(new StringBuilder(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))).append("年").toString());
		//总数
		totalRece = (TextView) findViewById(R.id.tv_packetTotRecei);
		yearLl = (LinearLayout) findViewById(R.id.yearselectedLl);
		// The total reads 0 until the first response carries a "count".
		setCountTex("0");
		yearLl.setOnClickListener(this);
		
		//下拉刷新Listview
		pullRefreshView = (PullToRefreshListView)findViewById(R.id.RPR_listview);
		// Pull-up loading is off and scroll loading is on, so paging happens on reaching the list
		// end instead of by dragging up.
		pullRefreshView.setPullLoadEnabled(false);
		pullRefreshView.setPullRefreshEnabled(true);
		pullRefreshView.setScrollLoadEnabled(true);
		pullRefreshView.setOnRefreshListener(this);
		setLastUpdateTime();
		
		ListView mListview = pullRefreshView.getRefreshableView();
		mListview.setVerticalScrollBarEnabled(false);
		mListview.setSelector(R.color.transparent);
		// The adapter is given the same mData list this activity clears and fills. setParam(false,
		// "MM-dd") hides avatars, and since the format is not "HH:mm", rows show plain month-day
		// without relative day labels.
		mAdapter = new RobPackageListAdapter(this, mData,R.layout.packetdetail_listview_item);
		mAdapter.setParam(false, "MM-dd");
		mListview.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.yearselectedLl:
			showYearPopWin();
			break;

		default:
			break;
		}
	}

	/**
	 * The popup is inflated on first tap and reused afterwards, so its year labels stay as they
	 * were when first built.
	 */
	private void showYearPopWin() {
		
		if(popwin==null){
			contentView = LayoutInflater.from(this).inflate(R.layout.sendandreceivepacket_popuwin, null);
			popwin = new SendAndReceivePacketPopuwin(contentView);
			popwin.setOnselectedListen(this);//点击item year的回调
		}
		
		popwin.showAsDropDown(yearLl, 0, 0);
	}

	/**
	 * Called by the popup with the tapped label. Rows are cleared and redrawn at once so the
	 * previous year's records don't stay visible while page 1 of the new year loads.
	 */
	@Override
	public void selected(String mText) {
		
		selectedYear.setText(mText);
		//数据适配
		page = 1;
		mData.clear();
		mAdapter.notifyDataSetChanged(mData);
		setData();
	}
	//设置个数
	private void setCountTex(String count){
		// Grey label, red count, grey 个 unit. For example, count "7" in the received case reads
		// 累计收到礼包总数7个.
		String  str = "<font color=#b0b0b0>"+totalPacket+"</font><font color=#fe5454>"+count+"</font><font color=#b0b0b0>个</font>";
		totalRece.setText(Html.fromHtml(str));
	}
	/**
	 * 解析收到的TEXT
	 */
	private void parseReceiveSum(JSONObject ob){
		if(ob.containsKey("sum")){
			JSONObject sumOb = ob.getJSONObject("sum");
			String charm = sumOb.getString("charm");
			String realFee = sumOb.getString("realFee");
			String jpoint = sumOb.getString("jpoint");
			
			if(StringUtils.isEmpty(charm))charm="0";
			if(StringUtils.isEmpty(realFee))realFee="0";
			if(StringUtils.isEmpty(jpoint))jpoint="0";
			receiveValues.setText(new StringBuilder(String.valueOf(mSelf.getName()))
					.append("共抢到").append(realFee)
					.append("个聚币，").append(charm)
					.append("个魅力值，获赠").append(jpoint)
					.append("积分").toString());
		}
	}
	/**
	 * 解析发出的
	 */
	private void parseSendSum(JSONObject ob){
		// In the sent response "sum" is read as a single value, not an object, and empty becomes
		// "0".
		if(ob.containsKey("sum")){
			String sum = ob.getString("sum");
			if(StringUtils.isEmpty(sum))sum="0";
			sendJbean.setText(sum);
		}
	}
	
	/**
	 * Applies one response in three steps: the count, the per-case summary, then the rows. Each
	 * step runs only if its key is present.
	 */
	private void parseData(Object data){
		 JSONObject ob = JSONObject.parseObject(data.toString());
		 if(ob.containsKey("count")){
			 String count = ob.getString("count");
			 setCountTex(count);
		 }
		 switch (packetCase) {
		case 1:
			//收到的
			parseReceiveSum(ob);
			break;
			
		case 2:
			parseSendSum(ob);
			break;
		}
		
		if(ob.containsKey("dataList")){
			JSONArray listOb = ob.getJSONArray("dataList");
			List<RobDataListBean> newList = (List) JSONObject.parseObject(listOb.toJSONString(), new TypeReference<ArrayList<RobDataListBean>>(){}.getType());
			// Non-empty rows on page 1 replace the list, and on later pages they append. An empty
			// page 1 hides the list, while an empty later page only tells the view there is no
			// more data. For example, page 3 returning [] keeps pages 1–2 visible and stops
			// further scroll loading.
			if(newList!=null&&newList.size()>0){
				pullRefreshView.setVisibility(View.VISIBLE);
				if(page==1){
					mData.clear();
				}
				mData.addAll(newList);
				mAdapter.notifyDataSetChanged(mData);
			}else{
				if(page>1){
					pullRefreshView.setHasMoreData(false);
				}else{
					pullRefreshView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// Both endpoints are handled the same way, and responses for other URLs are ignored. The
		// refresh indicators are stopped before the code check, so a non-"200" reply still ends
		// the spinner but leaves the data untouched.
		if (URLConstant.JCOINPACKAGE_SENDRECORDLIST.equals(url)) {

			pullRefreshView.onPullDownRefreshComplete();
			pullRefreshView.onPullUpRefreshComplete();
			if ("200".equals(code)) {
				
				parseData(data);

			}
		} else if (URLConstant.JCOINPACKAGE_RECEIVERECORDLIST.equals(url)) {
			pullRefreshView.onPullDownRefreshComplete();
			pullRefreshView.onPullUpRefreshComplete();
			if ("200".equals(code)) {

				parseData(data);

			}
		}
	}

	@Override
	public void onFailed(Exception exception, String url) {
		pullRefreshView.onPullDownRefreshComplete();
		pullRefreshView.onPullUpRefreshComplete();
		// Undoes the increment from onPullUpToRefresh so the next scroll retries the same page.
		// Page 1 is never lowered.
		if (page > 1) {
			page--;
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
				
		// Returns the same map setData just filled, so it reflects the most recent setData call.
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
				
	}
	
	//下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts at page 1, and the result replaces all rows in parseData.
		setLastUpdateTime();
		page=1;
		setData();
	}
	//上滑刷新
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request and is stepped back only if the request fails.
		page++;
		setData();
	}
	
	private void setLastUpdateTime() {  
	  
		// Stamps the refresh header with the current time in month-day hour:minute form.
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));  
	    pullRefreshView.setLastUpdatedLabel(text);  
	}
	
}
