/*
 * Shows a grid of recent visitors' avatars, holding at most twelve entries. onFinishInflate binds
 * the grid to an adapter over the shared data list, setData refills that list and refreshes the
 * adapter, and a tap on a cell opens the user detail screen for that entry's "browserId".
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class LayoutRecentVisitors extends LinearLayout implements AdapterView.OnItemClickListener {
	private CommonAdapter adapter;
	private GridView gvVisitors;
	private Context context;
	/**
	 * Cap on how many visitors setData keeps; larger inputs are cut to their first MAX_SIZE
	 * entries.
	 */
	private int MAX_SIZE = 12;

	private List<JSONObject> data = new ArrayList<JSONObject>();

	public LayoutRecentVisitors(Context context) {
		super(context);
		this.context = context;
	}

	public LayoutRecentVisitors(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LayoutRecentVisitors(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void onFinishInflate() {
		// In the layout editor the grid and adapter are not set up, so adapter stays null there.
		if (!isInEditMode()) {
			gvVisitors = (GridView) findViewById(R.id.gv_recent_visitors);
			adapter = new CommonAdapter<JSONObject>(getContext(), data, R.layout.item_rencent_visitors) {
				@Override
				public void convert(CommonViewHolder helper, JSONObject item) {
					// Builds the avatar URL from the item's "browserIcon" field and uses the
					// default avatar as the placeholder.
					helper.loadImage(R.id.iv_user_head,
							Constant.BuildIconUrl.getUserIconUrl(item.getString("browserIcon")),
							R.drawable.default_avatar);
				}
			};
			gvVisitors.setAdapter(adapter);
			gvVisitors.setOnItemClickListener(this);
		}
	}

	/**
	 * Needs onFinishInflate to have created the adapter first. A null list leaves the current
	 * contents untouched; for example, 20 entries keep indices 0 to 11, and 5 entries keep all 5.
	 */
	public void setData(List<JSONObject> friends) {
		if (friends != null) {
			if (friends.size() > MAX_SIZE) {
				data.clear();
				for (int i = 0; i < MAX_SIZE; i++) {
					JSONObject friend = friends.get(i);
					data.add(friend);
				}
			} else {
				data.clear();
				data.addAll(friends);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is backed by data, so position maps straight to the same JSONObject that
		// setData stored.
		String friendId = ((JSONObject) adapter.getItem(position)).getString("browserId");
		Intent intent = new Intent(context, UserDetailActivity.class);
		intent.putExtra("friendId", friendId);
		context.startActivity(intent);
	}
}
