/*
 * Shows a weekly ranking of users. The first entry goes in a large one-cell grid and the next two
 * in a two-column grid, while RichListAdapter also gets the same list for the list view. All three
 * adapters share one list. After the activity is created, initView builds the views and adapters,
 * then initData checks a stored fetch time: stale or unreadable data triggers a network request,
 * otherwise the cached JSON from the config database fills the list. onSuccess stores the new
 * fetch time and JSON, then refreshes the adapters. Tapping an avatar opens the viewer's own
 * profile or another user's detail screen.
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
import com.galdeza.ichat.commen.utils.F;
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

public class WeekFragment extends BaseFragment implements HttpAPIResponser{
	private  MyGridView mGrid1,mGrid2;
	private  AListView mAListView;
	private MostGridAdapter mAdp1,mAdp2;
	private RichListAdapter mAdp3;
	/**
	 * Kept empty; the requester reads it through getRequestParams, so the weekly request is sent
	 * with no parameters.
	 */
	private Map<String, Object> mParams = new HashMap<String, Object>();
	CustomProgressDialog mDialog ;
	/**
	 * The single list behind both grid adapters and the rich list adapter; it must be mutated in
	 * place for notifyDataSetChanged to reach all three.
	 */
	ArrayList<MostAttractiveBean> mMostAttractives = new ArrayList<MostAttractiveBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.month_fragment,null);
	}
	/**
	 * Set after the first successful weekly fetch, so later initData calls on this fragment never
	 * request again, even if the data goes stale.
	 */
	private boolean update=false;
	private HttpAPIRequester requester;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requester= new HttpAPIRequester(this);
		initView();
		initData();
	}
	@Override
	public void initView() {
		super.initView();
		View v = getView();
		mGrid1 = (MyGridView)v.findViewById(R.id.grid1_month_fragment);
		mGrid2 = (MyGridView)v.findViewById(R.id.grid2_month_fragment);
		mAListView = (AListView)v.findViewById(R.id.charm_list_fragment);
		mAdp1 = new MostGridAdapter(getActivity(),1,mMostAttractives);
		mAdp2 = new MostGridAdapter(getActivity(),2,mMostAttractives);
		mAdp3 = new RichListAdapter(mMostAttractives, getActivity(),0);
		mGrid1.setAdapter(mAdp1);
		mGrid2.setAdapter(mAdp2);
		mAListView.setAdapter(mAdp3);
	}
	@Override
	public void initData() {
		if(isNeedUpdate() && !update){
			showProgressDialog("加载中...", true);
			mParams.clear();
			// The null first argument and list-typed second argument make the response arrive as a
			// list in onSuccess rather than as a single object.
			requester.execute(null, new TypeReference<ArrayList<MostAttractiveBean>>() {
			}.getType(), URLConstant.MOST_WEEK_REQUEST);
		}
	}
	 /**
	  * Besides deciding, this fills the shared list from cache when the data is still fresh. The
	  * stored time defaults to 0 when never saved, and the staleness rule itself lives in
	  * DateUtil. Any exception while reading or parsing the cached JSON turns the answer into
	  * true, so a broken cache falls back to a network fetch.
	  */
	 private boolean isNeedUpdate() {
		boolean result=false;
		long prefLong = PreferenceUtils.getPrefLong(getActivity(), "MostAttractive_week", 0);
		result = DateUtil.isWeekDataNeedUpdate(prefLong,2,6);
		if(!result){
			try {
				String value = SysConfigDBManager.getManager().queryValue("MostAttractive_week");
				List<MostAttractiveBean> list = JSONObject.parseObject(value, new TypeReference<ArrayList<MostAttractiveBean>>(){}.getType());
				mMostAttractives.clear();
				mMostAttractives.addAll(list);
				mAdp1.notifyDataSetChanged();
				mAdp2.notifyDataSetChanged();
				mAdp3.notifyDataSetChanged();
			} catch (Exception e) {
				result=true;
			}
		}		
		return result;
	}
	/**
	 * Child views of one most_item cell, stored as the cell's tag so recycled cells skip
	 * findViewById.
	 */
	class ViewHolder{
		HeadPictureView img_bg;
		TextView tv_name;
		ImageView img_no;
		ImageView img_sex;
		TextView tv_gold;
	}
	
	class MostGridAdapter extends BaseAdapter{
		int type=0;
		LayoutInflater mInflater;
		Activity mContext;
		ArrayList<MostAttractiveBean> mMostAttractives;
		public MostGridAdapter(Activity context,int type,ArrayList<MostAttractiveBean> mMostAttractives) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.type = type;
			this.mMostAttractives = mMostAttractives;
		}
		@Override
		public int getCount() {
			int size = 0;
			if(mMostAttractives.size()>0){
				if(mMostAttractives.size()<=1){
					if(type == 1) size = 1;
				}else if(mMostAttractives.size() <=3){
					if(type == 1) size = 1;
					else if(type == 2) size = mMostAttractives.size()-1;
				}else{
					if(type ==1) size = 1;
					else if(type ==2) size = 2;
					else size = mMostAttractives.size()-3;
				}
			}
			return size;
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
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.most_item, null);
				ScreenInfo info = new ScreenInfo(mContext);
				if(type == 1){
					// Type 1 cells take the full screen width and 2/5 of its height, e.g. 1080x768
					// on a 1080x1920 screen. Type 2 cells take half the width minus 1 and a
					// quarter of the height, e.g. 539x480.
					convertView.setLayoutParams(new AbsListView.LayoutParams(info.getWidth(), info.getHeight()*2/5));
				}else if(type==2){
					convertView.setLayoutParams(new AbsListView.LayoutParams((info.getWidth()/2)-1, info.getHeight()/4));
				}
				holder.img_bg = (HeadPictureView) convertView.findViewById(R.id.img_bg);
				holder.img_no = (ImageView) convertView.findViewById(R.id.img_no);
				holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_gold = (TextView) convertView.findViewById(R.id.tv_gold);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			setdata(type,holder,position,mMostAttractives);
			return convertView;
		}
		
	}
	/**
	 * Type 1 always shows entry 0 with the no1 badge. Type 2 shifts by one, so positions 0 and 1
	 * show entries 1 and 2 with the no2 and no3 badges. Sex "0" picks wm_icon, and any other value
	 * picks men_icon.
	 */
	private void setdata(int type,ViewHolder holder,
			int position,
			ArrayList<MostAttractiveBean> mMostAttractives){
		MostAttractiveBean bean = null;
		if(type==1){
			bean = mMostAttractives.get(0);
			holder.img_no.setVisibility(View.VISIBLE);
			holder.img_no.setImageResource(R.drawable.no1);
		}else if(type == 2){
			bean = mMostAttractives.get(position+1);
			holder.img_no.setVisibility(View.VISIBLE);
			if(position == 0){
				holder.img_no.setImageResource(R.drawable.no2);
			}else if(position==1){
				holder.img_no.setImageResource(R.drawable.no3);
			}
		}
		holder.tv_name.setText(bean.getName());
		holder.tv_gold.setText(bean.getTotalIn());
		holder.img_bg.load(Constant.BuildIconUrl.getIconUrl(bean.getIcon()), R.drawable.default_avatar);
		// A new listener on every bind, so a recycled cell opens the user it currently shows.
		holder.img_bg.setOnClickListener(new ItemClick(bean.getUserId()));
		if(bean.getSex().equals("0")){
			holder.img_sex.setImageResource(R.drawable.wm_icon);
		}else{
			holder.img_sex.setImageResource(R.drawable.men_icon);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		if(url.equals(URLConstant.MOST_WEEK_REQUEST)){
			update = true;
			// Time and JSON are saved before the views refresh, so the next isNeedUpdate call sees
			// this fetch.
			PreferenceUtils.setSettingLong(getActivity(), "MostAttractive_week", System.currentTimeMillis());
			SysConfigDBManager.getManager().saveConfig("MostAttractive_week", JSONObject.toJSONString(list));
			// When the list is empty, the field is replaced by the response list itself, and the
			// adapters must be rebuilt because the old ones still hold the earlier list object.
			// Otherwise the contents are copied into the existing list so the current adapters see
			// them.
			if(mMostAttractives.isEmpty()){
				hideProgressDialog();
				mMostAttractives = (ArrayList<MostAttractiveBean>) list;
				mAdp1 = new MostGridAdapter(getActivity(),1,mMostAttractives);
				mAdp2 = new MostGridAdapter(getActivity(),2,mMostAttractives);
				mAdp3 = new RichListAdapter(mMostAttractives, getActivity(),0);
				mGrid1.setAdapter(mAdp1);
				mGrid2.setAdapter(mAdp2);
				mAListView.setAdapter(mAdp3);
			}else{
				hideProgressDialog();
				mMostAttractives.clear();
				mMostAttractives.addAll((List<MostAttractiveBean>) list);
				mAdp1.notifyDataSetChanged();
				mAdp2.notifyDataSetChanged();
				mAdp3.notifyDataSetChanged();
			}			
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return mParams;
	}

	@Override
	public void onRequest(String url) {
		
	}
	/**
	 * Sends the tapped id as "friendId" either way; it is compared with the logged-in user's id to
	 * choose between that user's detail screen and the user's own profile screen.
	 */
	class ItemClick implements View.OnClickListener{
		String userId;
		public ItemClick(String userid) {
			userId = userid;
		}
		@Override
		public void onClick(View v) {
			F.e("===============>"+userId);
			Intent intent;
			if(!GaldezaApplication.getInstance().getCurrentUser().getId().equals(userId)){
				intent = new Intent(getActivity(),UserDetailActivity.class);
			}else{
				intent = new Intent(getActivity(),MyProfileActivity.class);
			}
			intent.putExtra("friendId",userId);
			getActivity().startActivity(intent);
			
		}
		
	}
}
