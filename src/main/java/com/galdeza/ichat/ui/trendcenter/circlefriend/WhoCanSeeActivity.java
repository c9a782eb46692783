/*
 * Lets the user pick one of five visibility options, numbered 0 to 4 in authType, each shown as a
 * row with a check icon; options 2 and 3 expand a tag list and need a chosen tag. The starting
 * option and tag come from GaldezaApplication.cacheMap under "whocansee" and "tag". The Done
 * button returns the choice with result code 88 and the extra "authType", plus "tag" for options 2
 * and 3. Tags are read from the local database first, then fetched from the server on every
 * resume, saved locally and shown through one adapter shared by both lists.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.wiget.AListView;

import java.util.List;
import java.util.Map;

public class WhoCanSeeActivity extends CommonBaseActivity implements HttpAPIResponser, View.OnClickListener {
	private AListView aListView;
	private AListView aListView2;
	private RelativeLayout somefriendsee_layout;
	private RelativeLayout allcansee_layout;
	private RelativeLayout onlyfriendcansee_layout;
	private RelativeLayout notfriendsee_layout;
	private RelativeLayout private_layout;

	private HttpAPIRequester requester;
	private TagsListAdapter adapter;
	/**
	 * Both this and tagsList are read from the local database when the activity object is built,
	 * before onCreate. tagsList is the same list the adapter shows.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private List<CircleTags> tagsList = CircleTagsDBManager.getManager().queryList();
	private TextView editTagTv;
	private View footView;
	private CircleTags circleTags;
	/**
	 * Only one of the two tag lists is expanded at a time.
	 */
	private boolean someCanSeeShow = false;
	private boolean friendnotseeShow = false;
	private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
	/**
	 * Parallel to imageviewList: 0 marks the selected option's index and 1 marks every other.
	 */
	private int[] selectList;
	private ImageView[] imageviewList;
	/**
	 * Index of the chosen option row, in the order the onClick cases set it; this is what the Done
	 * button returns.
	 */
	private int authType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_who_can_see);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("谁可见");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setText("完成");
		rightBtn.setTextSize(12);
		rightBtn.setLayoutParams(new LinearLayout.LayoutParams(100, 60));
		rightBtn.setBackgroundResource(R.drawable.btngreen_shape_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		aListView = (AListView) findViewById(R.id.somefriend_listview);
		somefriendsee_layout = (RelativeLayout) findViewById(R.id.somefriendsee_layout);
		allcansee_layout = (RelativeLayout) findViewById(R.id.allcansee_layout);
		onlyfriendcansee_layout = (RelativeLayout) findViewById(R.id.onlyfriendsee_layout);
		notfriendsee_layout = (RelativeLayout) findViewById(R.id.notfriendsee_layout);
		private_layout = (RelativeLayout) findViewById(R.id.private_layout);
		imageView1 = (ImageView) findViewById(R.id.allcansee_icon);
		imageView2 = (ImageView) findViewById(R.id.onlyfriend_icon);
		imageView3 = (ImageView) findViewById(R.id.somefriend_icon);
		imageView4 = (ImageView) findViewById(R.id.notfriend_icon);
		imageView5 = (ImageView) findViewById(R.id.private_icon);
		aListView2 = (AListView) findViewById(R.id.friendnotsee_listview);
		inidata();
		somefriendsee_layout.setOnClickListener(this);
		allcansee_layout.setOnClickListener(this);
		onlyfriendcansee_layout.setOnClickListener(this);
		notfriendsee_layout.setOnClickListener(this);
		private_layout.setOnClickListener(this);

		footView = getLayoutInflater().inflate(R.layout.tagslistview_footview, null);
		// Each list has its own footer view, and the same adapter serves both lists, so picking a
		// tag in either list sets the one shared choice.
		aListView.addFooterView(footView);
		View footView2 = getLayoutInflater().inflate(R.layout.tagslistview_footview, null);
		footView2.findViewById(R.id.edittag_tv).setOnClickListener(this);
		aListView2.addFooterView(footView2);
		adapter = new TagsListAdapter(this, tagsList);
		aListView.setAdapter(adapter);
		aListView2.setAdapter(adapter);
		// A tag cached from an earlier choice is preselected by putting it where the adapter looks
		// for the chosen tag.
		circleTags = (CircleTags) GaldezaApplication.cacheMap.get("tag");
		if (circleTags != null) {
			adapter.tagMap.put("tagChoosed", circleTags);
			adapter.notifyDataSetChanged();
		}
		editTagTv = (TextView) footView.findViewById(R.id.edittag_tv);
		editTagTv.setOnClickListener(this);
		requester = HttpAPIRequester.getInstance();

	}

	/**
	 * 链接服务器
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The shared apiParams is cleared and refilled on each resume, so coming back from the tag
		// screens fetches the tags again; getRequestParams returns this same map.
		apiParams.clear();
		apiParams.put("userId", user.keyId);
		apiParams.put("submitTime", "0");
		requester.execute(URLConstant.CIRCLETAG_QUERYTAG_URL, this);
	}

	private void inidata() {
		selectList = new int[] { 0, 1, 1, 1, 1 };
		imageviewList = new ImageView[] { imageView1, imageView2, imageView3, imageView4, imageView5 };
		// Unboxing needs an Integer under "whocansee" in the cache; a value outside 0 to 4 selects
		// no option.
		authType = (Integer) GaldezaApplication.cacheMap.get("whocansee");
		if (authType == 0) {
			setSelectedView(0);
		} else if (authType == 1) {
			setSelectedView(1);
		} else if (authType == 2) {
			setSelectedView(2);
		} else if (authType == 3) {
			setSelectedView(3);
		} else if (authType == 4) {
			setSelectedView(4);
		}
	}

	/**
	 * 设置选中的效果 与初始信息
	 * 
	 * @param position
	 */
	private void setSelectedView(int position) {
		// Moves the single selection: going from option 0 to 3, index 0 is reset to 1 and its icon
		// hidden, then index 3 becomes 0 and its icon is shown.
		for (int i = 0; i < selectList.length; i++) {
			if (selectList[i] == 0) {
				selectList[i] = 1;
				imageviewList[i].setVisibility(View.INVISIBLE);
			}
		}
		selectList[position] = 0;
		imageviewList[position].setVisibility(View.VISIBLE);
	}

	/**
	 * 接受数据回调
	 */
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// Only a tag query answered with "200" is handled. An empty "dataList" keeps the tags
		// already shown; a non-empty one replaces the list in place, saves it and redraws both
		// lists.
		if (url.equals(URLConstant.CIRCLETAG_QUERYTAG_URL) && code.equals("200")) {
			String dataList = JSONObject.parseObject(data.toString()).getString("dataList");
			List<CircleTags> mList = JSONObject.parseArray(dataList, CircleTags.class);
			if (mList.size() > 0) {
				tagsList.clear();
				tagsList.addAll(mList);
				CircleTagsDBManager.getManager().save(tagsList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFailed(Exception ex, String url) {
		
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
	}

	private Button rightBtn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.allcansee_layout:
			authType = 0;
			setSelectedView(0);
			break;
		case R.id.onlyfriendsee_layout:
			authType = 1;
			setSelectedView(1);
			break;
		// Collapses the other list and toggles this one, so a second tap hides it again; with no
		// tags at all, TagsEditActivity opens.
		case R.id.somefriendsee_layout:
			authType = 2;
			setSelectedView(2);
			aListView2.setVisibility(View.GONE);
			friendnotseeShow = false;
			if (someCanSeeShow) {
				aListView.setVisibility(View.GONE);
				someCanSeeShow = false;
			} else {
				aListView.setVisibility(View.VISIBLE);
				someCanSeeShow = true;
			}
			if (tagsList.size() == 0) {
				Intent intent = new Intent(this, TagsEditActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.notfriendsee_layout:
			authType = 3;
			setSelectedView(3);
			aListView.setVisibility(View.GONE);
			someCanSeeShow = false;
			if (friendnotseeShow) {
				aListView2.setVisibility(View.GONE);
				friendnotseeShow = false;
			} else {
				aListView2.setVisibility(View.VISIBLE);
				friendnotseeShow = true;
			}
			if (tagsList.size() == 0) {
				Intent intent = new Intent(this, TagsEditActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.private_layout:
			authType = 4;
			setSelectedView(4);
			break;
		// Options 2 and 3 stay here with a toast until a tag is chosen; both of their branches
		// break out of the switch, so the lines after the if run only for options 0, 1 and 4.
		case R.id.TOP_RIGHT_BUTTON:
			Intent intent = new Intent();
			CircleTags cTags = adapter.tagMap.get("tagChoosed");
			if (authType == 2 || authType == 3) {
				if (cTags == null) {
					showToask("请选择标签!");
					break;
				} else {
					intent.putExtra("authType", authType);
					intent.putExtra("tag", cTags);
					setResult(88, intent);
					finish();
					break;
				}
			}
			intent.putExtra("authType", authType);
			setResult(88, intent);
			finish();
			break;
		case R.id.edittag_tv:
			Intent intent2 = new Intent(this, TagsListActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
