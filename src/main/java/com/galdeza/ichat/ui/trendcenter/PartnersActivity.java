/*
 * Shows the current user's partner summary and a grid of their direct partners. onCreate loads the
 * current user, builds the adapter over the shared dirs list, binds the views and then sends a
 * PARTNERS_INFO request carrying the user's keyId in apiParams, which getRequestParams returns.
 * onSuccess parses the reply into a Partner for the header texts and into DirectPartners entries
 * that are copied into dirs. Because the adapter reads that same list, notifyDataSetChanged is
 * enough to redraw the grid. Tapping a cell opens the partner's details, or passes dirs through
 * cacheMap to the full list screen.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.DirectPartners;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.PopupWindowPartner;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnersActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {
	private TextView mTvlevel;
	private TextView mTvToday_Number;
	private TextView mTv_number_directly;
	private TextView mTv_number_associated;
	private TextView mGold_y;
	private TextView mGold_a;
	private GridAdapter mGrid;
	private GridView mGvmember;
	private HttpAPIRequester mRequester;
	private ImageView mBtnRight;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partners);
		user = UserDBManager.getManager().getCurrentUser();
		mRequester = HttpAPIRequester.getInstance();
		// dirs is built by its field initializer before onCreate runs, so the adapter gets a
		// non-null list. It keeps this same reference, so the in-place clear and addAll calls in
		// onSuccess reach the grid.
		mGrid = new GridAdapter(dirs);
		initviews();
		initData();
	}

	private void initviews() {
		mTvlevel = (TextView) findViewById(R.id.tv_level);
		mTvToday_Number = (TextView) findViewById(R.id.tv_number_today);
		mBtnRight = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
		mBtnRight.setBackgroundResource(R.drawable.ic_down_arrow);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);
		mTv_number_directly = (TextView) findViewById(R.id.tv_number_directly);
		mTv_number_associated = (TextView) findViewById(R.id.tv_number_associated);

		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = ((Button) findViewById(R.id.TOP_BACK_BUTTON));
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.TITLE_TEXT);
		title.setText("合作伙伴");
		title.setVisibility(View.VISIBLE);

		mGold_y = (TextView) findViewById(R.id.tv_gold_y);
		mGold_a = (TextView) findViewById(R.id.tv_gold_a);
		mGvmember = (GridView) findViewById(R.id.gv_member);
		mGvmember.setAdapter(mGrid);
		// The grid stays hidden until a response supplies at least one partner.
		mGvmember.setVisibility(View.GONE);

	}

	/**
	 * 获取合作伙伴数据
	 */
	private void initData() {
		// apiParams is reused between requests, so it is cleared first to keep keys from an
		// earlier call out of this one.
		apiParams.clear();
		// The current user from UserDBManager must be non-null here, or reading keyId throws.
		apiParams.put("userId", user.keyId);
		mRequester.execute(null, null, URLConstant.PARTNERS_INFO, this);

	}

	/**
	 * The list is only changed in place and is never reassigned, because GridAdapter and the
	 * cacheMap entry both hold this reference.
	 */
	private ArrayList<DirectPartners> dirs = new ArrayList<DirectPartners>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_IMAGEVIEW:
			// The popup is anchored to the header view.
			PopupWindowPartner.showWindow(this, findViewById(R.id.header));
			break;

		}

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Two endpoints are handled. The PARTNERS_DIRECTPARTNERS branch gets a list that is
		// already parsed, while PARTNERS_INFO carries raw JSON text in data.
		if (url.equals(URLConstant.PARTNERS_INFO)) {
			// Result codes are compared as strings. A code other than the four handled here is
			// ignored without feedback.
			if (code.equals("200")) {
				F.out(data);
				if (data != null) {
					try {
						// data is cast to String. Any missing key read with getString, getInt or
						// getJSONArray throws JSONException, which is caught below. If
						// isCooSonList is missing, the header texts are already filled but the
						// grid is left unchanged.
						JSONObject ob = new JSONObject((String) data);
						Partner p = new Partner();
						p.setName(ob.getString("name"));
						p.setYesIn(ob.getString("yesIn"));
						p.setLv(ob.getInt("lv"));
						p.setLvName(ob.getString("lvName"));
						p.setYesChildNum(ob.getString("yesChildNum"));
						p.setSex(ob.getString("sex"));
						p.setProfitTotle(ob.getString("profitTotle"));
						p.setSonNum(ob.getString("sonNum"));
						p.setChildNum(ob.getString("childNum"));
						// Wraps the level name in red font markup, followed by a gray label, which
						// Html.fromHtml turns into styled text.
						String str = "<font color='red'>" + p.getLvName()
								+ "</><font color='gray'>合作伙伴</>";
						mTvlevel.setText(Html.fromHtml(str));

						mTvToday_Number.setText(p.getYesChildNum());
						mTv_number_directly.setText(p.getSonNum());

						mTv_number_associated.setText(p.getChildNum());

						mGold_y.setText(p.getYesIn());
						mGold_a.setText(p.getProfitTotle());

						JSONArray jsonArray = ob.getJSONArray("isCooSonList");
						DirectPartners partners;
						com.alibaba.fastjson.JSONObject coosonlist;
						ArrayList<DirectPartners> arrayList = new ArrayList<DirectPartners>();
						// Each array element is turned back into text and parsed again with
						// fastjson. There, getString returns null for an absent key instead of
						// throwing, so a partner with missing fields still gets added.
						for (int i = 0; i < jsonArray.length(); i++) {
							coosonlist = com.alibaba.fastjson.JSONObject.parseObject(jsonArray
									.get(i).toString());
							partners = new DirectPartners();
							partners.setBirthday(coosonlist
									.getString("birthday"));
							partners.setDirectPartnersNum(coosonlist
									.getString("isCooSonNum"));
							partners.setLv(coosonlist.getInteger("lv"));
							partners.setName(coosonlist.getString("name"));
							partners.setLvName(coosonlist.getString("lvName"));
							partners.setIcon(coosonlist.getString("icon"));
							partners.setSex(coosonlist.getString("sex"));
							partners.setSunPartnersNum(coosonlist
									.getString("fourChildNum"));
							partners.setUserId(coosonlist.getString("keyId"));

							arrayList.add(partners);

						}
						// An empty partner array keeps the previous dirs contents and the grid's
						// current visibility.
						if (arrayList.size() != 0) {
							dirs.clear();
							dirs.addAll(arrayList);

							if (!dirs.isEmpty()) {
								mGvmember.setVisibility(View.VISIBLE);
								mGrid.notifyDataSetChanged();

							}
						}

					} catch (JSONException e) {
						// Parse failures are only logged, and the screen keeps whatever was set
						// before the exception.
						e.printStackTrace();
					}

				}
			} else if (code.equals("500")) {

				Toast.makeText(GaldezaApplication.getInstance(), "请求数据失败",
						Toast.LENGTH_SHORT).show();

			} else if (code.equals("1034")) {
				Toast.makeText(GaldezaApplication.getInstance(),
						"您不是合作伙伴,不能使用本功能", Toast.LENGTH_SHORT).show();
			} else if (code.equals("1036")) {
				Toast.makeText(GaldezaApplication.getInstance(), "您的合作伙伴资格已暂停",
						Toast.LENGTH_SHORT).show();

			}
		} else if (url.equals(URLConstant.PARTNERS_DIRECTPARTNERS)) {
			if (code.equals("200")) {

				// This is an unchecked cast of the requester's list. A null list is ignored, and
				// the grid is shown and refreshed only when the new contents are non-empty.
				ArrayList<DirectPartners> arrayList = (ArrayList<DirectPartners>) list;

				if (arrayList != null) {
					dirs.clear();
					dirs.addAll(arrayList);

					if (!dirs.isEmpty()) {
						mGvmember.setVisibility(View.VISIBLE);
						mGrid.notifyDataSetChanged();

					}
				}

			}

		}

	}

	/**
	 * Shows at most nine partners followed by one "more" cell. The cell at index dirs.size(), or
	 * at index 9, opens the full list.
	 */
	class GridAdapter extends BaseAdapter {
		ArrayList<DirectPartners> dirs;

		public GridAdapter(ArrayList<DirectPartners> dirs) {
			this.dirs = dirs;
		}

		/**
		 * Worked counts: 0 partners gives 0 cells, 4 partners give 5 cells (4 plus the more cell),
		 * 9 give 10, and 15 give 10 (nine partners plus the more cell).
		 */
		@Override
		public int getCount() {
			if (dirs != null && !dirs.isEmpty()) {
				if (dirs.size() <= 9) {
					return dirs.size() + 1;
				} else {
					return 10;
				}
			} else {
				return 0;
			}

		}

		/**
		 * getItem and getItemId return placeholders. getView indexes dirs by position directly.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHandle item;
			// The view holder is cached in the tag. Every branch below sets the icon, the click
			// listener and both visibilities again, because a recycled view still carries the
			// state of its previous cell.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.direct_grid_item, null);
				item = new ItemHandle(convertView);
				convertView.setTag(item);
			} else {
				item = (ItemHandle) convertView.getTag();
			}
			// With 4 partners, positions 0 to 3 show partners and position 4 is the more cell.
			// With 12 partners, the else branch handles positions 0 to 8 as partners and 9 as
			// more.
			if (dirs.size() <= 9) {
				if (position < dirs.size()) {
					ImageLoader.getInstance().displayImage(
							Constant.BuildIconUrl.getIconUrl(dirs.get(position)
									.getIcon()), item.icon);
					item.tv_all.setText(dirs.get(position)
							.getDirectPartnersNum());
					item.tv_y.setText(dirs.get(position).getSunPartnersNum());
					item.tv_all.setVisibility(View.VISIBLE);
					item.tv_y.setVisibility(View.VISIBLE);
					item.icon
							.setOnClickListener(new ItemOnclick2user(dirs.get(
									position).getUserId()));

				} else {
					item.icon.setImageResource(R.drawable.parter_icon_more);
					item.icon.setOnClickListener(new ItemOnclick2ntent());
					item.tv_all.setVisibility(View.GONE);
					item.tv_y.setVisibility(View.GONE);

				}
			} else {

				// the last of the 10 cells opens the full list
				if (position < 9) {
					ImageLoader.getInstance().displayImage(
							Constant.BuildIconUrl.getIconUrl(dirs.get(position)
									.getIcon()), item.icon);
					item.icon
							.setOnClickListener(new ItemOnclick2user(dirs.get(
									position).getUserId()));
					item.tv_all.setText(dirs.get(position)
							.getDirectPartnersNum());
					item.tv_y.setText(dirs.get(position).getSunPartnersNum());
					item.tv_all.setVisibility(View.VISIBLE);
					item.tv_y.setVisibility(View.VISIBLE);
				} else {
					item.icon.setImageResource(R.drawable.parter_icon_more);
					item.icon.setOnClickListener(new ItemOnclick2ntent());
					item.tv_all.setVisibility(View.GONE);
					item.tv_y.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

	}

	/**
	 * intent is not declared in this class, so this listener writes to an inherited field.
	 */
	class ItemOnclick2ntent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			intent = new Intent(PartnersActivity.this,
					ParterListActivity.class);
			// The whole dirs list, including entries past the ninth, is passed by reference
			// through the application cache. The Intent itself carries no extras.
			GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.ParterList, dirs);

			startActivity(intent);
		}

	}

	class ItemOnclick2user implements View.OnClickListener {
		String userID;

		public ItemOnclick2user(String userID) {
			super();
			this.userID = userID;
		}

		@Override
		public void onClick(View v) {
			// Opens the detail screen with the partner's keyId under the extra "friendId".
			intent = new Intent(PartnersActivity.this, UserDetailActivity.class);
			intent.putExtra("friendId", userID);
			startActivity(intent);
		}

	}

	/**
	 * Holds the three child views of one grid cell, so a recycled cell is not searched with
	 * findViewById again.
	 */
	class ItemHandle {
		ImageView icon;
		TextView tv_all;
		TextView tv_y;

		public ItemHandle(View v) {
			icon = (ImageView) v.findViewById(R.id.img_p);
			tv_all = (TextView) v.findViewById(R.id.tv_all);
			tv_y = (TextView) v.findViewById(R.id.tv_y);

		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		// The same message is shown for a failure on either endpoint.
		showToask("网络连接失败，请重试");

	}

	@Override
	public Map<String, Object> getRequestParams() {

		return apiParams;
	}

	/**
	 * Nothing is done when a request starts.
	 */
	@Override
	public void onRequest(String url) {

	}

	/**
	 * 合作伙伴信息
	 * 
	 */
	public class Partner {
		/**
		 * Every count and amount is held as a String exactly as it came from JSON, so the values
		 * go straight to setText. Only lv is numeric. An instance lives only inside onSuccess.
		 */
		String childNum;
		String sonNum;
		String name;
		String lvName;
		int lv;
		String sex;
		String profitTotle;
		String yesChildNum;
		String yesIn;

		public String getChildNum() {
			return childNum;
		}

		public void setChildNum(String childNum) {
			this.childNum = childNum;
		}

		public String getSonNum() {
			return sonNum;
		}

		public void setSonNum(String sonNum) {
			this.sonNum = sonNum;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLvName() {
			return lvName;
		}

		public void setLvName(String lvName) {
			this.lvName = lvName;
		}

		public int getLv() {
			return lv;
		}

		public void setLv(int lv) {
			this.lv = lv;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getProfitTotle() {
			return profitTotle;
		}

		public void setProfitTotle(String profitTotle) {
			this.profitTotle = profitTotle;
		}

		public String getYesChildNum() {
			return yesChildNum;
		}

		public void setYesChildNum(String yesChildNum) {
			this.yesChildNum = yesChildNum;
		}

		public String getYesIn() {
			return yesIn;
		}

		public void setYesIn(String yesIn) {
			this.yesIn = yesIn;
		}

		@Override
		public String toString() {
			return "Partner [childNum=" + childNum + ", sonNum=" + sonNum
					+ ", name=" + name + ", lvName=" + lvName + ", lv=" + lv
					+ ", sex=" + sex + ", profitTotle=" + profitTotle
					+ ", yesChildNum=" + yesChildNum + ", yesIn=" + yesIn + "]";
		}

	}

}
