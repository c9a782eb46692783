/*
 * Shows a ranking of users, reusing a list cached earlier the same day or else fetching it from
 * the server. The cache check reads a preference timestamp and, if it falls today, a JSON list
 * stored in SysConfigDBManager under "goddess_list". A successful request rewrites both. One list,
 * mMostAttractives, backs three adapters. Two MostGridAdapter instances show rank 1 and ranks 2–3,
 * and a RichListAdapter is bound to the list view. notifyDataChange swaps the list's contents and
 * refreshes all three. Tapping an avatar opens either the user's own profile or that user's detail
 * page.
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

/**
 * 女神榜界面
 */
public class GoddessListActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser
{
	private MyGridView mGrid1;
	private MyGridView mGrid2;
	private AListView mAListView;
	private ImageView mImgLeft;
	private TextView mTitle;

	/**
	 * A single instance shared by reference with every adapter, so it must be changed in place
	 * (clear/addAll) rather than reassigned, or the adapters would keep showing the old list.
	 */
	private ArrayList<MostAttractiveBean> mMostAttractives = new ArrayList<MostAttractiveBean>();// 排行榜数据列表
	private HttpAPIRequester requester;// 请求；
	private RichListAdapter mAdp3;// 排行榜适配器
	private MostGridAdapter mAdp2;// 排行榜适配器
	private MostGridAdapter mAdp1;// 排行榜适配器
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rich_list);
		requester = new HttpAPIRequester(this);
		// initViews must run before initData, because isNeedUpdate may call notifyDataChange,
		// which calls notifyDataSetChanged on the adapter fields that initViews assigns.
		initViews();
		initData();

	}

	private void initViews()
	{
		mAdp1 = new MostGridAdapter(this, 1, mMostAttractives);
		mAdp2 = new MostGridAdapter(this, 2, mMostAttractives);
		mAdp3 = new RichListAdapter(mMostAttractives, this, 1);
		
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		mTitle.setText("女神榜");

		mGrid1 = (MyGridView) findViewById(R.id.grid1_month_fragment);
		mGrid2 = (MyGridView) findViewById(R.id.grid2_month_fragment);
		mAListView = (AListView) findViewById(R.id.list_month_fragment);
		mGrid1.setAdapter(mAdp1);
		mGrid2.setAdapter(mAdp2);
		mAListView.setAdapter(mAdp3);
		
		// This second set of adapters replaces the first in the fields and on the views.
		// notifyDataChange therefore refreshes the adapters bound here.
		mAdp1 = new MostGridAdapter(this, 1, mMostAttractives);
		mAdp2 = new MostGridAdapter(this, 2, mMostAttractives);
		mAdp3 = new RichListAdapter(mMostAttractives, this, 2);
		mGrid1.setAdapter(mAdp1);
		mGrid2.setAdapter(mAdp2);
		mAListView.setAdapter(mAdp3);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		default:
			break;
		}

	}
	
	// 判断是否需要更新
	private boolean isNeedUpdate()
	{
		boolean needUpdate = false;
		// Reads the time of the last successful fetch, which onSuccess writes. If nothing has been
		// stored yet, the value is 0L.
		long lastUpdateTimeMillis = PreferenceUtils.getPrefLong(this, "goddess_list", 0L);
		if (DateUtil.isToday(lastUpdateTimeMillis))
		{
			// Any exception thrown while reading, parsing or applying the cached JSON makes this
			// return true, so a network request follows instead.
			try
			{
				// 如果时同一天,且排行榜数据在数据库中存在,则加载数据库数据
				String json = SysConfigDBManager.getManager().queryValue("goddess_list");
				java.util.ArrayList<MostAttractiveBean> list = JSONObject.parseObject(json, new TypeReference<ArrayList<MostAttractiveBean>>()
				{}.getType());
				// The cached list is shown at once, and needUpdate stays false, so initData sends
				// no request.
				notifyDataChange(list);
			} catch (Exception e)
			{
				// 否则更新数据
				needUpdate = true;
			}
		} else
		{
			// 否则更新数据
			needUpdate = true;
		}
		return needUpdate;
	}
	
	/**
	 * Shows a slice of the shared ranking chosen by type: type 1 shows the first entry, and type 2
	 * shows the second and third entries.
	 */
	class MostGridAdapter extends BaseAdapter
	{
		int type = 0;
		LayoutInflater mInflater;
		Activity mContext;
		ArrayList<MostAttractiveBean> mMostAttractives;

		public MostGridAdapter(Activity mContext, int type, ArrayList<MostAttractiveBean> mMostAttractives)
		{
			mInflater = LayoutInflater.from(mContext);
			this.mContext = mContext;
			this.type = type;
			this.mMostAttractives = mMostAttractives;
		}

		@Override
		public int getCount()
		{
			// Examples: with 1 entry, type 1 gives 1 and type 2 gives 0. With 3 entries, type 2
			// gives 2 (3 − 1). With 5 entries, type 1 gives 1, type 2 gives 2, and any other type
			// gives 2 (5 − 3). An empty list gives 0 for every type.
			if (mMostAttractives.size() > 0)
			{
				if (mMostAttractives.size() <= 1)
				{
					if (type == 1)
					{
						return 1;
					}
					
				} else if (mMostAttractives.size() <= 3)
				{
					if (type == 1)
					{
						return 1;
					} else if (type == 2)
					{
						return mMostAttractives.size() - 1;
					}
				} else
				{
					return type == 1 ? 1 : (type == 2 ? 2 : (mMostAttractives.size() - 3));
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;  
			if (convertView == null)
			{
				holder = new ViewHolder();
				RelativeLayout item = (RelativeLayout) mInflater.inflate(R.layout.most_item, null);
				ScreenInfo screenInfo = new ScreenInfo(mContext);
				if (type == 1)
				{
					// Sizes come from the screen. On a 1080×1920 screen, a type 1 cell is 1080×768
					// (2/5 of the height) and a type 2 cell is 539×480 (half the width less 1, a
					// quarter of the height).
					item.setLayoutParams(new AbsListView.LayoutParams(screenInfo.getWidth(), screenInfo.getHeight() * 2 / 5));
				} else if (type == 2)
				{
					item.setLayoutParams(new AbsListView.LayoutParams(screenInfo.getWidth() / 2 - 1, screenInfo.getHeight() / 4));
				}
				convertView = item;
				holder.img_bg = (HeadPictureView) convertView.findViewById(R.id.img_bg);
				holder.img_no = (ImageView) convertView.findViewById(R.id.img_no);
				holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_gold = (TextView) convertView.findViewById(R.id.tv_gold);
				holder.img_gold = (ImageView) convertView.findViewById(R.id.img_gold);
				convertView.setTag(holder);
			}else{  
			    holder = (ViewHolder) convertView.getTag();  
			}
			setdata(type, holder, position, mMostAttractives);
			return convertView;
		}

	}

	class ViewHolder
	{
		HeadPictureView img_bg;
		ImageView img_no;
		ImageView img_sex;
		TextView tv_name;
		TextView tv_gold;
		ImageView img_gold;
	}

	private void setdata(int type, ViewHolder holder, int position, ArrayList<MostAttractiveBean> mMostAttractives)
	{
		MostAttractiveBean bean = null;
		if (type == 1)
		{
			// Type 1 ignores position and always shows entry 0, which is why its getCount never
			// exceeds 1.
			bean = mMostAttractives.get(0);
			holder.img_no.setVisibility(View.VISIBLE);
			holder.img_no.setImageResource(R.drawable.no1);
		} else if (type == 2)
		{
			// Type 2 positions are offset by one: position 0 shows entry 1 with the no2 badge, and
			// position 1 shows entry 2 with the no3 badge.
			bean = mMostAttractives.get(position + 1);
			holder.img_no.setVisibility(View.VISIBLE);
			if (position == 0)
			{
				holder.img_no.setImageResource(R.drawable.no2);
			} else if (position == 1)
			{
				holder.img_no.setImageResource(R.drawable.no3);
			}
		}
		holder.tv_name.setText(bean.getName());
		// totalIn arrives as a string. It is parsed and shown as a positive float, so "-12.5"
		// displays as "12.5" and "30" as "30.0".
		float totalout = Math.abs(Float.parseFloat(bean.getTotalIn()));
		holder.tv_gold.setText(totalout + "");

		holder.img_bg.load(Constant.BuildIconUrl.getIconUrl(bean.getIcon()), R.drawable.default_avatar);
		holder.img_bg.setOnClickListener(new ItemClick(bean.getUserId()));
		// A sex of "0" gets the female icon; any other value gets the male icon.
		if (bean.getSex().equals("0"))//0女
		{
			holder.img_sex.setImageResource(R.drawable.wm_icon);
		} else
		{
			holder.img_sex.setImageResource(R.drawable.men_icon);
		}
		holder.img_gold.setImageResource(R.drawable.goddess_icon);
	}

	// 头像点击监听
	class ItemClick implements View.OnClickListener
	{

		String userId;

		public ItemClick(String userid)
		{
			this.userId = userid;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = null;
			// Clicking your own avatar opens MyProfileActivity and any other avatar opens
			// UserDetailActivity. Both receive the clicked id as "friendId".
			if (!GaldezaApplication.getInstance().getCurrentUser().getId().equals(userId))
			{// 用户详情页面
				intent = new Intent(GoddessListActivity.this, UserDetailActivity.class);
			} else
			{
				intent = new Intent(GoddessListActivity.this, MyProfileActivity.class);
			}
			intent.putExtra("friendId", userId);
			startActivity(intent);
		}

	}

	//获取排行榜数据
	private void initData()
	{
		// The request and progress dialog happen only when isNeedUpdate found no usable cache for
		// today.
		if (isNeedUpdate())
		{
			showProgressDialog("加载中...", true);
			// getRequestParams returns this same map, so clearing it sends the ranking request
			// with no parameters.
			apiParams.clear();
			// The list type goes in the second slot, matching onSuccess, which reads the result
			// from its list argument rather than from data.
			requester.execute(null, new TypeReference<ArrayList<MostAttractiveBean>>()
			{}.getType(), URLConstant.REPORT_GODDESSRANK);
		}
	}

	// 排行榜穿人后通知适配器插入数据
	private void notifyDataChange(ArrayList list)
	{
		mMostAttractives.clear();
		mMostAttractives.addAll(list);
		mAdp1.notifyDataSetChanged();
		mAdp2.notifyDataSetChanged();
		mAdp3.notifyDataSetChanged();
	}
	@Override
	public void onSuccess(Object data, List list, Page page, String code, String url)
	{
		if (url.equals(URLConstant.REPORT_GODDESSRANK))
		{
			// Storing the timestamp and the JSON together lets isNeedUpdate serve this list from
			// the cache for the rest of the day.
			PreferenceUtils.setSettingLong(this, "goddess_list", System.currentTimeMillis());
			SysConfigDBManager.getManager().saveConfig("goddess_list", JSONObject.toJSONString(list));
			// Both branches replace the displayed ranking with the new list. The progress dialog
			// is hidden only when nothing was shown before.
			if (mMostAttractives.isEmpty())
			{
				hideProgressDialog();
				notifyDataChange((ArrayList<MostAttractiveBean>) list);

			} else
			{
				notifyDataChange((ArrayList<MostAttractiveBean>) list);
			}
		}
		
	}

	@Override
	public void onFailed(Exception e, String url)
	{
		// Only a failure of the ranking request is reported; failures for other URLs are ignored
		// here.
		if (URLConstant.REPORT_GODDESSRANK.equals(url))
		{
			hideProgressDialog();
			showToask("加载失败");
		}
	}

	@Override
	public Map<String, Object> getRequestParams()
	{
		return apiParams;
	}

	@Override
	public void onRequest(String url)
	{
		
	}


}
