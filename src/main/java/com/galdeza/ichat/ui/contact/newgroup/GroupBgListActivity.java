/*
 * Lets the user pick a chat background for one group from a grid. The grid starts with a "no
 * background" entry, then the themes stored for the group, and the themes returned by the
 * QUERYGROUPTHEMELIST request are added after those. The request is sent with the highest stampVer
 * held locally, and its results are both added to the grid and saved. A tap writes the choice to
 * the group and theme tables, posts GroupChatEvent updates and sets a shared flag. It then
 * finishes this screen together with GroupSetBgActivity and GroupInfoActivity.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class GroupBgListActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {
	private GridView gridView;
	private List<GroupBgInfo> groupBgInfos;
	private HttpAPIRequester requester;
	private String groupId;
	private Group group;
	private GridBgAdapter bgAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_bg_list);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.TITLE_TEXT);
		titleTextView.setText("选择背景图");
		groupId = getIntent().getStringExtra("groupId");
		gridView = (GridView) findViewById(R.id.groupbg_gridview);
		requester = HttpAPIRequester.getInstance();
		// The group row is needed both to tick the default entry and to store the chosen icon on
		// click.
		group = GroupDBManager.getManager().queryGroup(groupId);
		groupBgInfos = GroupBgDBManager.getManager().queryList(groupId);
		// This entry stands for "no background". It has no icon, so the adapter paints it grey,
		// and it starts ticked only when the group has no bgpic.
		GroupBgInfo bgInfo = new GroupBgInfo();
		bgInfo.setDefaultBg(true);
		if (StringUtils.isEmpty(group.getBgpic())) {
			bgInfo.setSelected(1);
		} else {
			bgInfo.setSelected(0);
		}
		// Click matching never compares this keyId, because a match requires both entries to have
		// isDefaultBg false.
		bgInfo.setKeyId(888);
		bgInfo.setGroupId(groupId);
		// Index 0 makes it the first tile, and the click loop visits it first, which the loop's
		// ordering depends on.
		groupBgInfos.add(0,bgInfo);
		bgAdapter = new GridBgAdapter();
		gridView.setAdapter(bgAdapter);

		// Read once, before any server data is saved, and sent as the request parameter below.
		final long stampVer = GroupBgDBManager.getManager().getMaxStampVer(
				group.getKeyId());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every entry is visited on each click. When a theme other than the default entry
				// is clicked, entries whose keyId matches it are ticked and their icon becomes the
				// group background. All other stored entries are unticked.
				for (GroupBgInfo bgInfo : groupBgInfos) {
					// Trace for a tap on position 2 (keyId 5), with stored keyIds 3 and 5 after
					// the default entry. Index 0 (default) clears bgpic and posts an event. Index
					// 1 is unticked and saved. Index 2 is ticked, bgpic becomes its icon, the
					// group is saved and a second event is posted. The last write wins, so the
					// theme's icon stays.
					if (bgInfo.getKeyId() == groupBgInfos.get(position)
							.getKeyId() && !bgInfo.isDefaultBg()
							&& !groupBgInfos.get(position).isDefaultBg()) {
						bgInfo.setSelected(1);
						bgInfo.setGroupId(groupId);
						group.setBgpic(bgInfo.getBgicon());
						GroupDBManager.getManager().updateGroup(group);
						GroupBgDBManager.getManager().Update(bgInfo);
						GroupChatEvent event = new GroupChatEvent(groupId);
						event.setGroupDataChanged(true);
						EventBus.getDefault().post(event);
					} else if (bgInfo.isDefaultBg()) {
						group.setBgpic("");
						GroupDBManager.getManager().updateGroup(group);
						GroupChatEvent event = new GroupChatEvent(groupId);
						event.setGroupDataChanged(true);
						EventBus.getDefault().post(event);
					} else {
						bgInfo.setSelected(0);
						bgInfo.setGroupId(groupId);
						GroupBgDBManager.getManager().Update(bgInfo);
					}
				}
				// The flag is left in the application-wide map under "groupDataChanged", in
				// addition to the posted events.
				GaldezaApplication.cacheBooleanMap.put("groupDataChanged",
						true);
				// Both static references must point to live activities when this runs, or the call
				// throws a NullPointerException.
				GroupSetBgActivity.mActivity.finish();
				GroupInfoActivity.mActivity.finish();
				finish();
			}
		});
		showProgressDialog("数据获取中...");
		// apiParams comes from the base class and is shared. It is cleared so that only stampVer
		// goes out, and getRequestParams hands it to the requester.
		apiParams.clear();
		apiParams.put("stampVer", stampVer + "");
		// This activity passes itself, so the requester reports back through onSuccess or
		// onFailed. Both of those close the progress dialog.
		requester.execute(URLConstant.QUERYGROUPTHEMELIST, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Any other URL or code only closes the dialog. The grid then keeps just the default entry
		// and the stored themes.
		if (url.equals(URLConstant.QUERYGROUPTHEMELIST) && code.equals("200")) {
			String dataList = JSONObject.parseObject(data.toString()).getString(
					"dataList");
			// Parsed by field name into GroupBgInfo. isDefaultBg stays false, and selected stays 0
			// unless the JSON sets it.
			List<GroupBgInfo> mList = JSONObject.parseArray(dataList,
					GroupBgInfo.class);
			if (mList.size() > 0) {
				groupBgInfos.addAll(mList);
			}
			// The save runs even when the returned list is empty, and it is tied to this screen's
			// groupId.
			GroupBgDBManager.getManager().saveGroupList(mList, groupId);
			// The grid is redrawn so the appended themes become tiles after the stored ones.
			bgAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequest(String url) {

	}

	@Override
	public void onFailed(Exception error, String url) {
		hideProgressDialog();
		showToask("数据请求失败,请检查网络连接!");

	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	private class GridBgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count includes the default entry added in onCreate.
			return groupBgInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads groupBgInfos by position itself, so it never uses this null
			// or the item id of 0 below.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled tiles keep their child views in the ViewHolder tag, which avoids looking
			// them up again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.groupbggrid_item, null);
				viewHolder.cornerImageView = (CornerImageView) convertView
						.findViewById(R.id.bgimage_view);
				viewHolder.selectedImg = (ImageView) convertView
						.findViewById(R.id.isselected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (groupBgInfos.get(positon).getSelected() == 1) {
				viewHolder.selectedImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedImg.setVisibility(View.GONE);
			}
			// Tiles with an icon load the URL built by BuildIconUrl and use a circle placeholder
			// meanwhile. Tiles without one, such as the default entry, get a flat light-grey fill.
			if (StringUtils.isNotEmpty(groupBgInfos.get(positon).getBgicon())) {
				viewHolder.cornerImageView.load(Constant.BuildIconUrl
						.getIconUrl(groupBgInfos.get(positon).getBgicon()),
						R.drawable.circle_default_bg);
			} else {
				viewHolder.cornerImageView.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
			}
			return convertView;
		}

	}

	/**
	 * Caches the two child views of a tile between getView calls.
	 */
	private class ViewHolder {
		private CornerImageView cornerImageView;
		private ImageView selectedImg;
	}

}
