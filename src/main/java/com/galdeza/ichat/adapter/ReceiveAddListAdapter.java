/*
 * Shows the receiving addresses as a single-choice list, where a row's radio button is checked
 * when its position equals the static cur_pos. Tapping a row stores its position in both cur_pos
 * and ReceiveAddActivity.position, then redraws so the previously chosen row unchecks. Because
 * cur_pos is static, its value outlives any one adapter; its starting 0 checks the first row.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.ReceiveAddress;
import com.galdeza.ichat.ui.more.mall.ReceiveAddActivity;

import java.util.List;

/**
 * 收货地址列表：点一行即选中它（cur_pos，同时写入 ReceiveAddActivity.position 供确认、修改、删除用）。
 */
public class ReceiveAddListAdapter extends BaseAdapter {

	/** 选中的行 */
	public static int cur_pos = 0;

	private LayoutInflater inflater;
	private List<ReceiveAddress> mList;

	public ReceiveAddListAdapter(Context context, List<ReceiveAddress> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ReceiveAddress getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_receive_add, parent, false);
		}
		// A default address (isDefault == 1) gets a "[默认] " prefix in front of the recipient and
		// phone.
		ReceiveAddress address = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_receive_person)).setText((address.isDefault == 1 ? "[默认] " : "") + address.recPerson + "  " + address.phone);
		((TextView) convertView.findViewById(R.id.tv_receive_address)).setText(address.address);
		((RadioButton) convertView.findViewById(R.id.rb_receive_selected)).setChecked(position == cur_pos);
		// A new listener is set on every bind because a recycled row would otherwise keep the
		// position of the row it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cur_pos = position;
				ReceiveAddActivity.position = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
