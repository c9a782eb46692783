/*
 * Shows a list of gift sale applications, one row each with time, status and a summary whose
 * wording depends on the type string given at creation. newInstance puts the list and the type
 * into the arguments. onCreate reads them back and builds the row adapter and a detail intent
 * carrying the type. Once the activity exists, initView attaches the adapter and switches between
 * the list and a no-data view; the owner calls notifyDataSetChanged after changing the list.
 * Tapping a row opens RecordGiftDetailActivity for that application number.
 */
package com.galdeza.ichat.ui.wealth.wealthdoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.bean.GiftSellApplicationItem;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.util.AppTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑现记录
 * 
 */
public class RecordGBGiftFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private CommonAdapter adapter;
	private ListView listView;
	private List<GiftSellApplicationItem> data;
	private String applicationStatus[];
	/**
	 * Empty unless set through newInstance; an empty or unknown type leaves each row's summary
	 * blank.
	 */
	private String type = "";
	private Intent intent;

	public static RecordGBGiftFragment newInstance(String type, List<GiftSellApplicationItem> data) {

		RecordGBGiftFragment fragment = new RecordGBGiftFragment();
		Bundle args = new Bundle();
		// 列表本身不是 Parcelable，借原始类型放入参数中传递
		ArrayList list = new ArrayList();
		// The list is the only element of the wrapper, and onCreate reads it back with get(0).
		list.add(data);
		args.putParcelableArrayList("list", list);
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No parent is passed, so the inflated root gets no layout params from the container.
		return inflater.inflate(R.layout.item_listview, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			ArrayList list = arguments.getParcelableArrayList("list");
			data = (List<GiftSellApplicationItem>) list.get(0);
			type = arguments.getString("type");
		} else {
			// Without arguments, the fragment shows an empty list and keeps its type as the empty
			// string.
			data = new ArrayList<GiftSellApplicationItem>();
		}
		applicationStatus = getResources().getStringArray(R.array.applicationStatus);

		adapter = new CommonAdapter<GiftSellApplicationItem>(getActivity(), data, R.layout.item_wealth_door_exchange_record_gift) {

			@Override
			public void convert(CommonViewHolder helper, GiftSellApplicationItem item) {
				helper.setText(R.id.tv_record_time, AppTools.getDateTimeString(Long.parseLong(item.getApplicationTime())));
				String remarks = "";
				// The gold and silver summaries get the total count, the coin fee and the charisma
				// fee; the charisma summary gets only the count and the charisma fee.
				if ("GoldGiftSellApplication".equals(type)) {// 金币
					remarks = String.format(mContext.getString(R.string.wealth_door_record_gift_gb), item.getTotalNum(), item.getGoldFee(), item.getCharismataFee());
				} else if ("SilverGiftSellApplication".equals(type)) {// 银币
					remarks = String.format(mContext.getString(R.string.wealth_door_record_gift_silver), item.getTotalNum(), item.getSilverFee(), item.getCharismataFee());
				} else if ("CharismataGiftSellApplication".equals(type)) {// 魅力
					remarks = String.format(mContext.getString(R.string.wealth_door_record_gift_charm), item.getTotalNum(), item.getCharismataFee());
				}
				// The status is an index into the applicationStatus array: status 0 shows its
				// first entry.
				helper.setText(R.id.tv_record_status, applicationStatus[item.getApplicationStatus()]);
				helper.setText(R.id.tv_record_remarks, remarks);
			}
		};
		// Built once here; each click only overwrites the applicationNo extra before starting it.
		intent = new Intent(getActivity(), RecordGiftDetailActivity.class);
		intent.putExtra("type", type);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreate because the list view exists only after onCreateView.
		initView();
	}

	public void initView() {
		if (adapter != null) {
			listView = (ListView) findViewById(R.id.listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		checkIsNoData();
	}

	/**
	 * 更新数据
	 */
	public void notifyDataSetChanged() {
		// The no-data switch is updated before the adapter redraws, so an emptied list changes
		// over to the nodata view.
		checkIsNoData();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 判断是否为没数据
	 */
	private void checkIsNoData() {
		if (data != null) {
			findViewById(R.id.listView).setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
			findViewById(R.id.nodata).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent.putExtra("applicationNo", data.get(position).getApplicationNo());
		getActivity().startActivity(intent);
	}
}
