/*
 * Binds a list of LocalFaceGroup rows to the sort screen. Each row reuses the download item layout
 * with the delete button hidden and the drag handle shown, and loads the pack icon and name.
 * remove and insert change the shared list and refresh the view. Moving a row is therefore
 * remove(from) followed by insert(item, to).
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.component.WebImageView;

import java.util.List;

/**
 * 表情排序列表：每行一个本地表情包（图标、名称、拖动把手），拖放时移动行。
 */
public class LocalFaceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LocalFaceGroup> mList;

	public LocalFaceAdapter(Context context, List<LocalFaceGroup> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}

	public void insert(LocalFaceGroup item, int position) {
		mList.add(position, item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.downloaditem, parent, false);
			// This runs only when inflating, and recycled rows keep these visibilities, so every
			// row shows the same controls.
			convertView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
			convertView.findViewById(R.id.drag_handle).setVisibility(View.VISIBLE);
		}
		((WebImageView) convertView.findViewById(R.id.iv_app_ico)).load(
				Constant.BuildIconUrl.getIconUrl(mList.get(position).getIcon()), R.drawable.circle_default_bg);
		((TextView) convertView.findViewById(R.id.tv_app_name)).setText(mList.get(position).getName());
		return convertView;
	}
}
