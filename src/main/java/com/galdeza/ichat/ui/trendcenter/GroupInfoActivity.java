/*
 * Shows an article group passed in the "ArtGroup" intent extra and lets the user edit its name and
 * summary. Its members are parsed from a JSON string on the bean and shown in a grid through
 * InfoMembarAdapter, which shares the mFriends list. The right button sends keyId, name and
 * summary to UPDATEARTICLEGROUP, but only when one of the two fields changed. On a "200" response,
 * a shared cache flag is set and the screen closes.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.ArticleBean;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupInfoActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {
	private EditText mInputName;
	private EditText mInputSummry;
	private GridView mGvMember;

	private ArticleBean mArticle;
	HttpAPIRequester mApiRequester;
	InfoMembarAdapter mAdapter;

	ArrayList<Friend> mFriends=new ArrayList<Friend>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);
		mApiRequester = new HttpAPIRequester(this);
		// May be null if the extra is missing. The fields then stay empty and the modify button
		// does nothing, since onClick checks for null.
		mArticle = (ArticleBean) getIntent().getSerializableExtra("ArtGroup");
		mFriends.clear();
		// The adapter is created before initViews, because initViews binds it to the grid and may
		// notify it.
		mAdapter=new InfoMembarAdapter(this, mFriends);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		ImageView back = (ImageView) findViewById(R.id.TOP_LEFT_IMAGEVIEW);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		back.setImageResource(R.drawable.ic_back);
		Button mRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		mRight.setText("修改");
		mRight.setVisibility(View.VISIBLE);
		mRight.setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("分组详情");
		mInputName = (EditText) findViewById(R.id.input_gruopname);
		mInputSummry = (EditText) findViewById(R.id.input_summry);
		mGvMember = (GridView) findViewById(R.id.gv_member);
		mGvMember.setAdapter(mAdapter);
		if (mArticle != null) {
			mInputName.setText(mArticle.getName());
			mInputSummry.setText(mArticle.getSummary());
			// memberList is a JSON array of Friend objects. An empty string, or a parse result
			// that is null or empty, leaves the grid with no members.
			if (StringUtils.isNotEmpty(mArticle.getMemberList())) {
				ArrayList<Friend> fes = JSON.parseObject(mArticle.getMemberList(),
						new TypeReference<ArrayList<Friend>>() {
						}.getType());
				if (fes != null && !fes.isEmpty()) {
					// mFriends is refilled in place because the adapter holds the same list
					// object.
					mFriends.clear();
					mFriends.addAll(fes);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_LEFT_IMAGEVIEW:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			if (mArticle != null)
				doUpdate();
			break;
		default:
			break;
		}
	}

	private void doUpdate() {
		// No request is sent when both fields still equal the bean's values. A null name or
		// summary on the bean never equals the field text, so it counts as a change.
		if (mInputName.getText().toString().equals(mArticle.getName())
				&& mInputSummry.getText().toString().equals(mArticle.getSummary())) {
			showToask("您未做任何修改");
			return;
		} else {
			apiParams.clear();
			// keyId identifies the group on the server; name and summary carry the edited text as
			// typed.
			apiParams.put("keyId", mArticle.getKeyId());
			apiParams.put("name", mInputName.getText().toString());
			apiParams.put("summary", mInputSummry.getText().toString());
			showProgressDialog("数据提交中，请稍等...");
			mApiRequester.execute(new TypeReference<ArticleBean>() {
			}.getType(), null, URLConstant.UPDATEARTICLEGROUP);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// The dialog is hidden for any response. Only code "200" shows success, sets
		// ISARTICLEGROUPCHANGE in GaldezaApplication.cacheBooleanMap and closes; any other code
		// leaves the screen open with no message.
		hideProgressDialog();
		if (URLConstant.UPDATEARTICLEGROUP.equals(url)) {
			if (code.equals("200")) {
				showToask("修改成功");
				GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISARTICLEGROUPCHANGE, true);
				finish();
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Any failure shows the same message, since this screen sends only the update request.
		hideProgressDialog();
		showToask("修改失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}

	/**
	 * Lists the members parsed from memberList; the row count is the size of the shared list.
	 */
	class InfoMembarAdapter extends BaseAdapter {

		Context context;
		ArrayList<Friend> data;
		LayoutInflater inflater;

		public InfoMembarAdapter(Context context, ArrayList<Friend> data) {
			this.data = data;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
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
			InfoViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_group_member, null);
				viewHolder = new InfoViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (InfoViewHolder) convertView.getTag();
			}
			setItemData(position, viewHolder);
			return convertView;
		}

		private void setItemData(int position, InfoViewHolder viewHolder) {
			// Loads each member's icon URL built from its icon field, falling back to the member's
			// own default icon resource.
			viewHolder.icon.load(Constant.BuildIconUrl.getUserIconUrl(data.get(position).icon), data.get(position)
					.getDefaultIconRID());

			viewHolder.name.setText(data.get(position).getName());
		}

	}

	class InfoViewHolder {
		WebImageView icon;
		TextView name;
		ImageView delImage;

		public InfoViewHolder(View v) {
			icon = (WebImageView) v.findViewById(R.id.child_item_head);
			name = (TextView) v.findViewById(R.id.username);
			delImage = (ImageView) v.findViewById(R.id.del_icon);
		}
	}

}
