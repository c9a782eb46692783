/*
 * Shows the daily sign-in rewards as a grid: each reward comes from SignTaskDBManager, shows its
 * icon and amount with a currency suffix, and gets a tick when its day number is at or below the
 * days already signed. The constructor builds the layout, image options and adapter; initDatas
 * must then be called to load the rewards, set the day count and callback, and redraw. The claim
 * button calls SignBack.onBtnClick before cancelling the dialog; the cancel button only cancels
 * it.
 */
package com.galdeza.ichat.service;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.SignTaskBean;
import com.galdeza.ichat.db.SignTaskDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日登陆签名
 */
public class LoginRewardDialog extends Dialog implements android.view.View.OnClickListener {

	private SignAdapter adapter;
	/**
	 * Days already signed, set by initDatas; 0 until then, so a reward only gets a tick if its day
	 * number is 0 or less.
	 */
	private int mCurrentDay = 0;
	private SignBack mBack;
	/**
	 * Backing list for SignAdapter; filled only by initDatas.
	 */
	private List<SignTaskBean> signs = new ArrayList<SignTaskBean>();
	private GridView mGv;
	private DisplayImageOptions options;
	public LoginRewardDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.everyday_loginreward_dialog);
		findViewById(R.id.getloginreward_btn).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
		// Loading, empty and failed images all show the same placeholder; bitmaps are cached in
		// memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.circle_default_bg)
			.showImageOnFail(R.drawable.circle_default_bg)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageOnLoading(R.drawable.circle_default_bg)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.considerExifParams(false)
			.build();
		mGv = (GridView) findViewById(R.id.gv_sign_content);
		adapter = new SignAdapter();
		mGv.setAdapter(adapter);
	}
	
	/**
	 * 填充数据
	 * @param currentDay 当前已签名天数
	 * @param back 签名接口回调
	 */
	public void initDatas(int currentDay,SignBack back) {
		this.mCurrentDay = currentDay;
		// A null callback keeps the one set by an earlier call.
		if(back != null){
			this.mBack = back;
		}
		// The list is replaced wholesale from the database, then the grid redraws.
		signs.clear();
		signs.addAll(SignTaskDBManager.getManager().queryList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getloginreward_btn:
			// Without a callback the claim button simply closes the dialog.
			if(mBack != null){
				mBack.onBtnClick();
			}
			cancel();
			break;

		case R.id.dialog_cancel:
			cancel();
			break;
		default:
			break;
		}
	}
	
	public interface SignBack {
		void onBtnClick();
	}
	
	public class SignAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return signs != null ? signs.size() : 0;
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
			ViewHander hander = null ;
			// Cells are recycled, reusing the holder kept in each view's tag.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.layout_sign_task_item, null);
				hander = new ViewHander(convertView);
				convertView.setTag(hander);
			}else{
				hander = (ViewHander) convertView.getTag();
			}
			//填充数据
			SignTaskBean bean = signs.get(position);
			// Reset before deciding, because a recycled cell may still show the tick from another
			// reward.
			hander.img_sign_task_r.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(bean.getIcon()), hander.img_sign_task, options);
			// dateNum is a string parsed as an int; e.g. dateNum "3" with three days signed shows
			// the tick, "4" does not. Integer.parseInt throws NumberFormatException on non-numeric
			// text.
			if(Integer.parseInt(bean.getDateNum()) <= mCurrentDay){
				hander.img_sign_task_r.setVisibility(View.VISIBLE);
			}
			String name = bean.getFee();
			// The type code picks the suffix appended to the fee text, e.g. fee "10" with type "2"
			// reads "10银币"; codes without a case, such as 4, leave the fee unchanged.
			switch (Integer.parseInt(bean.getType())) {
			case 1:
				name += "积分";
				break;
			case 2:
				name += "银币";
				break;
			case 3:
				name += "聚币";
				break;
			case 0:
				name += "魅力值";
				break;
			case 5:
				name += "豆丁";
				break;
			case 6:
				name += " 聚豆";
				break;
			}
			hander.tv_sign_name.setText(name);
			return convertView;
		}
		
	}
	
	/**
	 * Holds one cell's icon, tick overlay and label so getView finds them once per inflated view.
	 */
	public class ViewHander{
		ImageView img_sign_task;
		ImageView  img_sign_task_r;
		TextView tv_sign_name;
		public ViewHander(View v) {
			img_sign_task = (ImageView) v.findViewById(R.id.img_sign_task);
			img_sign_task_r = (ImageView) v.findViewById(R.id.img_sign_task2);
			tv_sign_name = (TextView) v.findViewById(R.id.tv_sign_name);
		}
	}
	
}
