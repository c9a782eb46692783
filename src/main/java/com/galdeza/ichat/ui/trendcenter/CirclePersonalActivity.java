/*
 * Shows a paged list of one user's articles, chosen by the "userId" intent extra, in a
 * pull-to-refresh list whose header carries that user's icon and a background image sent by the
 * server. onCreate resolves the displayed user, then initView wires the list and sends the first
 * request. onRefresh and onShowNextPage resend the same request after resetting or advancing
 * currentPage, which getRequestParams writes into the inherited apiParams map when the requester
 * asks for parameters. onSuccess and onFailed end the list's refresh and load-more states, and a
 * successful page feeds the inner adapter, which renders each article's JSON text, relative time
 * and images.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Article;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.SNSImage;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CirclePullRefreshListView;
import com.galdeza.ichat.component.SNSImageView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description:我的动态（个人圈子）
 */
public class CirclePersonalActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser, CirclePullRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private Button topBackBtn;
	private User self;
	/**
	 * Owner of the articles; when null no request is ever sent and the title is left unset.
	 */
	private String mId = null;
	private CirclePullRefreshListView circleListView;
	private HttpAPIRequester mRequester;
	private PersonalAdapter mAdapter;
	private ArrayList<Article> mArticlelist = new ArrayList<Article>();
	/**
	 * Header background path taken from the last successful response.
	 */
	private String path = "";
	/**
	 * One-based page number sent as "currentPage"; also decides in onSuccess whether a page
	 * replaces or extends the list.
	 */
	private int currentPage = 1;
	/**
	 * User whose articles are shown; stays null when mId is null.
	 */
	MessageItemSource articleUser = null;

	/**
	 * The adapter and articleUser are set before initView because initView binds the adapter and
	 * reads articleUser for the header and title.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_personal);
		mId = getIntent().getStringExtra("userId");
		mRequester = new HttpAPIRequester(CirclePersonalActivity.this);
		mArticlelist.clear();
		mAdapter = new PersonalAdapter(CirclePersonalActivity.this, mArticlelist);

		self = UserDBManager.getManager().getCurrentUser();
		if (mId != null) {
			// Viewing one's own articles uses the current user record directly instead of the
			// friend table.
			if (mId.equals(self.keyId)) {
				articleUser = self;
			} else {
				articleUser = FriendDBManager.getManager().queryFriendByUserId(mId);
			}
		}
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		topBackBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		topBackBtn.setOnClickListener(this);

		circleListView = (CirclePullRefreshListView) findViewById(R.id.circleListView);
		circleListView.setOnRefreshListener(this);
		circleListView.setAdapter(mAdapter);
		circleListView.setOnItemClickListener(this);

		if (articleUser != null) {
			// The icon is looked up through the list view, so it is the header's icon, not a
			// row's.
			WebImageView icon = (WebImageView) circleListView.findViewById(R.id.icon);
			icon.load(Constant.BuildIconUrl.getIconUrl(articleUser.getWebIcon()), articleUser.getDefaultIconRID());
			if (articleUser.getId().equals(self.keyId)) {
				tvTitle.setText("我的动态");
			} else {
				tvTitle.setText(articleUser.getName() + "的动态");
			}
		}
		// apiParams is cleared so keys from earlier requests are not sent; "userId" is the viewer
		// and "friendId" the owner of the articles.
		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
		if (mId != null) {
			apiParams.put("friendId", mId);
			findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.VISIBLE);
			// The reply is parsed into an ArrayList of Article and delivered to onSuccess or
			// onFailed together with this URL.
			mRequester.execute(null,
					new TypeReference<ArrayList<Article>>() {}.getType(),
					URLConstant.ARTICLE_RELEVANTLIST_URL);
		}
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CircleInfoActivity.class);
		// position 0 is the list header
		intent.putExtra("article", mArticlelist.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// Both completion calls are made because the reply may belong to either a pull-to-refresh
		// or a load-more.
		circleListView.refreshComplete();
		circleListView.showMoreComplete();
		findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.GONE);
		if (url.equals(URLConstant.ARTICLE_RELEVANTLIST_URL) && code.equals("200")) {
			// For this URL the extra data object is the header background path.
			path = (String) data;
			circleListView.setHeadBg(path);
			ArrayList<Article> alist = (ArrayList<Article>)list;
			// A first page replaces the whole list; a later one, after onShowNextPage, is appended.
			if (currentPage == 1)
				mArticlelist.clear();
			mArticlelist.addAll(alist);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		circleListView.refreshComplete();
		circleListView.showMoreComplete();
		findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.GONE);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// currentPage is read when the request is built, so the value left by onRefresh or
		// onShowNextPage is what is sent; two next-page calls from 1 send 3.
		apiParams.put("currentPage", currentPage);
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes onSuccess clear the list before adding the fresh first page.
		currentPage = 1;
		if (mId != null) {
			apiParams.put("friendId", mId);
			findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.VISIBLE);
			mRequester.execute(null,
					new TypeReference<ArrayList<Article>>() {}.getType(),
					URLConstant.ARTICLE_RELEVANTLIST_URL);
		}
	}

	@Override
	public void onShowNextPage() {
		// The counter advances before the request; no top progress bar is shown here, only the
		// list's own load-more state.
		currentPage++;
		if (mId != null) {
			apiParams.put("friendId", mId);
			mRequester.execute(null,
					new TypeReference<ArrayList<Article>>() {}.getType(),
					URLConstant.ARTICLE_RELEVANTLIST_URL);
		}

	}

	/**
	 * Holds the activity's own list instance, so the clear and addAll in onSuccess show up after
	 * notifyDataSetChanged.
	 */
	class PersonalAdapter extends BaseAdapter {
		ArrayList<Article> mArticlelist;
		LayoutInflater mInflater;
		Context context;

		public PersonalAdapter(Context context, ArrayList<Article> mAricleList) {
			super();
			this.mArticlelist = mAricleList;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mArticlelist == null || mArticlelist.isEmpty() ? 0
					: mArticlelist.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not served through the adapter; onItemClick indexes the activity's list
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when none is offered, and its
			// ViewHolder travels in the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.personal_article_item,
						null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			initData(position, viewHolder);
			return convertView;
		}

		/**
		 * @Description: 填充文章列表数据
		 */
		private void initData(int position, ViewHolder viewHolder) {
			Article target = mArticlelist.get(position);

			// 头像
			viewHolder.icon.load(Constant.BuildIconUrl
					.getUserIconUrlByUserId(target.userId),
					R.drawable.icon);

			// The article content is a JSON object whose "content" key holds the text and whose
			// "name" key holds the author name.
			JSONObject json = JSON.parseObject(target.content);
			if (StringUtils.isNotEmpty(json.getString("content"))) {
				viewHolder.text.setVisibility(View.VISIBLE);
				viewHolder.text.setText(json.getString("content"));
			} else {
				viewHolder.text.setVisibility(View.GONE);
			}

			// Every row shows articleUser's name when it is known, since all articles on this screen
			// belong to that one user; otherwise the name the article carries.
			viewHolder.name.setText(articleUser != null ? articleUser.getName() : json.getString("name"));
			// 时间
			viewHolder.time.setText(AppTools.howTimeAgo(context, Long
					.valueOf(target.timestamp)));

			// The thumbnail field is a JSON array of SNSImage; an empty value hides both image
			// views.
			if (!StringUtils.isEmpty(target.thumbnail)) {
				List<SNSImage> snsImageList = JSON.parseObject(target.thumbnail, new TypeReference<List<SNSImage>>() {}.getType());
				// Exactly one image is drawn large with its original width and height; any other
				// count, including zero, uses the grid.
				if (snsImageList.size() == 1) {
					viewHolder.singleImageView.setVisibility(View.VISIBLE);
					viewHolder.singleImageView.setClickable(false);
					viewHolder.singleImageView.display(
							snsImageList.get(0),
							snsImageList.get(0).image, snsImageList.get(0).ow, snsImageList.get(0).oh);
					viewHolder.rootImageViewPanel.setVisibility(View.GONE);
				} else {
					viewHolder.singleImageView.setVisibility(View.GONE);
					viewHolder.rootImageViewPanel.setVisibility(View.VISIBLE);
					// hide the 3x3 image grid first, then show the cells that have images
					for (int x = 0; x < 3; x++) {
						viewHolder.rootImageViewPanel.getChildAt(x).setVisibility(View.GONE);
						for (int y = x*3; y < (x+1)*3; y++) {
							((LinearLayout) viewHolder.rootImageViewPanel.getChildAt(x))
									.getChildAt(y - (x*3)).setVisibility(View.GONE);
						}
					}
					// Rows needed are (n - 1) / 3 + 1 with integer division: 5 images give 2 rows,
					// with images 0-2 in row 0 and 3-4 in row 1.
					for (int x = 0; x < (snsImageList.size() - 1) / 3 + 1; x++) {
						viewHolder.rootImageViewPanel.getChildAt(x).setVisibility(View.VISIBLE);
						// y is the image index across the whole list, and y - x*3 is its column
						// within row x.
						for (int y = x*3; y < snsImageList.size() && y < (x+1)*3; y++) {
							((LinearLayout) viewHolder.rootImageViewPanel.getChildAt(x))
									.getChildAt(y - (x*3)).setVisibility(View.VISIBLE);
							((SNSImageView) ((LinearLayout) viewHolder.rootImageViewPanel
									.getChildAt(x)).getChildAt(y - (x*3)))
									.display(snsImageList.get(y), snsImageList.get(y).thumbnail);
							((SNSImageView) ((LinearLayout) viewHolder.rootImageViewPanel
									.getChildAt(x)).getChildAt(y - (x*3)))
									.setClickable(false);
						}
					}
				}
			} else {
				viewHolder.rootImageViewPanel.setVisibility(View.GONE);
				viewHolder.singleImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks up a row's child views once per inflated row so getView does not search again on
	 * reuse.
	 */
	private static class ViewHolder {
		TextView name;
		WebImageView icon;
		TextView time;
		TextView text;
		SNSImageView singleImageView;
		LinearLayout rootImageViewPanel;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.name);
			icon = (WebImageView) v.findViewById(R.id.icon);
			time = (TextView) v.findViewById(R.id.time);
			text = (TextView) v.findViewById(R.id.text);
			singleImageView = (SNSImageView) v.findViewById(R.id.singleImageView);
			rootImageViewPanel = (LinearLayout) v.findViewById(R.id.rootImageViewPanel);
		}
	}
}
