/*
 * Shows a read-only list of partners taken from the application's in-memory cache under the
 * ParterList key, or an empty list when that key is absent. onCreate loads the list and builds the
 * adapter around that same list object. initView then attaches the adapter to the ListView and
 * wires the back button. Each row keeps its view holder in its tag, and tapping a row's icon opens
 * the user detail screen with that partner's userId as friendId.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.DirectPartners;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;

/**
 * 合伙人列表
 *
 */
public class ParterListActivity extends CommonBaseActivity implements OnClickListener {

	private ListView mLvParter;
	private ParterListAdapter mAdapter;
	/**
	 * Starts as an empty list so the adapter always has a list, even when the cache holds nothing.
	 */
	private ArrayList<DirectPartners> dirs = new ArrayList<DirectPartners>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parter_list);
		if(GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.ParterList)){
			// The cached list object itself is assigned, so the adapter reads the cache's list
			// directly; the unchecked cast relies on an ArrayList of DirectPartners being stored
			// under this key.
			dirs = (ArrayList<DirectPartners>) GaldezaApplication.cacheMap.get(GaldezaApplication.CacheMapKeys.ParterList);
		}
		// The adapter must be built before initView, which hands it to the ListView.
		mAdapter = new ParterListAdapter(dirs);
		initView();
	}

	private void initView() {
		mLvParter = (ListView) findViewById(R.id.lv_parter);
		mLvParter.setAdapter(mAdapter);
		
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("伙伴列表");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		default:
			break;
		}
	}

	class ParterListAdapter extends BaseAdapter {

		ArrayList<DirectPartners> dis;
		public ParterListAdapter(ArrayList<DirectPartners> dis) {
			super();
			this.dis = dis;
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows, so getView is never asked for a position.
			return dis==null ||dis.isEmpty() ? 0 : dis.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHandle item;
			// The first bind of a row inflates parterlist_item and stores its holder in the tag;
			// recycled rows fetch the holder back and skip findViewById.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.parterlist_item, null);
				item = new ItemHandle(convertView);
				convertView.setTag(item);
			}else{
				item = (ItemHandle) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(dis.get(position).getIcon()), item.icon);
			// A fresh listener is set on each bind so that a recycled row opens the partner now at
			// this position, not the one it was first built for.
			item.icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intent = new Intent(ParterListActivity.this,UserDetailActivity.class);
					intent.putExtra("friendId", dis.get(position).getUserId());
					startActivity(intent);
				}
			});
			item.tv_name.setText(dis.get(position).getName());
			// tv_dir_num gets getSunPartnersNum and tv_about_num gets getDirectPartnersNum, in
			// that crossed mapping.
			item.tv_dir_num.setText(dis.get(position).getSunPartnersNum());
			item.tv_about_num.setText(dis.get(position).getDirectPartnersNum());
			// An empty birthday shows the current time formatted by DateUtil.getStrTime instead of
			// leaving the field blank.
			if(StringUtils.isEmpty(dis.get(position).getBirthday())){
				String today = DateUtil.getStrTime(System.currentTimeMillis());
				item.tv_birth.setText(today);
			}else{
				item.tv_birth.setText(dis.get(position).getBirthday());
			}
			// "0" selects wm_icon and any other non-null value selects men_icon. A null sex clears
			// img_sex.
			if(dis.get(position).getSex()!=null){
				if(dis.get(position).getSex().equals("0")){
					item.img_sex.setImageResource(R.drawable.wm_icon);
				}else{
					item.img_sex.setImageResource(R.drawable.men_icon);
				}
			}else{
				item.img_sex.setImageDrawable(null);
			}
			
			// Both views are set visible on every bind, so a recycled row never carries over a
			// hidden state.
			item.tv_about_num.setVisibility(View.VISIBLE);
			item.tv_about.setVisibility(View.VISIBLE);
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's child views, looked up once from parterlist_item when the row is inflated.
	 */
	class ItemHandle{
		ImageView icon,img_sex;
		TextView tv_name,tv_birth,tv_dir_num,tv_about,tv_about_num;
		public ItemHandle(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.icon_item);
			img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_birth = (TextView) convertView.findViewById(R.id.tv_birth);
			tv_dir_num = (TextView) convertView.findViewById(R.id.tv_dir_num);
			tv_about = (TextView) convertView.findViewById(R.id.tv_about);
			tv_about_num = (TextView) convertView.findViewById(R.id.tv_about_num);
		}
	}

	

}
