/*
 * Lets the user view and edit the list of friend IDs blocked from their circle posts. The screen
 * loads the current list from the server into mSelectedFriends and shows it in a grid. Picking
 * more friends appends to that list, and the delete badges remove from it. "完成" sends the whole
 * list back to the server. The adapter holds the same list object as the activity, so every change
 * made through either reference is seen by both.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @discription 微友圈黑名单人员添加、删除
 *
 */
public class TheblacklistActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {

	private GridView mGrid;
	private ImageView mBack;
	private GridAdapter mAdapter;
	/**
	 * The adapter renders this exact list instance, so it must be changed in place, never
	 * reassigned.
	 */
	private ArrayList<String> mSelectedFriends = new ArrayList<String>();//保存后 的人员ID
	HttpAPIRequester mRequester;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theblacklist);
		mSelectedFriends.clear();
		// 初始化人员
		mRequester = HttpAPIRequester.getInstance();
		initViews();
	}

	private void initViews() {
		mGrid = (GridView) findViewById(R.id.gv_group_member);
		mAdapter = new GridAdapter(mSelectedFriends);
		mGrid.setAdapter(mAdapter);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		mBack = (ImageView) findViewById(R.id.TOP_LEFT_IMAGEVIEW);
		mBack.setVisibility(View.VISIBLE);
		mBack.setImageResource(R.drawable.ic_back);
		mBack.setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("微友圈黑名单");
		Button rightBtn = ((Button) findViewById(R.id.TOP_RIGHT_BUTTON));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("完成");
		rightBtn.setOnClickListener(this);

		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser()
				.getId());
		showProgressDialog("加载中，请稍等...");
		// The type reference makes the response parse as a list of ID strings, which onSuccess
		// reads from companyArray.
		mRequester.execute(null, new TypeReference<ArrayList<String>>() {}.getType(), URLConstant.ARTICLE_BLACKLIST,
				TheblacklistActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_LEFT_IMAGEVIEW:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			apiParams.clear();
			apiParams.put("userId", UserDBManager.getManager()
					.getCurrentUser().getId());
			// ArrayList.toString gives "[12, 34]". Cutting the brackets gives "12, 34", and
			// removing spaces on the next line gives "12,34". An empty list gives "[]", which
			// becomes an empty blackId.
			String str = mSelectedFriends.toString().substring(1, mSelectedFriends.toString().length() - 1);
			apiParams.put("blackId", str.replaceAll(" ", ""));//去掉逗号后的空格

			showProgressDialog("数据提交中，请稍等...");
			mRequester.execute(apiParams, URLConstant.ARTICLE_ADDBLACKLIST,
					TheblacklistActivity.this);
			break;
		}

	}

	@Override
	public void onSuccess(Object result, List<?> companyArray, Page page,
			String info, String urlAPI) {
		hideProgressDialog();
		// One callback serves both requests, so the branch is chosen by the URL that answered. Any
		// code other than "200" only hides the dialog.
		if(urlAPI.equals(URLConstant.ARTICLE_BLACKLIST)) {
			if (info.equals("200")) {
				ArrayList<String> infos = (ArrayList<String>) companyArray;
				// Clearing and refilling keeps the list object the adapter holds, rather than
				// swapping in the parsed one.
				mSelectedFriends.clear();
				mSelectedFriends.addAll(infos);
				mAdapter.notifyDataSetChanged();
			}
			return;
		}
		if(urlAPI.equals(URLConstant.ARTICLE_ADDBLACKLIST)) {
			if (info.equals("200")) {
				showToask("操作成功");
				finish();
			}
			return;
		}
	}

	@Override
	public void onFailed(Exception e, String urlAPI) {
		showToask("加载失败");
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String urlPath) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10086 is checked as a result code, so the chooser started at the add tile must finish
		// with that code for its IDs to arrive. Returned IDs are appended as given.
		if (resultCode == 10086) {
			Bundle bundle = data.getExtras();
			ArrayList<String> ids = bundle.getStringArrayList("ids");
			if (ids != null) {
				mSelectedFriends.addAll(ids);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class GridAdapter extends BaseAdapter {

		ArrayList<String> selectedFriends;

		public GridAdapter(ArrayList<String> mSelectedFriends) {
			selectedFriends = mSelectedFriends;
		}

		// 人员之后多出两格：添加按钮和删除按钮
		@Override
		public int getCount() {
			// Example: three IDs give five cells. Positions 0–2 are friends, 3 is the add tile and
			// 4 is the delete-mode toggle. An empty list still gives the two tiles.
			if (mSelectedFriends != null && !mSelectedFriends.isEmpty()) {
				return mSelectedFriends.size() + 2;
			}
			return 2;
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
			// A new cell is inflated on every call. Each head image is sized to a fifth of the
			// screen width in both directions.
			View view = getLayoutInflater().inflate(R.layout.grid_img, null);
			View deleteView = view.findViewById(R.id.img_delete);
			HeadPictureView headView = (HeadPictureView) view
					.findViewById(R.id.imageView1);
			ScreenInfo info = new ScreenInfo(TheblacklistActivity.this);
			headView.getLayoutParams().width = info.getWidth() / 5;
			headView.getLayoutParams().height = info.getWidth() / 5;
			headView.setLayoutParams(headView.getLayoutParams());

			if (position < selectedFriends.size()) {
				Friend friend = FriendDBManager.getManager()
						.queryFriendByUserId(selectedFriends.get(position));

				// An ID with no local friend record keeps the layout's default image.
				if (friend != null) {
					headView.load(
							Constant.BuildIconUrl.getIconUrl(friend.getWebIcon()), friend.getDefaultIconRID());
				}
				if (mDeleteable) {
					deleteView.setVisibility(View.VISIBLE);
				} else {
					deleteView.setVisibility(View.GONE);
				}
				deleteView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The ID is removed by value with remove(Object), because the argument is
						// a String, not an index. Only the first equal entry goes.
						mSelectedFriends.remove(selectedFriends.get(position));
						mAdapter.notifyDataSetChanged();
					}
				});
			} else if (position == selectedFriends.size()) {
				headView.setImageResource(R.drawable.add_member);
				headView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TheblacklistActivity.this,
								BlackFriendChooseActivity.class);// 添加人员
						// The current list goes to the chooser under "newids". The request code
						// matches the value onActivityResult checks.
						intent.putExtra("newids", mSelectedFriends);
						startActivityForResult(intent, 10086);
					}
				});
			} else {
				headView.setImageResource(R.drawable.min_member_5);
				headView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flipping the flag and redrawing shows or hides the delete badge on every
						// friend cell at once.
						mDeleteable = !mDeleteable;
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			return view;
		}

	}

	/**
	 * Read by every friend cell in getView. Only the last grid tile changes it.
	 */
	boolean mDeleteable = false;
}
