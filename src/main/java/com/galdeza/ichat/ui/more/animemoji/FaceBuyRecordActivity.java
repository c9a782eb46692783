/*
 * Shows the face groups the current user has bought and refreshes them from the server. At start
 * it sends the newest locally stored trade time with the user id. On a "200" reply it marks each
 * matching local FaceGroup as bought with its trade time, then reloads the list from the database.
 * onResume also reloads from the database, so stored records appear before the reply arrives.
 * Tapping a row, or its download label, opens EmojiDetailActivity for that group.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceBuyRecordActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {
	private ListView mListView;
	private RecordListAdapter adapter;
	private TextView nodataTv;
	/**
	 * Rows currently shown; only loadRecord refills this list, from the database.
	 */
	private List<FaceGroup> faceGroups = new ArrayList<FaceGroup>();
	private HttpAPIRequester requester;
	/**
	 * Read once when the activity is created; its keyId is sent as userId.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_buy_record);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("表情购买记录");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		nodataTv = (TextView) findViewById(R.id.tv_noBuyRecord);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_buyrecord);
		adapter = new RecordListAdapter();
		mListView.setAdapter(adapter);
		requester = HttpAPIRequester.getInstance();
		// The newest trade time already stored locally, sent as stampVer.
		long stampVer = FaceGroupDBManager.getManager().getMaxTradeTime();
		showProgressDialog("数据加载中...");
		// apiParams is shared with the base class and is returned by getRequestParams, so it is
		// cleared to drop any earlier parameters.
		apiParams.clear();
		apiParams.put("userId", user.keyId);
		apiParams.put("stampVer", stampVer + "");
		// The reply arrives through onSuccess or onFailed on this activity, and both hide the
		// progress dialog.
		requester.execute(URLConstant.QUERYFACEBUYORDER, this);
	}

	private void loadRecord() {
		faceGroups.clear();
		faceGroups.addAll(FaceGroupDBManager.getManager().queryAlBuy());
		adapter.notifyDataSetChanged();
		// An empty result hides the list and shows the no-record notice instead.
		if (faceGroups.size() > 0) {
			nodataTv.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			nodataTv.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Reloads every time the screen is shown, including after returning from the detail
		// screen.
		super.onResume();
		loadRecord();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		default:
			break;
		}

	}

	private class RecordListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return faceGroups.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read faceGroups directly by position, so this adapter does not use getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.buyrecord_item, null);
				viewHolder.recordIcon = (WebImageView) convertView
						.findViewById(R.id.img_record);
				viewHolder.recordNameTv = (TextView) convertView
						.findViewById(R.id.tv_recordName);
				viewHolder.recordAmountTv = (TextView) convertView
						.findViewById(R.id.tv_recordAmount);
				viewHolder.recordDateTv = (TextView) convertView
						.findViewById(R.id.tv_recordDate);
				viewHolder.downloadTv = (TextView) convertView
						.findViewById(R.id.tv_alBuyRecord);
				viewHolder.alDownBtn = (Button) convertView
						.findViewById(R.id.btn_buyAlDownload);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.recordNameTv.setText(faceGroups.get(position).getName());
			viewHolder.recordAmountTv.setText(faceGroups.get(position)
					.getSummary());
			// A value of 1 shows the downloaded button; any other value shows the "下载" label with
			// its drawables cleared. Both branches set both views because rows are recycled.
			if (faceGroups.get(position).isDownload()==1) {
				viewHolder.alDownBtn.setVisibility(View.VISIBLE);
				viewHolder.downloadTv.setVisibility(View.GONE);
			} else {
				viewHolder.downloadTv.setCompoundDrawables(null, null, null,
						null);
				viewHolder.downloadTv.setText("下载");
				viewHolder.downloadTv.setVisibility(View.VISIBLE);
				viewHolder.alDownBtn.setVisibility(View.GONE);
			}
			viewHolder.recordDateTv.setText(DateUtil
					.getStrTime(faceGroups.get(position).getUpdateTime()));
			viewHolder.recordIcon.load(
					Constant.BuildIconUrl.getIconUrl(faceGroups.get(position)
							.getIcon()), R.drawable.circle_default_bg);
			// The listeners are recreated on each bind, so the captured position always matches
			// the row being shown.
			viewHolder.downloadTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Creating the object starts the activity; the instance itself is not kept.
					new OnClic(faceGroups.get(position).getKeyId());
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new OnClic(faceGroups.get(position).getKeyId());
				}
			});
			return convertView;
		}
	}

	/**
	 * Creating an instance opens the detail screen, passing groupId as a decimal string.
	 */
	private class OnClic {
		private int mGroupId;

		public OnClic(int groupId) {
			mGroupId = groupId;
			Intent intent = new Intent(FaceBuyRecordActivity.this,
					EmojiDetailActivity.class);
			intent.putExtra("groupId", mGroupId + "");
			startActivity(intent);
		}

	}

	static class ViewHolder {
		private WebImageView recordIcon;
		private TextView recordNameTv;
		private TextView recordAmountTv;
		private TextView recordDateTv;
		private TextView downloadTv;
		private Button alDownBtn;
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		// Only this URL with code "200" updates data; any other reply just closes the progress
		// dialog.
		if (url.equals(URLConstant.QUERYFACEBUYORDER) && code.equals("200")) {
			JSONObject jsonObject = JSONObject.parseObject(data.toString());
			String dataList = jsonObject.getString("dataList");
			JSONArray jsonArray = JSONArray.parseArray(dataList);
			// An empty dataList leaves the list as onResume loaded it.
			if (!jsonArray.isEmpty()) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject json_data = JSONObject.parseObject(jsonArray
							.get(i).toString());
					long tradeTime = json_data.getLongValue("tradeTime");
					int gifGroupId = json_data
							.getIntValue("gifGroupId");
					// Groups that are not stored locally are skipped, not created.
					FaceGroup faceGroup = FaceGroupDBManager.getManager()
							.queryById(gifGroupId+"");
					if (faceGroup != null) {
						faceGroup.setTradeTime(tradeTime);
						faceGroup.setIsBuy(1);
						FaceGroupDBManager.getManager().updateFaceGroup(
								faceGroup);
					}
				}
				// Reloads once, after all the matching rows have been updated.
				loadRecord();
			}
		}
	}

	@Override
	public void onRequest(String action) {

	}

	@Override
	public void onFailed(Exception e, String action) {
		hideProgressDialog();
		// On failure the list still shows what was loaded from the database.
		showToask("数据加载失败,请检查网络!");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

}
