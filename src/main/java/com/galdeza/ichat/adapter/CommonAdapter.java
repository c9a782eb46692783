/*
 * Generic single-layout adapter. getView gets or creates a CommonViewHolder for mItemLayoutId and
 * passes it with the row's item to the subclass's convert. The row count can be capped with
 * setMaxCount. The list can be replaced through notifyDataSetChanged(List).
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * 单一行布局的通用列表适配器：子类在 convert 中用 CommonViewHolder 填一行。
 * 适配器直接使用调用方的列表，调用方改动列表后 notifyDataSetChanged 即可。可放进 Bundle 交给 Fragment
 * （上下文不随之序列化）。
 */
public abstract class CommonAdapter<T> extends BaseAdapter implements Serializable {

	/**
	 * Transient, so a deserialized adapter starts with a null context and getView restores it from
	 * the parent.
	 */
	protected transient Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;
	/** 最多显示的行数，0 为不限 */
	private int maxCount;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		// A null list gives 0. With 10 items and maxCount 3 the result is 3, and with maxCount 0
		// it is 10.
		int count = mDatas == null ? 0 : mDatas.size();
		return maxCount > 0 ? Math.min(count, maxCount) : count;
	}

	/** 最多显示 maxCount 行（0 为不限）。 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public T getItem(int position) {
		// Not limited by maxCount. The ListView only asks for positions below getCount.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mContext == null) {
			// Restores the context lost in serialization, using the parent passed on the first
			// bind.
			mContext = parent.getContext();
		}
		CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/** 换成新的数据列表并刷新。 */
	public void notifyDataSetChanged(List<T> datas) {
		// Replaces the list reference without copying, then refreshes.
		this.mDatas = datas;
		notifyDataSetChanged();
	}

	public abstract void convert(CommonViewHolder helper, T item);
}
