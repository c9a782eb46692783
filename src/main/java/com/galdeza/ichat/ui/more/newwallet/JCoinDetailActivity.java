/*
 * Shows one month of bill entries for the current user, for an account kind chosen by the
 * "details" intent extra. That extra sets the request URL, the title and which adapter draws the
 * rows. The month lives in two text views, which start at the current year and month and change
 * through a date dialog; setData reads them back to build the request. onResume, pull-down and a
 * confirmed date all request page 1, and pull-up requests the next page. onSuccess sends the
 * "dataList" array through updateListview to either the local BillItem adapter or
 * JpointAndJbeanInOutAdapter, and on page 1 it also fills the income and pay totals.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.adapter.JpointAndJbeanInOutAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.JbeanDetailBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.component.SelectDateDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积币明细
 */
public class JCoinDetailActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser, PullToRefreshBase.OnRefreshListener<ListView> {
	private ListView detailListview;
	private TextView selectedDate;
	private TextView selectedYear;
	private TextView pay;
	private TextView income;
	private String currenYear;
	/**
	 * The month number has no leading zero, for example "3"; setData pads it.
	 */
	private String currenMonth;
	private HashMap<String, Object> apiParams = new HashMap<String, Object>();
	private HttpAPIRequester mRequseter;
	/**
	 * True only for the jbean and jpoint kinds. It picks JpointAndJbeanInOutAdapter and shows the
	 * this-month label, and mData is then not shown.
	 */
	private boolean isShowDetailTex;
	private List<BillItem> mData = new ArrayList<BillItem>();
	private User myself = GaldezaApplication.getInstance().getCurrentUser();
	private BaseAdapter mAdapter;
	/**
	 * Stays null when the extra is missing or unknown, and setData then sends nothing.
	 */
	private String mUrl;
	private String TITLE;
	/**
	 * 1-based page. Pull-down, a new date and onResume reset it to 1; pull-up adds one, and a failed
	 * request takes it back.
	 */
	private int page = 1;
	private PullToRefreshListView refreshListview;
	private LinearLayout listLayout;
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jcoin_detail);
		mRequseter = HttpAPIRequester.getInstance();
		Calendar c = Calendar.getInstance();
		currenYear = "" + c.get(Calendar.YEAR);
		currenMonth = "" + (c.get(Calendar.MONTH) + 1);
		// Must run before initUI, which reads TITLE and isShowDetailTex.
		fromWhereIntent();
		initUI();
	}

	/**
	 * 从哪里来
	 */
	private void fromWhereIntent() {
		String detail = getIntent().getStringExtra("details");
		// This unbraced if governs the whole else-if chain below, which runs only for a non-empty
		// extra.
		if (!StringUtils.isEmpty(detail))
			if ("jcoinDetail".equals(detail)) {// 积币明细
				mUrl = URLConstant.JCOINDETAIL;
				TITLE = "账单明细";
			} else if ("jcardDetail".equals(detail)) {// 积卡明细
				mUrl = URLConstant.JCARDDETAIL;
				TITLE = "账单明细";
			} else if ("jpettyDetail".equals(detail)) {// 零钱明细
				mUrl = URLConstant.JPETTYDETAIL;
				TITLE = "零钱明细";
			} else if ("jscoinDetail".equals(detail)) {// 购物币明细
				mUrl = URLConstant.JSCOINDETAIL;
				TITLE = "账单明细";
			} else if ("jbeanDetail".equals(detail)) {
				isShowDetailTex = true;
				mUrl = URLConstant.DETAIL_JBEANDETAILS;
				TITLE = "账单明细";
			} else if ("jpointDetail".equals(detail)) {
				isShowDetailTex = true;
				mUrl = URLConstant.NEWGIFT_JPOINTDETAILS;
				TITLE = "账单明细";
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		setData();
	}

	private void setData() {
		String year = selectedYear.getText().toString();
		String date = selectedDate.getText().toString();
		try {
			// Pads a single-digit month so the date parameter is the year followed by two digits,
			// for example month "3" becomes "03". Text that is not a number is sent unchanged.
			if (Integer.valueOf(date) < 10) {
				date = "0" + date;
			}
		} catch (Exception e) {
		}
		apiParams.clear();
		apiParams.put("userId", myself.getKeyId());
		apiParams.put("date", year + date);
		apiParams.put("needSum", "true");
		apiParams.put("page", page);
		if (mUrl != null) {
			mRequseter.execute(mUrl, JCoinDetailActivity.this);
		}
	}

	private void initUI() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(TITLE);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.selectdate).setOnClickListener(this);
		selectedYear = (TextView) this.findViewById(R.id.tv_year);
		selectedDate = (TextView) this.findViewById(R.id.tv_date);
		pay = (TextView) this.findViewById(R.id.tv_pay);
		income = (TextView) this.findViewById(R.id.tv_income);

		selectedYear.setText(currenYear);
		selectedDate.setText(currenMonth);

		listLayout = (LinearLayout) this.findViewById(R.id.listviewRl);

		refreshListview = (PullToRefreshListView) findViewById(R.id.listView_detail);
		refreshListview.setPullLoadEnabled(true);
		refreshListview.setScrollLoadEnabled(false);
		refreshListview.setPullRefreshEnabled(true);
		refreshListview.setOnRefreshListener(this);
		setLastUpdateTime();
		detailListview = refreshListview.getRefreshableView();
		detailListview.setSelector(R.color.transparent);

		// The adapter is chosen once here, and updateListview later casts mAdapter to the matching
		// type.
		if (isShowDetailTex) {
			findViewById(R.id.tv_thisMonth).setVisibility(View.VISIBLE);
			mAdapter=new JpointAndJbeanInOutAdapter(this);
		}else{
			mAdapter = new JCoinDetailAdapter(this, mData,
					R.layout.jcoindetail_listview_item);
		}
		detailListview.setAdapter(mAdapter);
	}

	private void setLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		refreshListview.setLastUpdatedLabel(sdf.format(new Date(System
				.currentTimeMillis())));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.selectdate:
			showSelectDateDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog opens with the current selection. Confirm writes the new year and month, resets
	 * to page 1 and reloads; cancel only closes the dialog.
	 */
	private void showSelectDateDialog() {
		final SelectDateDialog ssdDialog = new SelectDateDialog(
				JCoinDetailActivity.this);
		ssdDialog.getyearAndDate(selectedYear.getText().toString(),
				selectedDate.getText().toString());
		ssdDialog
				.setOperationListener(new SelectDateDialog.OnOperationListener() {

					@Override
					public void onConfirmClick(String year, String date) {
						selectedYear.setText(year);
						selectedDate.setText(date);
						ssdDialog.dismiss();
						page = 1;
						setData();
					}

					@Override
					public void onCancelClick() {
						ssdDialog.dismiss();
					}
				});

		ssdDialog.show();
	}

	/**
	 * 格式化数据
	 * 
	 * @param numberstr
	 */
	private String parseNumber(String numberstr) {
		// Drops the sign and shows whole values without decimals, for example "-12.0" gives "12".
		// Other values get up to two decimals, for example "3.456" gives "3.46".
		double number = Double.valueOf(numberstr);
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		number = Math.abs(number);
		int wholeNumber = (int) number;
		return number == wholeNumber ? "" + wholeNumber : decimalFormat
				.format(number);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		refreshListview.onPullUpRefreshComplete();
		refreshListview.onPullDownRefreshComplete();
		// mUrl is set here because setData sends a request only when it is non-null.
		if (mUrl.equals(url) && "200".equals(code)) {
			if (!listLayout.isShown()) {
				listLayout.setVisibility(View.VISIBLE);
			}
			JSONObject json = (JSONObject) JSON.parse((String) data);
			if (null != json) {
				JSONArray jsonArray = json.getJSONArray("dataList");
				updateListview(jsonArray);
				// The income and pay totals are read only on the first page, so loading later
				// pages leaves the displayed sums as they are.
				if (this.page == 1) {
					String incomeNumber = json.getString("income");
					String payNumber = json.getString("pay");
					pay.setText(parseNumber(payNumber));
					income.setText(parseNumber(incomeNumber));
				}

			}
		}
	}

	private List<JbeanDetailBean> parseNewJpoint(JSONArray jsonArray) {
		List<JbeanDetailBean> list = JSONObject.parseObject(
				jsonArray.toJSONString(),
				new TypeReference<ArrayList<JbeanDetailBean>>() {
				});
		// An empty result becomes null so the caller skips the adapter update.
		return list != null && list.size() > 0 ? list : null;
	}

	/**
	 * 显示隐藏listivew布局，判断当前是否是最后一页
	 * 
	 * @param array
	 *            返回的jsonArray对象
	 */
	private boolean dataListIsNull(JSONArray array) {
		// Returns true for a null or empty array. On a later page it shows a last-page toast, and
		// on page 1 it hides the list layout.
		boolean result = false;
		if (array == null || array.size() <= 0) {
			if (page > 1) {
				showToask("当前已经是最后一页");
			} else {
				listLayout.setVisibility(View.GONE);
			}
			result = true;
		} else {
			if (!listLayout.isShown()) {
				listLayout.setVisibility(View.VISIBLE);
			}
		}
		return result;
	}

	private void updateListview(JSONArray array) {

		boolean isNull = dataListIsNull(array);
		if (!isNull) {
			if (!isShowDetailTex) {
				// 第一页的数据替换原有列表
				if (page <= 1) {
					mData.clear();
				}
				// Checked after the first-page clear: a fresh list scrolls to the top, while
				// appended rows move the view one row past the current first visible row.
				boolean empty = mData.isEmpty();
				for (int i = 0; i < array.size(); i++) {
					String str = array.get(i).toString();
					JSONObject jo = JSON.parseObject(str);
					String time = jo.getString("tradeTime");
					// tradeTime is epoch milliseconds. The row shows the day of the month with
					// "日", for example 15 gives "15日", and the time of day separately.
					Date date = new Date(new Long(time));
					SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
					Double howmuch = jo.getDouble("totalFee");
					BillItem item = new BillItem();
					item.date = date.getDate() + "日";
					item.time = format.format(date);
					item.dowhat = jo.getString("remark");
					// Positive amounts fill howmuch with "+", while zero or negative amounts fill
					// howmuchNegative with "-". Each row sets only one of the two fields.
					if (howmuch > 0) {
						item.howmuch = "+"
								+ StringUtils.NumFormat(howmuch + "");
					} else {
						howmuch = Math.abs(howmuch);
						item.howmuchNegative = "-"
								+ StringUtils.NumFormat(howmuch + "");
					}
					String orderType = jo.getString("orderType");
					// Only the order types in hasFromUserIcon carry an avatar; an empty
					// fromUserIcon keeps the type icon.
					if (hasFromUserIcon(orderType)) {
						String fromUserIcon = jo.getString("fromUserIcon");
						// 显示用户头像
						if (StringUtils.isNotEmpty(fromUserIcon)) {
							item.fromUserIcon = fromUserIcon;
						}
					}
					// The type icon is kept even when an avatar is set, because the adapter uses
					// it as the placeholder.
					item.iconResId = AppTools.getDrawableId(orderType);
					mData.add(item);
				}
				mAdapter.notifyDataSetChanged();
				if (empty) {
					detailListview.setSelection(0);
				} else {
					int firstVisiblePosition = detailListview
							.getFirstVisiblePosition();
					detailListview.setSelection(firstVisiblePosition + 1);
				}
			} else {
				List<JbeanDetailBean> njbList = parseNewJpoint(array);
				if (njbList != null) {
					((JpointAndJbeanInOutAdapter) mAdapter).setDataChange(
							njbList, page <= 1);
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		refreshListview.onPullUpRefreshComplete();
		refreshListview.onPullDownRefreshComplete();
		// Any failure steps a later page back, so the next pull-up asks for the same page again.
		if (page > 1) {
			page -= 1;
		}
		showToask("请求失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}

	class JCoinDetailAdapter extends CommonAdapter<BillItem> {

		private static final long serialVersionUID = 8404582859784313927L;

		public JCoinDetailAdapter(Context context, List<BillItem> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, BillItem item) {
			helper.setText(R.id.tv_date, item.date);
			helper.setText(R.id.tv_time, item.time);
			ImageView ivIcon = (ImageView) helper.getView(R.id.iv_photo);
			int defaultIcon = item.iconResId;
			// The avatar path is appended to the file store's address. The type icon is shown while loading,
			// on failure and for an empty uri, and corners are rounded with a 56dp radius.
			if (StringUtils.isNotEmpty(item.fromUserIcon)) {
				// 显示用户头像
				int dp2px = PixelUtil.dp2px(JCoinDetailActivity.this, 56);
				options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(defaultIcon)
						.showImageOnLoading(defaultIcon)
						.showImageOnFail(defaultIcon).cacheInMemory(true)
						.cacheOnDisc(true)
						.displayer(new RoundedBitmapDisplayer(dp2px)).build();
				ImageLoader
						.getInstance()
						.displayImage(
								Constant.BuildIconUrl.getIconUrl(item.fromUserIcon), ivIcon, options);
			} else {
				ivIcon.setImageResource(defaultIcon);
			}
			helper.setText(R.id.tv_howmuch_negative, item.howmuchNegative);
			helper.setText(R.id.tv_howmuch, item.howmuch);
			helper.setText(R.id.tv_dowhat, item.dowhat);
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The rows are cleared before the request is sent, so the list is empty until the response
		// arrives.
		mData.clear();
		mAdapter.notifyDataSetChanged();
		page = 1;
		setData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request, and onFailed steps it back.
		page += 1;
		setData();
	}

	/**
	 * 配置用户头像的返回数据
	 * 
	 * @param typeOrder
	 */
	private boolean hasFromUserIcon(String typeOrder) {
		// Returns true only for the five listed order codes; null or empty input gives false.
		boolean b = false;
		if (StringUtils.isEmpty(typeOrder))
			return b;
		String[] specTypeOrder = { "1303", "8108", "6102", "8001", "6001" };
		for (int i = 0; i < specTypeOrder.length; i++) {
			if (specTypeOrder[i].equals(typeOrder)) {
				return true;
			}
		}
		return b;
	}
}
