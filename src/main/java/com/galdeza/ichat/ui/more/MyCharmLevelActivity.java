/*
 * Shows the current user's charm level. On creation it sends one request keyed by the user's id.
 * The response callback parses a JSON object to fill the level icon, text fields and progress bar,
 * then replaces the rows of a charm detail list. The activity both supplies the request's
 * parameters, through the apiParams map that initData fills before execute, and handles the
 * result. The nested adapter reads the shared charms list, which only onSuccess changes, each time
 * followed by notifyDataSetChanged.
 */
package com.galdeza.ichat.ui.more;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.CharmDetailBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CharmLvBar;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCharmLevelActivity extends CommonBaseActivity implements HttpAPIResponser,View.OnClickListener{
	private ImageView mImgCharmlv;
	private TextView mTvLvName;
	private TextView mTvLv;
	private TextView mTvCharmValue;
	private TextView mTvCharmMore;
	private TextView mTvNeedTitle;
	private CharmLvBar mCharmbar;
	
	private ListView mLvDetail;
	private DetailAdapter mAdapter;
	
	private HttpAPIRequester mRequester;
	User self;
	
	/**
	 * Backing list for DetailAdapter; onSuccess replaces its contents in place so the adapter
	 * keeps the same reference.
	 */
	ArrayList<CharmDetailBean> charms=new ArrayList<CharmDetailBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_charm_level);
		mRequester=HttpAPIRequester.getInstance();
		// Must be set before initData, which reads self.keyId for the request.
		self=GaldezaApplication.getInstance().getCurrentUser();
		mAdapter=new DetailAdapter();
		initViews();
		
		initData();
	}
	
	
	private void initViews(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button	topBackBtn=(Button)findViewById(R.id.TOP_BACK_BUTTON);
		topBackBtn.setVisibility(View.VISIBLE);
		topBackBtn.setOnClickListener(this);

		((TextView)findViewById(R.id.TITLE_TEXT)).setText("我的等级");

		mImgCharmlv=(ImageView)findViewById(R.id.img_charmlv_icon);
		mTvLvName=(TextView)findViewById(R.id.tv_charmlv_name);
		mTvLv=(TextView)findViewById(R.id.tv_charmlv_lv);
		mTvCharmMore=(TextView)findViewById(R.id.tv_charmlv_v);
		mTvNeedTitle=(TextView)findViewById(R.id.tv_charm_needTitle);
		mCharmbar=(CharmLvBar)findViewById(R.id.charm_charmlv_bar);
		mTvCharmValue=(TextView)findViewById(R.id.tv_charmlv_charmvalue);
		mLvDetail=(ListView)findViewById(R.id.lv_charmlv_detail);
		mLvDetail.setAdapter(mAdapter);
	}
	
	
	private void initData(){
		// Cleared first so entries left in the inherited map by earlier requests are not sent
		// along with userId.
		apiParams.clear();
		//userId
		apiParams.put("userId", self.keyId);
		mRequester.execute(URLConstant.USERINFO_MYCHARMLV, this);
		
	}
	
	@Override
	public void onSuccess(Object data, List<?> list, Page pageno, String code,
			String url) {
		// Any code other than "200" shows a toast and returns before touching any view.
		if(!"200".equals(code)){
			ReturnCodeUtil.showToast(code);
			return;
		}
		
		if(URLConstant.USERINFO_MYCHARMLV.equals(url)){
			if(StringUtils.isNotEmpty(data)){
				try{
					JSONObject ob=JSON.parseObject((String)data);
					// getInteger yields an Integer, so a missing totalFee or needUpNum throws on
					// unboxing and the empty catch leaves every view as it was.
					int totalFee =ob.getInteger("totalFee");
					String charmLv =ob.getString("charmLv");
					String charmLvName =ob.getString("charmLvName");
					String needTitle  =ob.getString("needTitle");
					int needUpNum  =ob.getInteger("needUpNum");
					
					mTvLv.setText("LV"+charmLv);
					int lv=Integer.parseInt(charmLv);
					// Levels above 31 leave the icon unchanged.
					if(lv<=31){
						int resId=0;
						if(lv==0){
							resId=getResources().getIdentifier("nearbyuser_charm_0", "drawable", "com.galdeza.ichat");
						}else{
							// Integer division maps six levels to one drawable: level 13 gives
							// 13/6 = 2 (nearbyuser_charm_2), and level 31 gives 5.
							int lvresid=lv/6;
							resId=getResources().getIdentifier("nearbyuser_charm_"+lvresid, "drawable", "com.galdeza.ichat");
						}
						mImgCharmlv.setImageResource(resId);
					}
					
					mTvLvName.setText(charmLvName);
					mTvCharmValue.setText(totalFee+"");
					mTvNeedTitle.setText(needTitle);
					boolean isMax=false;
					// A negative needUpNum marks the top level, so the remaining count is hidden
					// and the bar is told it is at maximum.
					if(needUpNum>=0){
						mTvCharmMore.setVisibility(View.VISIBLE);
						mTvCharmMore.setText(needUpNum+"");
					}else{
						mTvCharmMore.setVisibility(View.GONE);
						isMax=true;
					}
					
					// The leading 0.1f makes the arithmetic float, so the ratio is not truncated
					// to zero. For totalFee 300 and needUpNum 200: 0.1 × 300 = 30, 30 / 500 =
					// 0.06, and 0.06 × 10 = 0.6.
					float allnum=0.1f*totalFee/(totalFee+needUpNum)*10;
					mCharmbar.setSelectItem(allnum, Integer.parseInt(charmLv), isMax);

					//chramFeeList
					if(ob.containsKey("chramFeeList")){
						ArrayList<CharmDetailBean> chs=JSON.parseObject(ob.getJSONArray("chramFeeList").toJSONString(), new TypeReference<ArrayList<CharmDetailBean>>(){}.getType());
						// An empty list keeps the rows shown before instead of clearing them.
						if(!chs.isEmpty()){
							charms.clear();
							charms.addAll(chs);
							mAdapter.notifyDataSetChanged();
						}
					}
				}catch (Exception e) {
					
				}
			}
		}
		
	}

	@Override
	public void onFailed(Exception e, String url) {
		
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
	
	
	class DetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports zero rows if the list is null.
			return charms!=null?charms.size():0;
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
			CharmDetailBean bean=charms.get(position);
			ViewHander hander=null;
			// Recycled rows reuse the holder stored in their tag, which avoids repeated
			// findViewById calls.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.layout_charmlv_item, null);
				hander=new ViewHander(convertView);
				convertView.setTag(hander);
			}else{
				hander=(ViewHander)convertView.getTag();
			}
			hander.tv_title.setText(bean.getTitle());
			hander.tv_value.setText(bean.getFee());
			return convertView;
		}
		
	};
	
	/**
	 * Caches the two text views of one row layout so getView can set them directly.
	 */
	class ViewHander{
		TextView tv_title;
		TextView tv_value;
		
		public ViewHander(View convertView){
			tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			tv_value=(TextView)convertView.findViewById(R.id.tv_value);
		}
	}
}
