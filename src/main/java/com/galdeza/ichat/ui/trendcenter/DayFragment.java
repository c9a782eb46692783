/*
 * Shows a daily ranking of MostAttractiveBean entries through two grids and a list adapter, all of
 * which read the one shared mMostAttractives list. The first grid always shows entry 0, and the
 * second grid shows entries 1 and 2. initData first tries the cached ranking: if the stored
 * timestamp is from today and the JSON saved in SysConfigDBManager parses to a non-empty list,
 * that list is displayed and no request is sent. Otherwise MOST_DAY_REQUEST is fetched, and
 * onSuccess saves the timestamp and the JSON before displaying the list. Tapping an avatar opens
 * the user's detail screen, or the own-profile screen when it is the current user.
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

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.RichListAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.MostAttractiveBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.db.SysConfigDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.wiget.AListView;
import com.galdeza.ichat.wiget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayFragment extends BaseFragment implements HttpAPIResponser {
	private MyGridView mGrid1, mGrid2;
	private AListView mAListView;
	private MostGridAdapter mAdp1, mAdp2;
	private RichListAdapter mAdp3;
	private HttpAPIRequester requester;
	/**
	 * Never filled, so the ranking request carries no parameters.
	 */
	private Map<String, Object> mParams = new HashMap<String, Object>();
	ArrayList<MostAttractiveBean> mMostAttractives = new ArrayList<MostAttractiveBean>();
	CustomProgressDialog mDialog;
	/**
	 * Set after a successful fetch so later initData calls on this instance send no further
	 * request.
	 */
	private boolean update=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.month_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The requester must exist before initData, which may execute it.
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
		mAListView = (AListView) v.findViewById(R.id.charm_list_fragment);
	
		// Both grids share the list; the type argument picks which slice each one shows.
		mAdp1 = new MostGridAdapter(getActivity(), 1, mMostAttractives);
		mAdp2 = new MostGridAdapter(getActivity(), 2, mMostAttractives);
		mAdp3 = new RichListAdapter(mMostAttractives, getActivity(), 0);

		mGrid1.setAdapter(mAdp1);
		mGrid2.setAdapter(mAdp2);
		mAListView.setAdapter(mAdp3);
	}

	@Override
	public void initData() {
		// isNeedUpdate runs first and, when today's cache is valid, already fills the adapters as
		// a side effect.
		if (isNeedUpdate()&&!update) {
			showProgressDialog("加载中...", true);
			mParams.clear();
			requester.execute(null,
					new TypeReference<ArrayList<MostAttractiveBean>>() {
					}.getType(), URLConstant.MOST_DAY_REQUEST);
		}
	}

	/**
	 * The shared list is refilled in place rather than replaced, because all three adapters hold
	 * this same reference.
	 */
	private void notifyDataChange(ArrayList list) {
		mMostAttractives.clear();
		mMostAttractives.addAll(list);
		mAdp1.notifyDataSetChanged();
		mAdp2.notifyDataSetChanged();
		mAdp3.notifyDataSetChanged();
	}

	/**
	 * Uses today's cached ranking if present; returns whether a fresh request is needed.
	 */
	private boolean isNeedUpdate() {
		boolean needUpdate = true;
		// A value never saved reads as 0.
		long lastUpdateTimeMillis = PreferenceUtils.getPrefLong(getActivity(),
				"MostAttractive_day", 0);
		boolean today = DateUtil.isToday(lastUpdateTimeMillis);
		// A missing cache value or a parse error lands in the empty catch, leaving needUpdate true
		// so a fetch follows.
		try {
			if (today) {
				String json = SysConfigDBManager.getManager().queryValue(
						"MostAttractive_day");
				ArrayList<MostAttractiveBean> list = JSONObject
						.parseObject(
								json,
								new TypeReference<ArrayList<MostAttractiveBean>>() {
								}.getType());
				if (!list.isEmpty()) {
					notifyDataChange(list);
					needUpdate = false;
				}
			}
		} catch (Exception e) {
		}

		return needUpdate;
	}

	/**
	 * Type 1 always shows entry 0 with the no1 badge; type 2 maps grid position p to entry p + 1,
	 * so positions 0 and 1 show entries 1 and 2 with the no2 and no3 badges.
	 */
	private void setdata(int type, ViewHolder holder, int position,
			ArrayList<MostAttractiveBean> mMostAttractives) {
		MostAttractiveBean bean = null;
		if (type == 1) {
			bean = mMostAttractives.get(0);
			holder.img_no.setVisibility(View.VISIBLE);
			holder.img_no.setImageResource(R.drawable.no1);
		} else if (type == 2) {
			bean = mMostAttractives.get(position + 1);
			holder.img_no.setVisibility(View.VISIBLE);
			if (position == 0) {
				holder.img_no.setImageResource(R.drawable.no2);
			} else if (position == 1) {
				holder.img_no.setImageResource(R.drawable.no3);
			}
		}
		holder.tv_name.setText(bean.getName());
		holder.tv_gold.setText(bean.getTotalIn());
		holder.img_bg.load(Constant.BuildIconUrl.getIconUrl(bean.getIcon()),
				R.drawable.default_avatar);
		holder.img_bg.setOnClickListener(new ItemClick(bean.getUserId()));
		// Sex "0" selects the wm icon; any other value selects the men icon.
		if (bean.getSex().equals("0")) {
			holder.img_sex.setImageResource(R.drawable.wm_icon);
		} else {
			holder.img_sex.setImageResource(R.drawable.men_icon);
		}
	}

	class MostGridAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		Activity mContext;
		ArrayList<MostAttractiveBean> mMostAttractives;
		int type = 0;

		public MostGridAdapter(Activity mContext, int type,
				ArrayList<MostAttractiveBean> mMostAttractives) {
			mInflater = LayoutInflater.from(mContext);
			this.mContext = mContext;
			this.type = type;
			this.mMostAttractives = mMostAttractives;
		}

		@Override
		public int getCount() {
			// Worked counts: with 1 entry the grids get 1 and 0 cells, with 3 entries 1 and 2, and
			// with 5 entries 1 and 2; any other type would get size - 3.
			int count = 0;
			if (mMostAttractives.size() > 0) {
				if (mMostAttractives.size() <= 1) {
					if (type == 1) {
						count = 1;
					}
				} else if (mMostAttractives.size() <= 3) {
					if (type == 1) {
						count = 1;
					} else if (type == 2) {
						count = mMostAttractives.size() - 1;
					}
				} else {
					count = type == 1 ? 1 : type == 2 ? 2 : mMostAttractives
							.size() - 3;
				}
			}

			return count;
		}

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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.most_item, null);
				// A type 1 cell is full screen width and two fifths of the screen height; a type 2
				// cell is half the width minus one pixel and a quarter of the height.
				ScreenInfo screenInfo = new ScreenInfo(mContext);
				if (type == 1) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(screenInfo
							.getWidth(), screenInfo.getHeight() * 2 / 5));
				} else if (type == 2) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							screenInfo.getWidth() / 2 - 1,
							screenInfo.getHeight() / 4));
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
		ImageView img_sex, img_no;
		TextView tv_name, tv_gold;

	}

	class ItemClick implements View.OnClickListener {

		String userId;

		public ItemClick(String userid) {
			userId = userid;
		}

		@Override
		public void onClick(View v) {
			// Either screen receives the same "friendId" extra; only the target differs, based on
			// whether the id is the current user's.
			Intent intent;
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

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		if (url.equals(URLConstant.MOST_DAY_REQUEST)) {
			if ("200".equals(code)) {
				// The timestamp and JSON are saved first, so isNeedUpdate serves this list from
				// the cache for the rest of the day.
				PreferenceUtils.setSettingLong(getActivity(),
						"MostAttractive_day", System.currentTimeMillis());
				SysConfigDBManager.getManager().saveConfig(
						"MostAttractive_day", JSONObject.toJSONString(list));
				update=true;
				// The dialog is hidden here only when nothing was displayed yet; in both branches
				// the list is replaced with the new data.
				if (mMostAttractives.isEmpty()) {
					hideProgressDialog();
					notifyDataChange((ArrayList) list);
				} else {
					notifyDataChange((ArrayList) list);
				}
			} else {
				hideProgressDialog();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		if (url.equals(URLConstant.MOST_DAY_REQUEST)) {
			hideProgressDialog();
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return mParams;
	}

	@Override
	public void onRequest(String url) {
	}
}
