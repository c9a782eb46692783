/*
 * Shows the current user's bank cards in a swipe list and lets them open, add or delete a card. On
 * creation the cards are fetched from the server, and each card-list reply replaces the local card
 * table and rebuilds the adapter. A swipe delete action posts the card's keyId, and any delete
 * reply triggers the same list request again. On resume, a flag in the application-wide boolean
 * cache causes a reload and is then removed.
 */
package com.galdeza.ichat.ui.wealth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.ixvitor.swip.SwipAdapter;
import com.ixvitor.swip.SwipListView;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.BankCardBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.db.BankCardDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBankListActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener ,HttpAPIResponser
{
	private SwipListView mSwip;
	private View mBtnBack;
	private TextView mTitle;
	private Button mBtnRight;
	MyBankAdapter mAdapter;
	/**
	 * Shared with the first adapter until a list reply replaces this field with the returned list.
	 */
	ArrayList<BankCardBean> mBankCards=new ArrayList<BankCardBean>();
	HttpAPIRequester mRequester;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_list);
		mBankCards.clear();
		mRequester=new HttpAPIRequester(this);
		initView();
		showProgressDialog("加载中...", true);
		// apiParams is shared by every request, so it is cleared before each one; otherwise a
		// delete's keyId would stay in the map.
		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
		mRequester.execute(null,new TypeReference<ArrayList<BankCardBean>>(){}.getType(),URLConstant.BANK_CARD_LIST);
	}

	private void initView()
	{
		mAdapter=new MyBankAdapter(this, mBankCards);
		mSwip=(SwipListView) findViewById(R.id.swip_bank_content);
		mSwip.setAdapter(mAdapter);
		mSwip.setOnItemClickListener(this);

		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		mBtnBack=findViewById(R.id.TOP_BACK_BUTTON);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);
		mTitle=(TextView) findViewById(R.id.TITLE_TEXT);
		mTitle.setText("银行卡管理");
		mBtnRight=(Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("添加");
		mBtnRight.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		Intent intent = new Intent(this, BankManagerDetailActivity.class);
		// The position indexes this activity's mBankCards, which onSuccess keeps pointing at the
		// list the adapter shows.
		intent.putExtra("bankCard", mBankCards.get(position));
		startActivity(intent);
	}

	class MyBankAdapter extends SwipAdapter {
		Activity context;
		LayoutInflater mInflater;
		ArrayList<BankCardBean> mBankCards;

		public MyBankAdapter(Activity context, ArrayList<BankCardBean> mBankCards) {
			super(context);
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.mBankCards = mBankCards;
		}

		@Override
		public int getCount() {
			// A null or empty list both give zero rows.
			return mBankCards != null && !mBankCards.isEmpty() ? mBankCards.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows are built from mBankCards by position in generateLeftView, not through this
			// method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		protected View generateLeftView(int position) {
			// The left part shows the holder name, bank name and card number of the card at this
			// position.
			View view = mInflater.inflate(R.layout.bank_list_item, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			tvName.setText(mBankCards.get(position).getRealName());
			TextView tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_name);
			tv_bank_name.setText(mBankCards.get(position).getBankName());
			TextView tv_cardnumber = (TextView) view.findViewById(R.id.tv_cardnumber);
			tv_cardnumber.setText(mBankCards.get(position).getCardNo());
			return view;
		}

		@Override
		protected View generateRightView(final int position) {
			// 使用inflate创建右边部分
			TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.relitem_right, null);

			ScreenInfo screenInfo = new ScreenInfo(context);
			// The delete button is one fifth of the screen width; a width of 1080 gives 216.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenInfo.getWidth() / 5, LinearLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(lp);
			view.setText("删除");
			view.setTextColor(Color.parseColor("#FFFFFF"));
			view.setGravity(Gravity.CENTER);
			view.setBackgroundColor(Color.parseColor("#ff6a7a"));

			// 点击删除该银行卡
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured when the view is built, so the delete sends the
					// keyid of that card.
					doDelect(mBankCards.get(position).getKeyid());
				}
			});
			return view;
		}
	}

	private void doDelect(String kid)
	{
		// Clears the leftover userId before adding userId and keyId; the reply comes back through
		// onSuccess or onFailed with the delete URL.
		apiParams.clear();
		showProgressDialog("正在删除，请稍等...");
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
		apiParams.put("keyId", kid);
		mRequester.execute(apiParams,URLConstant.BANK_CARD_DELETE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.TOP_BACK_BUTTON:
				finish();
				break;
			case R.id.TOP_RIGHT_BUTTON:
				Intent intent = new Intent(this, BankManagerDetailActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onSuccess(Object data, List list, Page page, String code,String url)
	{
		hideProgressDialog();
		if(url.equals(URLConstant.BANK_CARD_LIST) && code.equals("200"))
		{
			// The local card table is overwritten with the server result, keeping it in step for
			// other screens that read it.
			BankCardDBManager.getManager().clear();
			BankCardDBManager.getManager().insert(list);
			// The field now refers to a new list, so a new adapter is built; the old one still
			// holds the previous list.
			mBankCards=(ArrayList<BankCardBean>)list;
			mAdapter=new MyBankAdapter(this, mBankCards);
			mSwip.setAdapter(mAdapter);
		}
		else if(url.equals(URLConstant.BANK_CARD_DELETE))
		{
			// Any delete reply reloads the list, and the progress dialog stays up until that
			// reload answers.
			showProgressDialog("重新加载...");
			apiParams.clear();
			apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
			mRequester.execute(null,new TypeReference<ArrayList<BankCardBean>>(){}.getType(),URLConstant.BANK_CARD_LIST);
		}
	}

	@Override 
	public void onFailed(Exception e, String url)
	{
		hideProgressDialog();
		// Failure toasts depend on which request failed; other URLs only hide the dialog.
		if(url.equals(URLConstant.BANK_CARD_LIST))
			showToask("加载失败");
		else if(url.equals(URLConstant.BANK_CARD_DELETE))
			showToask("刪除失败");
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

	@Override
	protected void onResume()
	{
		super.onResume();
		// Only a true flag triggers a reload. The flag is removed after the request is issued, so
		// each change causes one reload.
		if(GaldezaApplication.cacheBooleanMap.containsKey(GaldezaApplication.CacheMapKeys.ISBANKCARDCHANGE))
		{
			if(GaldezaApplication.cacheBooleanMap.get(GaldezaApplication.CacheMapKeys.ISBANKCARDCHANGE))
			{
				showProgressDialog("加载中...", true);
				apiParams.clear();
				apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
				mRequester.execute(null,new TypeReference<ArrayList<BankCardBean>>(){}.getType(),URLConstant.BANK_CARD_LIST);
				GaldezaApplication.cacheBooleanMap.remove(GaldezaApplication.CacheMapKeys.ISBANKCARDCHANGE);
			}
		}
	}
}
