/*
 * Popup list that shows the display labels of the installed apps passed in through
 * setInstallAppList. The constructor builds the list and its adapter. A tap dismisses the popup
 * and hands only the row position to the registered ItemClickListen, so the caller maps that
 * position back onto the same list it supplied.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeza.ichat.R;

import java.util.ArrayList;
import java.util.List;

public class NavigateMapPopupWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {

	private Context context;

	private ItemClickListen listen;

	/**
	 * A private copy of the caller's list; the adapter reads from it by position.
	 */
	private List<PackageInfo> mapList = new ArrayList<PackageInfo>();
	private MyMapListAdapter mAdapter;

	public NavigateMapPopupWindow(Context context, View view) {
		super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context = context;
		// Runs after super so the popup's content view exists for findViewById.
		initUI();
	}

	@Override
	public void initViews() {

	}

	@Override
	public void init() {

	}

	@Override
	public void initEvents() {

	}

	private void initUI() {
		ListView mListview = (ListView) findViewById(R.id.listView1);
		mAdapter = new MyMapListAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
	}

	public void setInstallAppList(List<PackageInfo> mapList) {
		this.mapList.clear();
		// Copies the entries so later changes to the caller's list do not affect the adapter until
		// this method is called again.
		this.mapList.addAll(mapList);
		mAdapter.notifyDataSetChanged();
	}

	class MyMapHolder {
		TextView name;
	}

	class MyMapListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mapList.size();
		}

		/**
		 * Returns null for every row, so callers must index their own list by the position passed
		 * to clickedItem.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			MyMapHolder holder = null;
			// Inflates a row and its holder only when no recycled view is given; a recycled view
			// reuses the TextView saved in its tag.
			if (convertView == null) {
				v = LayoutInflater.from(context).inflate(R.layout.locationmapactivity_maplist_item, null);
				holder = new MyMapHolder();
				holder.name = (TextView) v.findViewById(R.id.tv_packagename);

				v.setTag(holder);
			} else {
				holder = (MyMapHolder) v.getTag();
			}
			// Resolves the app's label through the PackageManager on every bind.
			holder.name.setText(mapList.get(position).applicationInfo.loadLabel(context.getPackageManager()).toString());
			return v;
		}
	}

	public void setOnClickItem(ItemClickListen listen) {
		this.listen = listen;
	}

	public interface ItemClickListen {
		public void clickedItem(int position);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismisses before notifying, so the listener runs after the popup has closed.
		dismiss();
		listen.clickedItem(position);
	}
}
