/*
 * Base fragment for a ranking screen: a pull-to-refresh list whose header shows the top three
 * entries as cards, with the remaining entries in the list rows. Subclasses supply initData,
 * getServerData and getRankType. They fill the shared data list and call setData, which sets the
 * header visibility, fills the cards and notifies the adapter. initData is started either from
 * onCreateView or from setUserVisibleHint once a view exists, and isViewShown tracks which.
 * Pull-down refresh calls getServerData, and results arrive through the HttpAPIResponser
 * callbacks. Taps on a header card or a list row open that user's detail page, or the own profile
 * page for the current user.
 */
package com.galdeza.ichat.ui.trendcenter.rankList;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.RichListAdapter;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.MostAttractiveBean;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public abstract class BaseRankFragment extends BaseFragment implements 
					HttpAPIResponser, PullToRefreshBase.OnRefreshListener<ListView>,
					AdapterView.OnItemClickListener , View.OnClickListener {
	/**
	 * Rank kinds returned by getRankType. TYPE_CHARM selects the charm icon in the header, and any
	 * other value selects the gold icon.
	 */
	protected static final int TYPE_CHARM = 0;
	protected static final int TYPE_RICH = 1;
	protected static final int TYPE_GODDESS = 2;
	protected HttpAPIRequester requester;
	/**
	 * Each call to setFirstView, setSecondView or setThirdView overwrites this with the friend
	 * record found for that entry, or with null.
	 */
	protected Friend friend;
	protected PullToRefreshListView pullToRefreshListView;
	protected View  headerView,emptyView;
	protected ListView lvRank;
	protected RichListAdapter adapter;
	
	/**
	 * Full ranked list, best first. Indices 0 to 2 fill the header cards, and onItemClick treats
	 * list rows as starting at index 3.
	 */
	protected ArrayList<MostAttractiveBean> data = new ArrayList<MostAttractiveBean>();
	/**
	 * layoutSencodThird is shown and hidden as one unit for the second and third places in
	 * setData.
	 */
	protected View layoutFirst, layoutSecond, layoutSencodThird, layoutThird;
	protected WebImageView hpFirst, hpSecond, hpThird;
	protected TextView tvNameFitst, tvNameSecond, tvNameThird;
	protected TextView tvAgeFirst, tvAgeSecond, tvAgeThird;
	protected TextView tvGoldFirst, tvGoldSecond, tvGoldThird;
	protected ImageView ivGoldFirst, ivGoldSecond, ivGoldThird;
	private View rootView;
	/**
	 * True once setUserVisibleHint has run while a view existed. onCreateView then skips its own
	 * initData call.
	 */
	private boolean isViewShown = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is given the data list field and the rank type. setData calls
		// notifyDataSetChanged after each change to that list.
		adapter = new RichListAdapter(data,context,getRankType());
		requester = HttpAPIRequester.getInstance();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_rank_list, null);
		pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_rank);
		
		// Only pull-down refresh is enabled, and onPullUpToRefresh is left empty.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(false);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		
		lvRank = pullToRefreshListView.getRefreshableView();
		emptyView = rootView.findViewById(R.id.layout_no_data);
		lvRank.setDivider(getResources().getDrawable(R.drawable.lv_divider));
		lvRank.setDividerHeight(1);
		lvRank.setSelector(R.color.transparent);
		// A transparent cache color hint keeps the list from drawing a solid color behind rows
		// while scrolling.
		lvRank.setCacheColorHint(0x00000000);
		headerView = LayoutInflater.from(context).inflate(R.layout.item_rank_list_header, null);
		findHeaderView();
		// The header is added before setAdapter, because older Android versions require that order
		// for addHeaderView.
		lvRank.addHeaderView(headerView);
		lvRank.setAdapter(adapter);
		lvRank.setOnItemClickListener(this);
		// Loads here only if no visibility hint has arrived while a view existed.
		if(!isViewShown){
			initData();
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs initData on every hint change while a view exists, whether the fragment became
		// visible or hidden. Before a view exists it only clears the flag, so onCreateView does
		// the load.
		if (getView() != null) {
            isViewShown = true;
            initData();
        } else {
            isViewShown = false;
        }
	}
	
	abstract protected void initData();
	
	abstract protected void getServerData();
	
	abstract protected int getRankType();
	
	/**
	 * Header rules by size: 0 hides both header groups and shows the empty view, and 1 shows only
	 * the first card. 2 shows the first and second cards, with the third card INVISIBLE so it
	 * keeps its space. 3 or more shows all three. The adapter is notified last in every case.
	 */
	protected void setData(){
		int size = data.size();
		if(size ==0){
			layoutFirst.setVisibility(View.GONE);
			layoutSencodThird.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else if(size == 1){
			layoutFirst.setVisibility(View.VISIBLE);
			layoutSencodThird.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			setFirstView();
		}else if(size == 2){
			layoutFirst.setVisibility(View.VISIBLE);
			layoutSencodThird.setVisibility(View.VISIBLE);
			layoutThird.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.GONE);
			setFirstView();
			setSecondView();
		}else if(size >= 3){
			layoutFirst.setVisibility(View.VISIBLE);
			layoutSencodThird.setVisibility(View.VISIBLE);
			layoutThird.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			setFirstView();
			setSecondView();
			setThirdView();
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Binds the header views, routes clicks on the three cards to onClick, then sets the rank
	 * icon. It runs once per onCreateView.
	 */
	private void findHeaderView(){
		layoutFirst = headerView.findViewById(R.id.layout_first);
		layoutSecond = headerView.findViewById(R.id.layout_second);
		layoutThird = headerView.findViewById(R.id.layout_third);
		layoutFirst.setOnClickListener(this);
		layoutSecond.setOnClickListener(this);
		layoutThird.setOnClickListener(this);
		layoutSencodThird = headerView.findViewById(R.id.layout_second_third);
		hpFirst = (WebImageView) headerView.findViewById(R.id.hp_first);
		hpSecond = (WebImageView) headerView.findViewById(R.id.hp_second);
		hpThird = (WebImageView) headerView.findViewById(R.id.hp_third);
		tvNameFitst = (TextView) headerView.findViewById(R.id.tv_name_first);
		tvNameSecond = (TextView) headerView.findViewById(R.id.tv_name_second);
		tvNameThird = (TextView) headerView.findViewById(R.id.tv_name_third);
		tvAgeFirst = (TextView) headerView.findViewById(R.id.tv_age_first);
		tvAgeSecond = (TextView) headerView.findViewById(R.id.tv_age_second);
		tvAgeThird = (TextView) headerView.findViewById(R.id.tv_age_third);
		tvGoldFirst = (TextView) headerView.findViewById(R.id.tv_gold_first);
		tvGoldSecond = (TextView) headerView.findViewById(R.id.tv_gold_second);
		tvGoldThird = (TextView) headerView.findViewById(R.id.tv_gold_third);
		ivGoldFirst = (ImageView) headerView.findViewById(R.id.img_gold_first);
		ivGoldSecond = (ImageView) headerView.findViewById(R.id.img_gold_second);
		ivGoldThird = (ImageView) headerView.findViewById(R.id.img_gold_third);
		initHeadView();
	}
	
	private void initHeadView(){
		switch (getRankType()) {
		case TYPE_CHARM:
			ivGoldFirst.setImageResource(R.drawable.mostatrr_icon);
			ivGoldSecond.setImageResource(R.drawable.mostatrr_icon);
			ivGoldThird.setImageResource(R.drawable.mostatrr_icon);
			break;
		default:
			ivGoldFirst.setImageResource(R.drawable.gold_icon);
			ivGoldSecond.setImageResource(R.drawable.gold_icon);
			ivGoldThird.setImageResource(R.drawable.gold_icon);
			break;
		}
	}
	/**
	 * Fills the first card from data.get(0), and setSecondView and setThirdView do the same for
	 * indices 1 and 2. The name is the friend's remark if the user is a stored friend with a
	 * non-empty remark; otherwise it is the name from the rank entry.
	 */
	private void setFirstView(){
		MostAttractiveBean attractiveBean = data.get(0);
		friend = FriendDBManager.getManager().queryFriendByUserId(attractiveBean.getUserId());
		if (friend != null) {
			String remarkName = friend.getRemark();
			if (StringUtils.isNotEmpty(remarkName)) {
				tvNameFitst.setText(remarkName);
				
			} else {
				tvNameFitst.setText(attractiveBean.getName());
			}
		} else {
			tvNameFitst.setText(attractiveBean.getName());
		}
		
		hpFirst.loadHeadPhoto(attractiveBean.getIcon());
		Drawable drawable = null;
		// Sex "0" gets the female background and icon, and any other value gets the male ones.
		// getSex must not return null, or equals throws.
		if(attractiveBean.getSex().equals("0")){
			tvAgeFirst.setBackgroundResource(R.drawable.female_bg);
			drawable = getResources().getDrawable(R.drawable.icon_fmen);
		}else{
			tvAgeFirst.setBackgroundResource(R.drawable.male_bg);
			drawable = getResources().getDrawable(R.drawable.icon_man);
		}
		
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tvAgeFirst.setCompoundDrawables(drawable, null, null, null);
		// An empty or "0" age leaves the text unchanged, so the age view can keep text from an
		// earlier setData call.
		if(StringUtils.isNotEmpty(attractiveBean.getAge())&&!attractiveBean.getAge().equals("0")){
			tvAgeFirst.setText(attractiveBean.getAge());
		}
		// The fee is parsed as a float, made positive and truncated, so "-12.7" shows as 12. A
		// null or non-numeric fee throws out of setData.
		float totalFee ;
		if(getRankType() == TYPE_RICH){
			totalFee= Math.abs(Float.parseFloat(attractiveBean.getTotalFee()));
		}else{
			totalFee= Math.abs(Float.parseFloat(attractiveBean.getTotalFee()));
		}
		tvGoldFirst.setText(String.valueOf((int) totalFee));
	}
	
	private void setSecondView(){
		MostAttractiveBean attractiveBean = data.get(1);
		friend = FriendDBManager.getManager().queryFriendByUserId(attractiveBean.getUserId());
		if (friend != null) {
			String remarkName = friend.getRemark();
			if (StringUtils.isNotEmpty(remarkName)) {
				tvNameSecond.setText(remarkName);
				
			} else {
				tvNameSecond.setText(attractiveBean.getName());
			}
		} else {
			tvNameSecond.setText(attractiveBean.getName());
		}
		hpSecond.loadHeadPhoto(attractiveBean.getIcon());
		Drawable drawable = null;
		if(attractiveBean.getSex().equals("0")){
			tvAgeSecond.setBackgroundResource(R.drawable.female_bg);
			drawable = getResources().getDrawable(R.drawable.icon_fmen);
		}else{
			tvAgeSecond.setBackgroundResource(R.drawable.male_bg);
			drawable = getResources().getDrawable(R.drawable.icon_man);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tvAgeSecond.setCompoundDrawables(drawable, null, null, null);
		if(StringUtils.isNotEmpty(attractiveBean.getAge())&&!attractiveBean.getAge().equals("0")){
			tvAgeSecond.setText(attractiveBean.getAge());
		}
		float totalFee ;
		if(getRankType() == TYPE_RICH){
			totalFee= Math.abs(Float.parseFloat(attractiveBean.getTotalFee()));
		}else{
			totalFee= Math.abs(Float.parseFloat(attractiveBean.getTotalFee()));
		}
		tvGoldSecond.setText(String.valueOf((int) totalFee));
	}
	
	private void setThirdView(){
		MostAttractiveBean attractiveBean = data.get(2);
		friend = FriendDBManager.getManager().queryFriendByUserId(attractiveBean.getUserId());
		if (friend != null) {
			String remarkName = friend.getRemark();
			if (StringUtils.isNotEmpty(remarkName)) {
				tvNameThird.setText(remarkName);
				
			} else {
				tvNameThird.setText(attractiveBean.getName());
			}
		} else {
			tvNameThird.setText(attractiveBean.getName());
		}
		hpThird.loadHeadPhoto(attractiveBean.getIcon());
		Drawable drawable = null;
		if(attractiveBean.getSex().equals("0")){
			tvAgeThird.setBackgroundResource(R.drawable.female_bg);
			drawable = getResources().getDrawable(R.drawable.icon_fmen);
		}else{
			tvAgeThird.setBackgroundResource(R.drawable.male_bg);
			drawable = getResources().getDrawable(R.drawable.icon_man);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tvAgeThird.setCompoundDrawables(drawable, null, null, null);
		if(StringUtils.isNotEmpty(attractiveBean.getAge())&&!attractiveBean.getAge().equals("0")){
			tvAgeThird.setText(attractiveBean.getAge());
		}
		tvGoldThird.setText(attractiveBean.getTotalFee());
		float totalFee ;
		if(getRankType() == TYPE_RICH){
			totalFee= Math.abs(Float.parseFloat(attractiveBean.getTotalFee()));
		}else{
			totalFee= Math.abs(Float.parseFloat(attractiveBean.getTotalFee()));
		}
		tvGoldThird.setText(String.valueOf((int) totalFee));
	}
	
	/**
	 * 刷新结束后设置最后刷新时间
	 * 
	 * @param time
	 */
	protected void setLastUpdateTime(long time) {
		// Stops both refresh indicators before updating the label. A time of 0 means now; any
		// other value is read as epoch milliseconds, such as a cached load's stored time.
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.onPullUpRefreshComplete();
		if (time == 0) {
			pullToRefreshListView.setLastUpdatedLabel(DateUtil.DATA_FORMAT_MMDD_HHMM.format(new Date()));
		} else {
			pullToRefreshListView.setLastUpdatedLabel(DateUtil.DATA_FORMAT_MMDD_HHMM.format(new Date(time)));
		}
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down refresh refetches through the subclass, and the result arrives in onSuccess or
		// onFailed.
		getServerData();
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	
	@Override
	public void onFailed(Exception e, String url) {
		// Only the pull-down indicator is stopped, since pull-up loading is disabled. The label
		// keeps its previous time.
		pullToRefreshListView.onPullDownRefreshComplete();
		showToask("加载失败");
	}
	
	@Override
	public Map<String, Object> getRequestParams() {
		// apiParams is inherited from BaseFragment.
		return apiParams;
	}
	
	@Override
	public void onRequest(String url) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first three entries are shown in the header, the list starts at the fourth.
		try {
			// Position counts header rows. With one header, position 1 maps to data index 3, and
			// a tap on a header row itself is ignored. An out-of-range index is caught
			// and logged.
			if (position < lvRank.getHeaderViewsCount()) {
				return;
			}
			MostAttractiveBean attractiveBean = data.get(position+3-lvRank.getHeaderViewsCount());
			startActivity(attractiveBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		// The first and second cards index data directly. setData hides them with GONE when the
		// list is too short to fill them, so they cannot be clicked then. The third card stays
		// INVISIBLE at size 2 and also checks the size.
		switch (v.getId()) {
		case R.id.layout_first:
			MostAttractiveBean attractiveBean = data.get(0);
			startActivity(attractiveBean);
			break;
		case R.id.layout_second:
			MostAttractiveBean attractiveBean2 = data.get(1);
			startActivity(attractiveBean2);
			break;
		case R.id.layout_third:
			try {
				if(data.size()>2){
					MostAttractiveBean attractiveBean3 = data.get(2);
					startActivity(attractiveBean3);
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Opens the own profile page when the entry is the logged-in user, and the user detail page
	 * otherwise. Either way, the entry's user id is passed as "friendId".
	 */
	private void startActivity(MostAttractiveBean attractiveBean2) {
		Intent intent = null;
		if (!GaldezaApplication.getInstance().getCurrentUser().getId().equals(attractiveBean2.getUserId())) {
			intent =new Intent(context, UserDetailActivity.class);
		} else {
			intent = new Intent(context, MyProfileActivity.class);
		}
		intent.putExtra("friendId", attractiveBean2.getUserId());
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tells the requester from getInstance that the fragment is gone, then drops the adapter
		// reference.
		requester.onDestroy();
		adapter = null;
	}
	
}
