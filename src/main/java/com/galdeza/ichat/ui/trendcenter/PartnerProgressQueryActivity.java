/*
 * Fetches the current user's partner applications from PARTNERS_QUERYAPPLY and lists each one's
 * applicant, creation time and audit status. onCreate builds the adapter over mParts, then
 * initView sets up the title bar, a one-button notice dialog and a pull-down-only refresh list,
 * and initData sends the request. A pull-down calls initData again. Replies arrive in onSuccess or
 * onFailed, which both end the refresh animation; onSuccess refills mParts in place so the
 * adapter, holding the same list, shows the new rows. The request parameters are read back from
 * apiParams through getRequestParams.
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

import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.PartnersApply;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomDialog.OnOperationListener;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshBase.OnRefreshListener;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PartnerProgressQueryActivity extends CommonBaseActivity implements HttpAPIResponser,OnClickListener,OnOperationListener, OnRefreshListener<ListView> {
	/**
	 * Shared with ContentAdapter by reference; it is only cleared and refilled, never reassigned,
	 * so the adapter stays bound to it.
	 */
	ArrayList<PartnersApply> mParts = new ArrayList<PartnersApply>();
	private CustomDialog customDialog;
	private PullToRefreshListView refreshListview;// 下拉刷新
	HttpAPIRequester mRequester;
	ContentAdapter mAdapter;
	private ListView mLvContent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_progress_query);
		mRequester = HttpAPIRequester.getInstance();
		mParts.clear();
		mAdapter = new ContentAdapter(mParts);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.TITLE_TEXT);
		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		// Only the right button gets a label and the left one is hidden, so the dialog shows a
		// single confirm button.
		customDialog.setButtonsText("确定", "");
		customDialog.hideLeftButton();
		customDialog.setOperationListener(this);
		title.setText("进度查询");
		refreshListview = (PullToRefreshListView) findViewById(R.id.lv_content);
		// Only pull-down refresh is switched on; with pull-up and scroll loading off, the empty
		// onPullUpToRefresh has nothing to handle.
		refreshListview.setPullLoadEnabled(false);
		refreshListview.setScrollLoadEnabled(false);
		refreshListview.setPullRefreshEnabled(true);
		refreshListview.setOnRefreshListener(this);
		setLastUpdateTime();
		mLvContent = refreshListview.getRefreshableView();
		mLvContent.setAdapter(mAdapter);
	}

	private void setLastUpdateTime() {
		// The label shows month-day and hour:minute of the moment the list was set up.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		refreshListview.setLastUpdatedLabel(sdf.format(new Date(System
				.currentTimeMillis())));
	}
	private void initData() {
		// The map is cleared first so parameters from an earlier request are not sent again;
		// getRequestParams hands this same map to the requester.
		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
		// The anonymous TypeReference keeps the generic type, so the reply list is parsed as
		// PartnersApply elements.
		Type type = new TypeReference<ArrayList<PartnersApply>>(){}.getType();
		// This activity is passed as the responder, so the outcome comes back to onSuccess or
		// onFailed together with this URL.
		mRequester.execute(null, type,URLConstant.PARTNERS_QUERYAPPLY, this);
	}
	@Override
	public void onSuccess(Object data, List<?> list, Page page,String code, String url) {
		// Replies for any other URL are ignored.
		if(url.equals(URLConstant.PARTNERS_QUERYAPPLY)){
			// The refresh header is closed before the code is checked, so it stops even when the
			// server code is not "200".
			refreshListview.onPullDownRefreshComplete();
			// Any code other than "200" leaves the current rows unchanged.
			if(code.equals("200")){
				ArrayList<PartnersApply> par = (ArrayList<PartnersApply>) list;
				mParts.clear();
				mParts.addAll(par);
				if(mParts!=null){
					mAdapter.notifyDataSetChanged();
					// An empty result opens the notice dialog instead of leaving a blank list
					// unexplained.
					if(mParts.isEmpty()){
						customDialog.setMessage("暂无进度可查询...");
						customDialog.show();
					}
				}
			}
		}
		
	}
	@Override
	public void onFailed(Exception e, String url) {
		// Calling equals on the constant keeps a null url from throwing.
		if(URLConstant.PARTNERS_QUERYAPPLY.equals(url)){
			refreshListview.onPullDownRefreshComplete();
			showToask("查询失败，请稍后重试");
		}
	}
	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
	@Override
	public void onRequest(String url) {
		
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
	@Override
	public void onLeftClick() {
		finish();
	}
	@Override
	public void onRightClick() {
		
	}
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// A pull-down re-sends the same query, and its reply replaces the whole list.
		initData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	class ContentAdapter extends BaseAdapter {
		ArrayList<PartnersApply> mParts;
		public ContentAdapter(ArrayList<PartnersApply> mParts) {
			super();
			this.mParts = mParts;
		}
		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			return mParts==null||mParts.isEmpty()?0:mParts.size();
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
			ItemHandle handle;
			// The first bind of a row inflates partner_progress_item and keeps its holder in the
			// tag; recycled rows reuse that holder.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.partner_progress_item, null);
				handle =new ItemHandle(convertView);
				convertView.setTag(handle);
			}else{
				handle = (ItemHandle) convertView.getTag();
			}
			// The applicant is looked up among local friends. When none is found, the icon and
			// click listener are cleared on this bind.
			Friend f = FriendDBManager.getManager().queryFriendByUserId(mParts.get(position).getApplyUserId());
			if(f!=null){
				ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(f.icon), handle.img_icon);
				// A fresh listener is set on each bind so that a recycled row opens the applicant
				// now at this position.
				handle.img_icon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						intent = new Intent(PartnerProgressQueryActivity.this,UserDetailActivity.class);
						intent.putExtra("friendId", mParts.get(position).getApplyUserId());
						startActivity(intent);
					}
				});
			}else{
				// Cancelling the pending load stops an image requested for the row's previous item
				// from landing on this recycled view.
				ImageLoader.getInstance().cancelDisplayTask(handle.img_icon);
				handle.img_icon.setImageDrawable(null);
				handle.img_icon.setOnClickListener(null);
			}
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			// createTime is read as epoch milliseconds and formatted with two spaces between the
			// date and the time.
			Long time = new Long(mParts.get(position).getCreateTime());
			String d = format.format(new Date(time));
			handle.tv_date.setText(d);
			handle.tv_name.setText(mParts.get(position).getApplyRname());
			// "0" shows under review, "1" approved and "2" rejected; any other value leaves tv_tip
			// with whatever text the recycled row last held.
			if(mParts.get(position).getAuditStatus().equals("0")){
				handle.tv_tip.setText("审核中");
			}else if(mParts.get(position).getAuditStatus().equals("1")){
				handle.tv_tip.setText("审核通过");
			}else if(mParts.get(position).getAuditStatus().equals("2")){
				handle.tv_tip.setText("审核不通过");
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's icon, name, status and date views, looked up once when the row is inflated.
	 */
	class ItemHandle{
		ImageView img_icon;
		TextView tv_name,tv_tip,tv_date;
		public ItemHandle(View v) {
			img_icon = (ImageView) v.findViewById(R.id.img_icon);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_tip = (TextView) v.findViewById(R.id.tv_tip);
			tv_date = (TextView) v.findViewById(R.id.tv_date);
		}
	}

}
