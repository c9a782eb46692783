/*
 * Lists gift transactions for one tab of the gift-record screen, reading the full list from the
 * hosting GiftRecordActivity instead of loading it itself. newInstance stores a type string in the
 * arguments, and onCreate reads it and casts the host activity, so the fragment only works inside
 * GiftRecordActivity. onActivityCreated builds the adapter over mGifts, then initView attaches it
 * to the ListView and initData fills it. Because the adapter holds the same list object, initData
 * refills it in place with clear and addAll and then notifies the adapter. A null type shows every
 * record; otherwise only records whose contact type, as text, equals the type are shown.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GiftContactItem;
import com.galdeza.ichat.commen.utils.DateFormateUtil;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.ui.gift.GiftRecordActivity;

import java.util.ArrayList;

/**
 * 
 * 全部礼物， 收礼/送礼
 * 
 */

public class AllGiftFragment extends BaseFragment {

	public GiftAdapter mAdapter;
	/**
	 * GiftAdapter is built over this exact list, so it must be changed in place and never
	 * reassigned, or the adapter keeps showing the old rows.
	 */
	private ArrayList<GiftContactItem> mGifts = new ArrayList<GiftContactItem>();
	CustomProgressDialog mDialog;
	// 根据哪个界面的数据展示
	private String mType;
	private GiftRecordActivity mGiftRecordActivity;
	private ListView mLvGift;

	public static AllGiftFragment newInstance(String content) {
		AllGiftFragment f = new AllGiftFragment();
		Bundle args = new Bundle();
		args.putString("type", content);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getArguments() != null ? getArguments().getString("type")
				: null;
		// Throws ClassCastException if the fragment is hosted by any other activity.
		mGiftRecordActivity = (GiftRecordActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.allgife_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cleared so that a repeated call does not keep stale rows in this field-held list.
		mGifts.clear();
		// The adapter must exist before initView, which sets it on the ListView.
		mAdapter = new GiftAdapter(mContext, mGifts);
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();

		mLvGift = (ListView) getView().findViewById(R.id.lv_allgift);
		mLvGift.setAdapter(mAdapter);

	}

	// 这里没判断条数和分页加载
	@Override
	public void initData() {
		// With no host, nothing is loaded and the list stays empty.
		if (mGiftRecordActivity != null) {
			ArrayList<GiftContactItem> gifts = mGiftRecordActivity.getData();
			ArrayList<GiftContactItem> selectedGift = new ArrayList<GiftContactItem>();

			if (mType != null) {
				if (mType != null) {
					for (int i = 0; i < gifts.size(); i++) {
						// The comparison is on strings: type "1" matches contact type 1, but "01"
						// would not.
						if (mType.equals("" + gifts.get(i).getContactType())) {
							selectedGift.add(gifts.get(i));
						}
					}
					mGifts.clear();
					mGifts.addAll(selectedGift);

					mAdapter.notifyDataSetChanged();
					return;
				}
			} else {
				// With no type, every record is shown unfiltered.
				mGifts.clear();
				mGifts.addAll(gifts);
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	class GiftAdapter extends BaseAdapter {

		Context context;
		LayoutInflater mInflater;
		ArrayList<GiftContactItem> gifts;

		public GiftAdapter(Context context, ArrayList<GiftContactItem> gifts) {
			this.context = context;

			this.mInflater = LayoutInflater.from(context);
			this.gifts = gifts;
		}

		@Override
		public int getCount() {
			if (gifts != null && !gifts.isEmpty()) {
				return gifts.size();
			}
			return 0;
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a holder is created and tagged only when a row is first inflated,
			// and later calls fetch it from the tag.
			if (view == null) {
				view = mInflater.inflate(R.layout.gift_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			setItemData(holder, position);
			return view;
		}

		public void setItemData(ViewHolder holder, int position) {
			GiftContactItem gift = gifts.get(position);
			// The absolute value is shown, so a trade number of -3 displays as "数量： 3".
			int num = Math.abs(gift.getGiftTradeNum());
			holder.tv_gift_count.setText("数量： " + num);
			holder.tv_gift_desc.setText(gift.getRemark());
			if (gift.getTradeTime() != null) {
				holder.tv_gift_time.setText(DateFormateUtil.GetFormatTime(gift
						.getTradeTime()));
			} else {
				// Cleared explicitly because a recycled row may still show the previous item's
				// time.
				holder.tv_gift_time.setText("");
			}
			// Contact type 1 is labelled income; every other value, including 0, is labelled
			// expense.
			String giftType = "收入";
			if (gift.getContactType() == 1) {
				giftType = "收入";
			} else {
				giftType = "支出";
			}
			holder.tv_gift_type.setText(giftType);
			String iconName = gift.getThumbIcon();
			ImageLoader.getInstance().displayImage(
					Constant.BuildIconUrl.getIconUrl(iconName),
					holder.img_gift_icon);

		}

	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		ImageView img_gift_icon;
		TextView tv_gift_time;
		TextView tv_gift_type;
		TextView tv_gift_count;
		TextView tv_gift_desc;

		public ViewHolder(View view) {
			img_gift_icon = (ImageView) view.findViewById(R.id.img_gift_icon);
			tv_gift_time = (TextView) view.findViewById(R.id.tv_gift_time);
			tv_gift_type = (TextView) view.findViewById(R.id.tv_gift_type);
			tv_gift_count = (TextView) view.findViewById(R.id.tv_gift_count);
			tv_gift_desc = (TextView) view.findViewById(R.id.tv_gift_desc);
		}

	}

}
