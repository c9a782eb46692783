/*
 * Shows one tab's list, or a no-data view in its place, switched by a flag the activity sets after
 * loading.
 */
package com.galdeza.ichat.ui.wealth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.ui.base.BaseFragment;

public class WealthContactDetailFragment extends BaseFragment {
	private CommonAdapter adapter;
	private ListView listView;
	private boolean isNoData = false;

	/**
	 * The activity keeps the returned instance and calls setNoData on it later.
	 */
	public static WealthContactDetailFragment newInstance(CommonAdapter adapter) {
		WealthContactDetailFragment f = new WealthContactDetailFragment();

		// Supply the adapter directly to the fragment.
		Bundle args = new Bundle();
		// The adapter is kept in a field rather than the arguments Bundle, since it holds a
		// context that cannot be saved with the fragment state.
		f.adapter = adapter;
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the adapter from newInstance; otherwise reads an "adapter" entry from the
		// arguments, which newInstance does not put there.
		adapter = adapter != null ? adapter : (CommonAdapter) (getArguments() != null ? getArguments()
				.getSerializable("adapter") : null);
	}

	/**
	 * The flag is stored even before the view exists, and initView applies it once the view is
	 * ready, so a response arriving early is not lost.
	 */
	public void setNoData(boolean isNoData) {
		this.isNoData = isNoData;
		if (getView() != null) {
			showNoDataTips();
		}
	}

	/**
	 * Exactly one of the list and the nodata view is visible at a time.
	 */
	private void showNoDataTips() {
		findViewById(R.id.listView).setVisibility(
				isNoData ? View.GONE : View.VISIBLE);
		findViewById(R.id.nodata).setVisibility(
				isNoData ? View.VISIBLE : View.GONE);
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
		// Without an adapter the list stays unbound, but the empty-state toggle still runs.
		if (adapter != null) {
			listView = (ListView) findViewById(R.id.listView);
			listView.setAdapter(adapter);
		}

		showNoDataTips();
	}
}
