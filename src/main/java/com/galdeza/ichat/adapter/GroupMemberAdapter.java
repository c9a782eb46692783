/*
 * Supplies the cells of a group's member grid: one icon-and-name cell per member, then an add
 * cell, then a remove cell when isFounder is set. Tapping the remove cell toggles the delete
 * badges gathered in mDels. Tapping a badge sends a removal request through HttpAPIRequester, and
 * this adapter's callbacks report progress through the host GroupDetailActivity1, broadcast a
 * change and call its initViews. The add cell finishes the current activity and opens
 * CreateGroupActivity1 with the group and the members' keyIds.
 */
package com.galdeza.ichat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.contact.group.CreateGroupActivity1;
import com.galdeza.ichat.ui.contact.group.GroupDetailActivity1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员列表
 */
public class GroupMemberAdapter extends BaseAdapter implements HttpAPIResponser {
	private ArrayList<Friend> data = new ArrayList<Friend>();// 群成员数据列表
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Delete badges that got a click listener, one per view inflated for a non-founder member;
	 * showDel affects only these.
	 */
	ArrayList<View> mDels = new ArrayList<View>();
	boolean isFounder;
	boolean isDelect;
	Group group;

	public GroupMemberAdapter(Activity context, ArrayList<Friend> data,
			Group group, boolean isFounder) {
		this.context = context;
		// Empties the caller's list and keeps that same list, so whatever the caller adds to it
		// afterwards is what the adapter shows.
		data.clear();
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.isFounder = isFounder;
		this.isDelect = false;
		mDels.clear();
		this.group = group;
		requester = new HttpAPIRequester(this);
		// The cast requires a GroupDetailActivity1 host; any other Activity throws
		// ClassCastException here.
		groupactivity = (GroupDetailActivity1) context;
	}

	@Override
	public int getCount() {
		// With 5 members a founder gets 7 cells (add at 5, remove at 6) and anyone else gets 6; an
		// empty or null list gives 0, so neither the add nor the remove cell appears.
		int count = 0;
		if (data != null) {
			if (isFounder) {
				if (data.size() == 0)
					count = 0;
				else
					count = data.size() + 2;
			} else {
				if (data.size() == 0)
					count = 0;
				else
					count = data.size() + 1;
			}
		}
		return count;
	}

	@Override
	public Friend getItem(int position) {
		// Valid only below data.size(); the positions of the add and remove cells throw
		// IndexOutOfBoundsException.
		return data.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_group_member, null);
			viewHolder.icon = (WebImageView) convertView
					.findViewById(R.id.child_item_head);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.username);
			viewHolder.delImage = (ImageView) convertView
					.findViewById(R.id.del_icon);
			viewHolder.delImage.setVisibility(View.GONE);
			// Runs only when a view is first inflated, and only for members other than the
			// founder. The click listener reads the row position stored in the icon's tag, which
			// is updated each time the view is bound.
			if (position < data.size()
					&& !group.founderId.equals(data.get(position).getId())) {
				mDels.add(viewHolder.delImage);
				viewHolder.delImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						if (pos < data.size()
								&& !group.founderId.equals(data.get(pos).getId())) {
							DoDel(data.get(pos).getId());
						}

					}

				});
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rewritten on every bind so a recycled view's badge listener acts on the row it now
		// shows, not the row it was inflated for.
		viewHolder.delImage.setTag(position);

		// Reachable only for a founder, since only then does getCount add a second extra cell.
		if (position == (data.size() + 1)) {
			viewHolder.icon.load("", R.drawable.min_member_group);// 群成员减少
			viewHolder.name.setText("");
			viewHolder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isDelect = !isDelect;
					showDel(isDelect);
				}

			});
		} else if (position == data.size()) {
			viewHolder.icon.load("", R.drawable.add_member_group);// 群成员增加
			viewHolder.name.setText("");
			viewHolder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CreateGroupActivity1.class);
					intent.putExtra("groupId", group);
					// KeyIds a and b give ",a,b", and substring(1) drops the leading comma to give
					// "a,b"; data is not empty here because an empty list shows no add cell.
					String ids = "";
					for (int i = 0; i < data.size(); i++) {
						ids += "," + data.get(i).keyId;
					}
					String newids = ids.substring(1, ids.length());
					intent.putExtra("newids", newids);
					context.finish();
					context.startActivity(intent);
				}

			});
		} else {
			// Clears a listener that a recycled add or remove cell may have left on the icon, so
			// tapping a member icon does nothing.
			viewHolder.icon.setOnClickListener(null);
			viewHolder.icon.load(Constant.BuildIconUrl.getUserIconUrl(data.get(position)
					.icon), data.get(position).getDefaultIconRID());
			viewHolder.name.setText(data.get(position).getName());
		}

		return convertView;
	}

	public void showDel(boolean isShow) {
		if (isShow) {
			for (int i = 0; i < mDels.size(); i++) {
				mDels.get(i).setVisibility(View.VISIBLE);
			}
		} else {
			for (int i = 0; i < mDels.size(); i++) {
				mDels.get(i).setVisibility(View.GONE);
			}
		}
	}

	class ViewHolder {
		WebImageView icon;
		TextView name;
		ImageView delImage;
	}

	/**
	 * Clears the shared apiParams first so no keys from an earlier request remain;
	 * getRequestParams returns this same map to the requester, and onSuccess or onFailed hides the
	 * dialog shown here.
	 */
	private void DoDel(String userId) {
		apiParams.clear();
		apiParams.put("groupId", group.keyId);
		apiParams.put("founderId", group.founderId);
		apiParams.put("userId", userId);
		requester.execute(apiParams, URLConstant.GROUPMEMBER_GETOUT_URL);
		groupactivity.showProgressDialog("删除中...");
	}

	private HttpAPIRequester requester;
	// 接口请求参数
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	GroupDetailActivity1 groupactivity;

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String urlTag) {
		// The broadcast tells other receivers that data changed, and initViews has the host
		// activity rebuild its screen.
		groupactivity.showToask("删除成功");
		groupactivity.hideProgressDialog();
		// 发送数据变更广播
		BroadcastReceiverUtils.sendBroadcastReceiver(context,
				"com.galdeza.ichat.change");
		groupactivity.initViews();
	}

	@Override
	public void onFailed(Exception exception, String url) {
		groupactivity.showToask("删除失败");
		groupactivity.hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		groupactivity.showToask("正在删除中，请稍等...");
	}
}
