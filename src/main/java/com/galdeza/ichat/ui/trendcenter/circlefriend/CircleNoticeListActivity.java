/*
 * Shows the list of friend-circle notices (comments and praises on posts), merging a local cache
 * kept by MessageCircleDBManager with a server query. onCreate picks a mode from the "from" extra:
 * with it, the list starts empty and a footer row loads the cached history on tap; without it, the
 * list starts from the cache. It then sends the MESSAGE_QUERYCIRCLEMSG request, for which
 * getRequestParams builds the parameters. onSuccess and onFailed refill mMessages, which the
 * adapter holds by reference, so every refresh mutates that list and calls notifyDataSetChanged.
 * The clear button opens a confirm dialog whose left button wipes the cache.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.MessageCirclebean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.CircleFriendDBManager;
import com.galdeza.ichat.db.MessageCircleDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CircleNoticeListActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser, CustomDialog.OnOperationListener {

	private ListView listView;

	/**
	 * Shared with NoticeListAdapter by reference, so it is refilled with clear and addAll and
	 * never reassigned after onCreate.
	 */
	private ArrayList<MessageCirclebean> mMessages;

	private NoticeListAdapter mAdapter;

	private TextView noNoticeDataTv;

	private HttpAPIRequester mApiRequester;

	private CustomDialog customDialog;

	private Button rightBtn;

	private String mFrom = null;

	private View mFootView;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_notice_list);
		// A non-null "from" extra switches to the mode where only freshly fetched notices show
		// until the footer is tapped.
		mFrom = getIntent().getStringExtra("from");
		if (mFrom != null) {
			mMessages = new ArrayList<MessageCirclebean>();
			mFootView = getLayoutInflater().inflate(
					R.layout.circlemessage_footview, null);
		} else {
			// In the default mode the cached rows become the shared list directly; the adapter's
			// getCount treats a null list as empty.
			mMessages = MessageCircleDBManager.getManager().querylist();
		}
		mAdapter = new NoticeListAdapter(mMessages);
		mApiRequester = HttpAPIRequester.getInstance();
		// No body object is passed; the TypeReference tells the requester to parse the reply as a
		// list of MessageCirclebean, which reaches onSuccess as its list argument.
		mApiRequester.execute(null, new TypeReference<List<MessageCirclebean>>() {
		}.getType(), URLConstant.MESSAGE_QUERYCIRCLEMSG, this);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("消息列表");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		noNoticeDataTv = (TextView) findViewById(R.id.tv_nodata);
		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setText("清空");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		customDialog = new CustomDialog(CircleNoticeListActivity.this);
		customDialog.setTitle("提示");
		customDialog.setMessage("确定清空消息列表?");
		customDialog.setButtonsText("确定", "取消");
		customDialog.setOperationListener(this);
		listView = (ListView) findViewById(R.id.notice_listview);
		if (mFrom != null) {
			// The footer is added before setAdapter below, because older ListView versions accept
			// footers only before an adapter is set.
			listView.addFooterView(mFootView);
			mFootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled after the first tap, so the cache is loaded into the list once.
					mFootView.setClickable(false);
					int SelectedItemPosition = listView
							.getSelectedItemPosition();
					// The full cache, including rows onSuccess just saved, replaces the list, and
					// the earlier selected position is restored so the view doesn't jump.
					ArrayList<MessageCirclebean> m = MessageCircleDBManager
							.getManager().querylist();
					mMessages.clear();
					mMessages.addAll(m);
					mAdapter.notifyDataSetChanged();
					listView.setSelection(SelectedItemPosition);
					((TextView) mFootView.findViewById(R.id.textView1))
							.setText("已经到底啦");
				}
			});
		}
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer occupies the position just past the data, e.g. with 3 messages it is
				// position 3, and 3 < 3 fails, so taps on it are ignored here.
				if (position < mMessages.size()) {
					MessageCirclebean circlebean = mMessages.get(position);
					intent = new Intent(CircleNoticeListActivity.this,
							CommentDetailActivity.class);
					intent.putExtra("objectId",
							circlebean.getFriendCircleId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			customDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Replies for other URLs, or with any code other than "200", are ignored.
		if (URLConstant.MESSAGE_QUERYCIRCLEMSG.equals(url)
				&& code.equals("200")) {
			ArrayList<MessageCirclebean> ls = (ArrayList<MessageCirclebean>) list;
			if (ls != null) {
				mMessages.clear();
				// In "from" mode only the new server rows are shown and then cached; an empty
				// reply shows the empty view only when the cache is empty too.
				if (mFrom != null) {
					if (!ls.isEmpty()) {
						listView.setVisibility(View.VISIBLE);
						noNoticeDataTv.setVisibility(View.GONE);
						mMessages.addAll(ls);
						mAdapter.notifyDataSetChanged();
						MessageCircleDBManager.getManager().save(ls);
					} else {
						if (MessageCircleDBManager.getManager().querylist() == null
								|| MessageCircleDBManager.getManager()
										.querylist().isEmpty()) {
							listView.setVisibility(View.GONE);
							noNoticeDataTv.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Default mode saves first and then reloads the whole cache, so the list shows
					// old and new notices together.
					MessageCircleDBManager.getManager().save(ls);
					ArrayList<MessageCirclebean> ms = MessageCircleDBManager
							.getManager().querylist();
					mMessages.addAll(ms);
					if (ms.isEmpty()) {
						listView.setVisibility(View.GONE);
						noNoticeDataTv.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						noNoticeDataTv.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// A null list falls back to the cache; in "from" mode with a non-empty cache the
				// list is left unchanged.
				if (MessageCircleDBManager.getManager().querylist() != null
						&& !MessageCircleDBManager.getManager().querylist()
								.isEmpty()) {
					if (mFrom == null) {
						ArrayList<MessageCirclebean> ms = MessageCircleDBManager
								.getManager().querylist();
						mMessages.clear();
						mMessages.addAll(ms);
						if (ms.isEmpty()) {
							listView.setVisibility(View.GONE);
							noNoticeDataTv.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.VISIBLE);
							noNoticeDataTv.setVisibility(View.GONE);
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					listView.setVisibility(View.GONE);
					noNoticeDataTv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		if (URLConstant.MESSAGE_QUERYCIRCLEMSG.equals(url)) {
			showToask("加载失败...");
			// The default mode already shows the cache from onCreate, so only "from" mode loads it
			// here.
			if (mFrom != null) {
				ArrayList<MessageCirclebean> ms = MessageCircleDBManager
						.getManager().querylist();
				mMessages.addAll(ms);
				mAdapter.notifyDataSetChanged();

			}
		}
	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// apiParams is rebuilt on every call, so no stale keys carry over.
		apiParams.clear();
		apiParams.put("userId", GaldezaApplication.getInstance()
				.getCurrentUser().keyId);
		long maxtime = MessageCircleDBManager.getManager().queryMaxTime();
		// An empty cache gives a max time of 0, so createTime is left out and the query is made
		// without it.
		if (maxtime > 0) {
			apiParams.put("createTime",
					StringUtils.transformDateTime(maxtime));
		}
		return apiParams;
	}

	private class NoticeListAdapter extends BaseAdapter {

		ArrayList<MessageCirclebean> ls;

		public NoticeListAdapter(ArrayList<MessageCirclebean> messages) {
			ls = messages;
		}

		@Override
		public int getCount() {
			return ls != null ? ls.size() : 0;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.noticelist_item, null);
				viewHolder.headPic = (CornerImageView) convertView
						.findViewById(R.id.imv_notice_icon);
				viewHolder.contentPic = (ImageView) convertView
						.findViewById(R.id.img_article);
				viewHolder.commentName = (TextView) convertView
						.findViewById(R.id.tv_postName);
				viewHolder.commentContent = (TextView) convertView
						.findViewById(R.id.tv_postcontent);
				viewHolder.commentTime = (TextView) convertView
						.findViewById(R.id.tv_postcommenttime);
				viewHolder.praiseImg = (ImageView) convertView
						.findViewById(R.id.img_notice_praise);
				viewHolder.articleContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MessageCirclebean mCirclebean = ls.get(position);
			// The post is looked up in the local circle cache; when it isn't found, only the name,
			// content and avatar are set for this row.
			final CircleListItemInfo info = CircleFriendDBManager.getManager()
					.queryById(mCirclebean.getFriendCircleId());
			String name = mCirclebean.getName();
			String content = mCirclebean.getContent();
			viewHolder.commentContent.setText(content);
			viewHolder.commentName.setText(name);
			viewHolder.headPic
					.load(Constant.BuildIconUrl.getIconUrl(mCirclebean
							.getIcon()), R.drawable.default_avatar);
			if (info != null) {
				if (info.getImages() != null && info.getImages().length() > 2) { // not just "[]"
					viewHolder.articleContent.setVisibility(View.GONE);
					viewHolder.contentPic.setVisibility(View.VISIBLE);
					// The outer characters of the images string are stripped, it is split on
					// commas, and the first and last characters of the first entry are removed,
					// e.g. ["a.jpg","b.jpg"] gives a.jpg.
					String[] imageUrls = info.getImages()
							.substring(1, info.getImages().length() - 1)
							.split(",");
					if (imageUrls != null && imageUrls.length > 0) {
						ImageLoader
								.getInstance()
								.displayImage(
										Constant.BuildIconUrl.getIconUrl(imageUrls[0]
												.substring(1,
														imageUrls[0].length() - 1)),
										viewHolder.contentPic);
					}
				} else {
					viewHolder.contentPic.setVisibility(View.GONE);
					if (StringUtils.isNotEmpty(info.getArticle())) {
						viewHolder.articleContent.setVisibility(View.VISIBLE);
						viewHolder.articleContent.setText(info.getArticle());
					} else {
						// INVISIBLE rather than GONE keeps the row's layout space when the post
						// has neither images nor text.
						viewHolder.articleContent.setVisibility(View.INVISIBLE);
					}
				}
				if (mCirclebean.getType().equals("803")) { // 点赞
					viewHolder.praiseImg.setVisibility(View.VISIBLE);
				} else {
					viewHolder.praiseImg.setVisibility(View.INVISIBLE);
				}
				// createTime is parsed as epoch milliseconds and shown as the span from then until
				// now, followed by "前".
				Date commentDate = new Date(Long.valueOf(
						mCirclebean.getCreateTime()).longValue());
				viewHolder.commentTime.setText(StringUtils.timeRange(
						commentDate, new Date(System.currentTimeMillis()))
						+ "前");
			}
			// Extra post details go to CommentDetailActivity only when the post is cached;
			// otherwise a toast is shown instead.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info != null) {
						Intent intent = new Intent(CircleNoticeListActivity.this,
								CommentDetailActivity.class);
						intent.putExtra("objectId", mCirclebean.getFriendCircleId());
						intent.putExtra("objectUserId", info.userId);
						intent.putExtra("isPraise", info.praiseFlag);
						intent.putExtra("rangeId", info.rangeId);
						startActivity(intent);
					} else {
						showToask("该帖子不存在或已删除!");
					}
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		private CornerImageView headPic; // 用户头像

		private ImageView contentPic; // 评论的帖子的图片

		private TextView commentName;

		private TextView commentContent;

		private TextView commentTime;

		private ImageView praiseImg;

		private TextView articleContent;

	}

	@Override
	public void onLeftClick() {
		// The left button is "确定", so confirming deletes every cached notice and swaps the list
		// for the empty view.
		customDialog.cancel();
		MessageCircleDBManager.getManager().deleteAll();
		listView.setVisibility(View.GONE);
		noNoticeDataTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRightClick() {
		customDialog.cancel();
	}
}
