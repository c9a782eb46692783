/*
 * Shows one list of gold withdrawal applications and lets the user filter it by payment status.
 * newInstance packs the list into the arguments, onCreate unpacks it into data and builds the row
 * adapter, and initView binds that adapter once the activity exists. showPay and showUnpay
 * snapshot the full list into allData on first use and refill data from it, while showAll copies
 * the snapshot back. Each ends in notifyDataSetChanged, which also switches between the list and
 * the empty view.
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
import com.galdeza.ichat.bean.GoldWithdrawApplication;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.util.AppTools;

import java.util.ArrayList;
import java.util.List;

public class RecordGBWithdrawFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private CommonAdapter adapter;
	private List<GoldWithdrawApplication> data;
	private List<GoldWithdrawApplication> allData;
	private ListView listView;

	private String[] applicationStatus;
	private String[] applicationPayStatus;

	private Intent intent;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static RecordGBWithdrawFragment newInstance(
			List<GoldWithdrawApplication> list) {
		RecordGBWithdrawFragment fragment = new RecordGBWithdrawFragment();
		Bundle args = new Bundle();
		// the list is wrapped as the single element of the parcelable list
		ArrayList applications = new ArrayList();
		applications.add(list);
		args.putParcelableArrayList("list", applications);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Reverses the packing in newInstance: element 0 of the parcelable list is the whole
			// application list, cast back through Object.
			data = (List<GoldWithdrawApplication>) (Object) getArguments()
					.getParcelableArrayList("list").get(0);
		} else {
			data = new ArrayList<>();
		}

		applicationStatus = getResources().getStringArray(
				R.array.applicationStatus);
		applicationPayStatus = getResources().getStringArray(
				R.array.applicationPayStatus);

		adapter = new CommonAdapter<GoldWithdrawApplication>(getActivity(),
				data, R.layout.item_wealth_door_exchange_record_gb) {

			@Override
			public void convert(CommonViewHolder helper,
					GoldWithdrawApplication item) {
				// The application time is a string of epoch milliseconds, and Long.parseLong
				// throws on a non-numeric value.
				helper.setText(R.id.tv_record_time, AppTools
						.getDateTimeString(Long.parseLong(item
								.getApplicationTime())));
				// Both status codes index the string arrays loaded above directly, so each must
				// lie within its array's bounds.
				helper.setText(R.id.tv_record_status,
						applicationStatus[item.getApplicationStatus()]);
				helper.setText(R.id.tv_record_pay_status,
						applicationPayStatus[item.getPaymentStatus()]);
				helper.setText(R.id.tv_record_remarks, item.getRemark());
			}
		};

		// One intent serves every click; onItemClick overwrites its applicationNo extra before
		// each start.
		intent = new Intent(getActivity(), RecordGBDetailActivity.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.item_listview, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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

	public void notifyDataSetChanged() {
		checkIsNoData();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void checkIsNoData() {
		// Does nothing until the fragment has a view; initView runs this check again once the view
		// exists.
		if (data != null && getView() != null) {
			findViewById(R.id.listView).setVisibility(
					data.isEmpty() ? View.GONE : View.VISIBLE);
			findViewById(R.id.nodata).setVisibility(
					data.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent.putExtra("applicationNo", data.get(position).getApplicationNo());
		startActivity(intent);
	}

	public void showAll() {
		// Restores only after a filter has taken a snapshot; before that, data already holds every
		// item.
		if (allData != null && !allData.isEmpty()) {
			data.clear();
			data.addAll(allData);
			notifyDataSetChanged();
		}
	}

	public void showPay() {
		if (allData == null) {
			allData = new ArrayList<>();
		}
		// The snapshot is taken only on the first filter call, and later calls filter from it, so
		// switching straight between filters still sees every item. With statuses 1, 0, 1, showPay
		// leaves two rows and a following showUnpay leaves one.
		if (allData.isEmpty()) {
			allData.addAll(data);
		}

		data.clear();
		for (GoldWithdrawApplication item : allData) {
			// Status 1 selects rows here and showUnpay selects 0, so items with any other status
			// appear only after showAll.
			if (item.getPaymentStatus().equals(1)) {
				data.add(item);
			}
		}
		notifyDataSetChanged();
	}

	public void showUnpay() {
		if (allData == null) {
			allData = new ArrayList<>();
		}
		if (allData.isEmpty()) {
			allData.addAll(data);
		}

		data.clear();
		for (GoldWithdrawApplication item : allData) {
			if (item.getPaymentStatus().equals(0)) {
				data.add(item);
			}
		}
		notifyDataSetChanged();
	}
}
