/*
 * Shows a ranking of users in three views that share one list: a grid with the first entry, a grid
 * with the next two, and a list driven by RichListAdapter. On creation the views are wired first,
 * then the list is filled either from a copy saved in the database earlier the same day or by
 * requesting MOST_RICH_LIST from the server. A successful response saves a timestamp preference
 * and the JSON text, both under "rich_list", and then refills the shared list. Because of that, a
 * second opening on the same day skips the network. Tapping an avatar opens either the user's own
 * profile or the other user's detail page.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.db.SysConfigDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.wiget.AListView;
import com.galdeza.ichat.wiget.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichListActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {
	private HttpAPIRequester requester;
    private TextView mTitle;
	private AListView mAListView;
	private MyGridView mGrid1;
	private MyGridView mGrid2;
	private MostGridAdapter mAdp1;
	private MostGridAdapter mAdp2;
	private RichListAdapter mAdp3;

	/**
	 * Backing list shared by all three adapters; notifyDataChange refills it in place rather than
	 * replacing it, so every adapter keeps reading current data.
	 */
	ArrayList<MostAttractiveBean> mMostAttractives = new ArrayList<MostAttractiveBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_list);
        // The requester gets this activity as responder, so results come back through onSuccess
        // and onFailed; it must exist before initData, which may execute it.
        requester = new HttpAPIRequester(this);
        initViews();
        // initViews has to run first: the cache path in initData calls notifyDataChange, which
        // notifies mAdp1 to mAdp3.
        initData();
    }

    private void initViews() {
        mAdp1 = new MostGridAdapter(this, 1, mMostAttractives);
        mAdp2 = new MostGridAdapter(this, 2, mMostAttractives);
        mAdp3 = new RichListAdapter(mMostAttractives, this, 1);

        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.TITLE_TEXT);
        mTitle.setText("富豪榜");

        mGrid1 = (MyGridView) findViewById(R.id.grid1_month_fragment);
        mGrid2 = (MyGridView) findViewById(R.id.grid2_month_fragment);
        mAListView = (AListView) findViewById(R.id.list_month_fragment);
        mAdp1 = new MostGridAdapter(this, 1, mMostAttractives);
        mAdp2 = new MostGridAdapter(this, 2, mMostAttractives);
        mAdp3 = new RichListAdapter(mMostAttractives, this, 1);
        mGrid1.setAdapter(mAdp1);
        mGrid2.setAdapter(mAdp2);
        mAListView.setAdapter(mAdp3);
    }
    
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Adapter for the two top grids; getItem is not used, and getView passes position and type
     * straight to the outer setdata, which turns them into list indexes.
     */
    class MostGridAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		int type = 0;
		ArrayList<MostAttractiveBean> mMostAttractives;
		Activity mContext;

		public MostGridAdapter(Activity context, int type,
				ArrayList<MostAttractiveBean> mMostAttractives) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.type = type;
			this.mMostAttractives = mMostAttractives;
		}

		// Type 1 shows the first entry, type 2 the next two
		public int getCount() {
			// Worked counts for type 1 and type 2: 0 entries gives 0 and 0; 1 entry gives 1 and 0;
			// 3 entries gives 1 and 2; 10 entries gives 1 and 2, the rest being left to the list
			// below.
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
			// A new view is inflated, sized and tagged with its holder only when nothing is
			// recycled; a recycled view already carries both.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (RelativeLayout) mInflater.inflate(
						R.layout.most_item, null);
				ScreenInfo screenInfo = new ScreenInfo(mContext);
				// The cell size comes from the screen: on a 1080x1920 screen, type 1 is 1080 wide
				// and 768 high (2/5 of the height), and type 2 is 539 by 480, so two cells fit
				// side by side.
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
				holder.img_gold = (ImageView) convertView
						.findViewById(R.id.img_gold);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding runs for new and recycled views alike, so a reused cell always shows the
			// entry for its current position.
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
		ImageView img_gold;
	}

	private void setdata(int type, ViewHolder holder, int position,
			ArrayList<MostAttractiveBean> mMostAttractives) {
		// Position maps to a list index by type: type 1 always reads index 0 with the no1 badge;
		// type 2 reads position + 1, so position 0 is index 1 with no2 and position 1 is index 2
		// with no3.
		MostAttractiveBean acbean = null;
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
		// The amount is the absolute value of getTotalOut parsed as a float, so "-250" shows as
		// "250.0"; text that is not a number throws NumberFormatException.
		float totalOut = Math.abs(Float.parseFloat(acbean.getTotalOut()));
		holder.tv_gold.setText(totalOut + "");
		holder.img_bg.load(Constant.BuildIconUrl.getIconUrl(acbean.getIcon()),
				R.drawable.default_avatar);
		// A fresh listener is set on every bind so that a recycled cell opens the user it now
		// shows.
		holder.img_bg.setOnClickListener(new ItemClick(acbean.getUserId()));
		// Only "0" selects wm_icon; every other value selects men_icon.
		if (acbean.getSex().equals("0")) {
			holder.img_sex.setImageResource(R.drawable.wm_icon);
		} else {
			holder.img_sex.setImageResource(R.drawable.men_icon);
		}
		holder.img_gold.setImageResource(R.drawable.gold_icon);
	}

	class ItemClick implements View.OnClickListener {
		String userId;

		public ItemClick(String userid) {
			userId = userid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// Compares the logged-in user's id with the tapped entry's id to choose between own
			// profile and another user's details.
			if (!GaldezaApplication.getInstance().getCurrentUser().getId()
					.equals(userId)) {
				intent = new Intent(RichListActivity.this,
						UserDetailActivity.class);
			} else {
				intent = new Intent(RichListActivity.this,
						MyProfileActivity.class);
			}
			// Both targets receive the id under the "friendId" extra.
			intent.putExtra("friendId", userId);
			startActivity(intent);
		}
	}

	private void initData() {
		// The progress dialog and request happen only when the cache could not be used; the cached
		// path fills the views without any dialog.
		if (isNeedUpdate()) {
			showProgressDialog("加载中...", true);
			// apiParams is the map getRequestParams hands out, cleared so this request carries no
			// parameters left from earlier.
			apiParams.clear();
			// The TypeReference supplies the generic list type for parsing, and the parsed list
			// arrives as items in onSuccess.
			requester.execute(null, new TypeReference<ArrayList<MostAttractiveBean>>() {}.getType(), URLConstant.MOST_RICH_LIST);
		}
	}

	// Uses the list cached today if it can be read, otherwise asks for a reload
	private boolean isNeedUpdate() {
		boolean isNeedUpdate = false;
		// A default of 0 stands for "never loaded" and is not today, so a first run always asks
		// the server.
		long time = PreferenceUtils.getPrefLong(this, "rich_list", 0);
		boolean isToday = DateUtil.isToday(time);
		if (isToday) {
		    // notifyDataChange sits inside the try, so any failure in reading, parsing or applying
		    // the cached text falls back to a network load.
		    try {
		        @SuppressWarnings({ "rawtypes", "unchecked" })
                ArrayList<MostAttractiveBean> list = (ArrayList) JSONObject.parseObject(SysConfigDBManager.getManager().queryValue("rich_list"), new com.alibaba.fastjson.TypeReference<ArrayList<MostAttractiveBean>>(){}.getType());
                notifyDataChange(list);
		    } catch (Exception e) {
		        isNeedUpdate = true;
		    }
		}  else {
		    isNeedUpdate = true;
		}
		return isNeedUpdate;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
    private void notifyDataChange(ArrayList list) {
	    // Clearing and refilling the same list instance lets all three adapters, which hold this
	    // list, see the new data without being rebuilt.
	    mMostAttractives.clear();
        mMostAttractives.addAll(list);
        mAdp1.notifyDataSetChanged();
        mAdp2.notifyDataSetChanged();
        mAdp3.notifyDataSetChanged();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onSuccess(Object object, List<?> items, Page page, String code,
			String url) {
		if (url.equals(URLConstant.MOST_RICH_LIST)) {
		    // The timestamp and JSON are written under the same "rich_list" keys that isNeedUpdate
		    // reads, which makes later openings today use this copy.
		    PreferenceUtils.setSettingLong(this, "rich_list",
                    System.currentTimeMillis());
            SysConfigDBManager.getManager().saveConfig("rich_list", JSONObject.toJSONString(items));
			// The dialog is hidden only when the list was still empty.
			if (mMostAttractives.isEmpty()) {
				hideProgressDialog();
				notifyDataChange((ArrayList)items);
			} else {
				notifyDataChange((ArrayList)items);
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Failures for other URLs are ignored here and leave the dialog as it is.
		if (URLConstant.MOST_RICH_LIST.equals(url)) {
			hideProgressDialog();
			showToask("加载失败");
		}

	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the same map that initData clears before executing the request.
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
	}
}
