/*
 * Fragment showing a ranking in the same three-part layout as the rich list: a grid with the first
 * entry, a grid with the next two, and a CharmListAdapter list, where the grid cells show
 * getCharismata. Once the activity exists it binds the views and requests MOST_TOTLE_REQUEST
 * behind a progress dialog; nothing is cached locally. The update flag records a successful load,
 * so initData on the same fragment instance does not request again. The first response replaces
 * the list field and rebuilds all three adapters around it, and tapping an avatar opens either the
 * user's own profile or another user's details.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CharmListAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.MostTotleAttractiveBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.wiget.AListView;
import com.galdeza.ichat.wiget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotleFragment extends BaseFragment implements HttpAPIResponser {
	private HttpAPIRequester requester;
    /**
     * Map handed out by getRequestParams; initData clears it before each request.
     */
    private Map<String, Object> mParams = new HashMap<String, Object>();
	private AListView mAListView;
	private MyGridView mGrid1;
	private MyGridView mGrid2;
	private MostGridAdapter mAdp1;
	private MostGridAdapter mAdp2;
	private CharmListAdapter mAdp3;
	CustomProgressDialog mDialog;

	ArrayList<MostTotleAttractiveBean> mMostAttractives = new ArrayList<MostTotleAttractiveBean>();
	/**
	 * Set true after the first successful load; initData checks it to skip the request.
	 */
	private boolean update = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.month_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because initView reads them through
		// getView(), which holds the inflated layout only after onCreateView has returned.
		requester = new HttpAPIRequester(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		View v = getView();
		mGrid1 = (MyGridView) v.findViewById(R.id.grid1_month_fragment);
		mGrid2 = (MyGridView) v.findViewById(R.id.grid2_month_fragment);
		// The list id differs from the one used in RichListActivity, while the two grid ids are
		// the same.
		mAListView = (AListView) v.findViewById(R.id.charm_list_fragment);
		mAdp1 = new MostGridAdapter(getActivity(), 1, mMostAttractives);
		mAdp2 = new MostGridAdapter(getActivity(), 2, mMostAttractives);
		mAdp3 = new CharmListAdapter(mMostAttractives, getActivity());
		mGrid1.setAdapter(mAdp1);
		mGrid2.setAdapter(mAdp2);
		mAListView.setAdapter(mAdp3);
	}

	@Override
	public void initData() {
		// With update still false the dialog opens and the request goes out; its result arrives in
		// onSuccess or onFailed.
		if (!update) {
			showProgressDialog("加载中...", true);
			mParams.clear();
			requester.execute(null, new TypeReference<ArrayList<MostTotleAttractiveBean>>() {}.getType(), URLConstant.MOST_TOTLE_REQUEST);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class MostGridAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		int type = 0;
		ArrayList<MostTotleAttractiveBean> mMostAttractives;
		Activity mContext;

		public MostGridAdapter(Activity context, int type,
				ArrayList<MostTotleAttractiveBean> mMostAttractives) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.type = type;
			this.mMostAttractives = mMostAttractives;
		}

		// Type 1 shows the first entry, type 2 the next two
		public int getCount() {
			// For type 1 and type 2: 1 entry gives 1 and 0; 3 entries give 1 and 2; 7 entries give
			// 1 and 2; an empty list gives 0 for both, so setdata is never asked for index 0.
			int size = 0;
			if (mMostAttractives.size() > 0) {
				if (mMostAttractives.size() <= 1) {
					if (type == 1)
						size = 1;
				} else if (mMostAttractives.size() <= 3) {
					if (type == 1) {
						size = 1;
					} else if (type == 2)
						size = mMostAttractives.size() - 1;
				} else {
					if (type == 1) {
						size = 1;
					} else if (type == 2) {
						size = 2;
					} else {
						size = mMostAttractives.size() - 3;
					}
				}
			}
			return size;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.most_item, null);
				ScreenInfo screenInfo = new ScreenInfo(mContext);
				// Type 1 fills the screen width and 2/5 of the height; type 2 takes half the width
				// less one pixel and a quarter of the height, e.g. 539 by 480 on a 1080x1920
				// screen.
				if (type == 1) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							screenInfo.getWidth(), screenInfo.getHeight() * 2
									/ 5));
				} else if (type == 2) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							screenInfo.getWidth() / 2 - 1, screenInfo
									.getHeight() / 4));
				}
				holder.img_bg = (HeadPictureView) convertView
						.findViewById(R.id.img_bg);
				holder.img_no = (ImageView) convertView
						.findViewById(R.id.img_no);
				holder.img_sex = (ImageView) convertView
						.findViewById(R.id.img_sex);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_gold = (TextView) convertView
						.findViewById(R.id.tv_gold);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setdata(type, holder, position, mMostAttractives);

			return convertView;
		}

	}

	class ViewHolder {
		HeadPictureView img_bg;
		ImageView img_no;
		ImageView img_sex;
		TextView tv_name;
		TextView tv_gold;
	}

	private void setdata(int type, ViewHolder holder, int position,
			ArrayList<MostTotleAttractiveBean> mMostAttractives) {
		// Type 1 reads index 0 with the no1 badge; type 2 reads position + 1, giving index 1 with
		// no2 and index 2 with no3.
		MostTotleAttractiveBean acbean = null;
		if (type == 1) {
			acbean = mMostAttractives.get(0);
			holder.img_no.setVisibility(View.VISIBLE);
			holder.img_no.setImageResource(R.drawable.no1);
		} else if (type == 2) {
			acbean = mMostAttractives.get(position + 1);
			holder.img_no.setVisibility(View.VISIBLE);
			if (position == 0) {
				holder.img_no.setImageResource(R.drawable.no2);
			} else if (position == 1) {
				holder.img_no.setImageResource(R.drawable.no3);
			}
		}
		holder.tv_name.setText(acbean.getName());
		// getCharismata is shown as returned, with no parsing or formatting.
		holder.tv_gold.setText(acbean.getCharismata());
		holder.img_bg.load(Constant.BuildIconUrl.getIconUrl(acbean.getIcon()),
				R.drawable.default_avatar);
		// Set on every bind so that a recycled cell opens the user currently shown.
		holder.img_bg.setOnClickListener(new ItemClick(acbean.getUserId()));
		if (acbean.getSex().equals("0")) {
			holder.img_sex.setImageResource(R.drawable.wm_icon);
		} else {
			holder.img_sex.setImageResource(R.drawable.men_icon);
		}
	}

	class ItemClick implements View.OnClickListener {
		String userId;

		public ItemClick(String userid) {
			userId = userid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// The logged-in user's own entry opens MyProfileActivity, and any other opens
			// UserDetailActivity; both receive the id as "friendId".
			if (!GaldezaApplication.getInstance().getCurrentUser().getId()
					.equals(userId)) {
				intent = new Intent(getActivity(), UserDetailActivity.class);
			} else {
				intent = new Intent(getActivity(), MyProfileActivity.class);
			}
			intent.putExtra("friendId", userId);
			getActivity().startActivity(intent);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object object, List<?> items, Page page, String code,
			String url) {
		if (url.equals(URLConstant.MOST_TOTLE_REQUEST)) {
			// Blocks any later initData request from this instance.
			update = true;
			// On the first result the adapters are rebuilt because each one keeps the list it was
			// built with, and the field now points to the response list.
			if (mMostAttractives.isEmpty()) {
				hideProgressDialog();
				mMostAttractives = (ArrayList<MostTotleAttractiveBean>) items;
				mAdp1 = new MostGridAdapter(getActivity(), 1, mMostAttractives);
				mAdp2 = new MostGridAdapter(getActivity(), 2, mMostAttractives);
				mAdp3 = new CharmListAdapter(mMostAttractives, getActivity());
				mGrid1.setAdapter(mAdp1);
				mGrid2.setAdapter(mAdp2);
				mAListView.setAdapter(mAdp3);
			} else {
				mMostAttractives = (ArrayList<MostTotleAttractiveBean>) items;
				mAdp1.notifyDataSetChanged();
				mAdp2.notifyDataSetChanged();
				mAdp3.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Hides the dialog for a failure on any URL, with no message shown.
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the map that initData clears before executing.
		return mParams;
	}

	@Override
	public void onRequest(String url) {
		
	}
}
