/*
 * Shows one circle article with its author, text, device, age, images, praise names and comments,
 * and lets the user praise it or comment on it. The article arrives as an Intent extra and
 * intiData draws it at once. doRefresh then asks the server for the detail, and onSuccess redraws
 * the screen with the result. Comments and praise go through a second requester answered by
 * commentResponser: onComment stores reply state in the inherited apiParams map, onSendContent
 * reads that state to build the publish request, and a successful publish clears it through
 * cleanCommentInfo. Praise uses the separate params map and, on success, triggers a detail
 * refresh.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CircleListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Article;
import com.galdeza.ichat.bean.Comment;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.PraiseBean;
import com.galdeza.ichat.bean.SNSImage;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CommentListView;
import com.galdeza.ichat.component.PopupWindowInteractive;
import com.galdeza.ichat.component.SNSImageView;
import com.galdeza.ichat.component.SimpleInputPanelView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleInfoActivity extends CommonBaseActivity implements View.OnClickListener, SimpleInputPanelView.OnOperationListener, CircleListViewAdapter.OnCommentClickListener, HttpAPIResponser {

	private String articleId = null;
	private Article mArticle = null;
	/**
	 * Author shown in the header: the current user when they wrote the article, otherwise the
	 * friend record for the author, which is null when the author is not a friend.
	 */
	MessageItemSource articleUser = null;
	HttpAPIRequester mRequester;
	private User self;
	private SimpleInputPanelView inputPanelView;
	/**
	 * Used only for praise toggles and cleared and refilled on each tap, so the reply state held
	 * in apiParams is left alone.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	WebImageView icon;
	TextView name;
	TextView time;
	TextView device;
	CommentListView commentListView;
	TextView text;
	TextView tv_praise;
	HttpAPIRequester commentRequester;
	View commentButton;
	SNSImageView singleImageView;
	LinearLayout rootImageViewPanel;
	/**
	 * Handles responses from commentRequester for both praise toggles and comment publishing, and
	 * tells them apart by the URL.
	 */
	HttpAPIResponser commentResponser = new HttpAPIResponser() {

		@Override
		public Map<String, Object> getRequestParams() {
			// currentView holds the CommentListView stored by onComment; it is removed so the view
			// object is not sent with the comment parameters.
			apiParams.remove("currentView");
			return apiParams;
		}

		@Override
		public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
			if (url.equals(URLConstant.COMMENT_PRAISE)) {
				if ("200".equals(code)) {
					showToask("操作成功");
					// Reloads the article from the server so the praise line reflects the toggle.
					// The detail request builds its own parameters, so pending reply state is kept.
					doRefresh();
				}
			} else {
				// Any other URL here is the comment publish: on success the reply state is cleared
				// and the application-wide ISARTICLEPUSH flag is set to true.
				if ("200".equals(code)) {
					cleanCommentInfo();
					GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISARTICLEPUSH, true);

				}
			}
		}

		@Override
		public void onFailed(Exception e, String url) {

		}

		@Override
		public void onRequest(String url) {

		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_info);
		// This activity is the responder, so the detail request takes its parameters from
		// getRequestParams and its result arrives in onSuccess.
		mRequester = new HttpAPIRequester(this);
		mArticle = (Article) getIntent().getSerializableExtra("article");
		articleId = mArticle.keyId;
		self = UserDBManager.getManager().getCurrentUser();
		commentRequester = new HttpAPIRequester(commentResponser);
		if (articleId != null) {

			// Compares the author id with the current user's keyId to decide whose record supplies
			// the header name.
			if (mArticle.userId.equals(self.keyId)) {
				articleUser = self;
			} else {
				articleUser = FriendDBManager.getManager().queryFriendByUserId(mArticle.userId);
			}
		}
		// Views must be looked up before intiData fills them; the Intent article is shown first,
		// then doRefresh replaces it with the server copy.
		initView();
		intiData(mArticle);
		doRefresh();

	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setVisibility(View.GONE);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		ImageView imgBack = (ImageView) findViewById(R.id.TOP_LEFT_IMAGEVIEW);
		imgBack.setImageResource(R.drawable.ic_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(this);
		inputPanelView = (SimpleInputPanelView) findViewById(R.id.inputPanelView);
		inputPanelView.setOnOperationListener(this);
		tvTitle.setText(articleId);
		name = (TextView) findViewById(R.id.name);
		device = (TextView) findViewById(R.id.device);
		icon = (WebImageView) findViewById(R.id.icon);
		time = (TextView) findViewById(R.id.time);
		text = (TextView) findViewById(R.id.text);
		time = (TextView) findViewById(R.id.time);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_praise.setVisibility(View.GONE);
		tv_praise.setText("");
		commentButton = findViewById(R.id.commentButton);
		commentListView = (CommentListView) findViewById(R.id.commentListView);
		singleImageView = (SNSImageView) findViewById(R.id.singleImageView);
		rootImageViewPanel = (LinearLayout) findViewById(R.id.rootImageViewPanel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_LEFT_IMAGEVIEW:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs once with the Intent article and again after each successful detail refresh, so each
	 * branch sets visibility both ways rather than relying on the layout defaults.
	 */
	private void intiData(final Article mArticle) {
		icon.load(Constant.BuildIconUrl.getUserIconUrlByUserId(mArticle.userId), R.drawable.icon);
		// content is itself a JSON string holding the display fields content, device and name;
		// name is the fallback when articleUser is null and the reply name for top-level comments.
		final JSONObject json = JSON.parseObject(mArticle.content);
		if (StringUtils.isNotEmpty(json.getString("content"))) {
			text.setVisibility(View.VISIBLE);
			text.setText(json.getString("content"));
		} else {
			text.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(json.getString("device"))) {
			device.setVisibility(View.VISIBLE);
			device.setText(json.getString("device"));
		} else {
			device.setVisibility(View.GONE);
		}
		name.setText(articleUser != null ? articleUser.getName() : json.getString("name"));
		// timestamp is parsed with Long.valueOf, so a non-numeric value throws here.
		time.setText(AppTools.howTimeAgo(this, Long.valueOf(mArticle.timestamp)));
		if (!StringUtils.isEmpty(mArticle.thumbnail)) {
			List<SNSImage> snsImageList = JSON.parseObject(mArticle.thumbnail, new TypeReference<List<SNSImage>>() {
			}.getType());
			// Exactly one image uses the large single view with its ow and oh values; any other
			// count uses the grid of three rows of three cells.
			if (snsImageList.size() != 1) {
				singleImageView.setVisibility(View.GONE);
				rootImageViewPanel.setVisibility(View.VISIBLE);
				// Hides every row and cell first so that a redraw with fewer images leaves no
				// cells from the earlier draw.
				for (int L = 0; L < 3; L++) {
					rootImageViewPanel.getChildAt(L).setVisibility(View.GONE);
					for (int i = L * 3; i < (L + 1) * 3; i++) {
						((LinearLayout) rootImageViewPanel.getChildAt(L)).getChildAt(i - (L * 3)).setVisibility(View.GONE);
					}
				}
				// Row count is (n - 1) / 3 + 1 in integer division: 5 images give 2 rows, filling
				// cells 0-2 of row 0 and cells 0-1 of row 1 (image indices 3 and 4). An empty list
				// gives -1 / 3 = 0, so row 0 is made visible with no cells.
				for (int L = 0; L < (snsImageList.size() - 1) / 3 + 1; L++) {
					rootImageViewPanel.getChildAt(L).setVisibility(View.VISIBLE);
					// Every cell gets the full URL array plus its own index, so the pager opens at
					// the tapped image and can move through the rest.
					String[] urls = new String[snsImageList.size()];
					for (int j = 0; j < urls.length; j++) {
						urls[j] = snsImageList.get(j).image;
					}
					for (int i = L * 3; i < snsImageList.size() && i < (L + 1) * 3; i++) {
						((LinearLayout) rootImageViewPanel.getChildAt(L)).getChildAt(i - (L * 3)).setVisibility(View.VISIBLE);
						((SNSImageView) ((LinearLayout) rootImageViewPanel.getChildAt(L)).getChildAt(i - (L * 3))).display(snsImageList.get(i), snsImageList.get(i).thumbnail);
						((SNSImageView) ((LinearLayout) rootImageViewPanel.getChildAt(L)).getChildAt(i - (L * 3))).setOnClickListener(new NewClick(urls, i));
					}
				}
			} else {
				singleImageView.setVisibility(View.VISIBLE);
				singleImageView.display(snsImageList.get(0), snsImageList.get(0).image, snsImageList.get(0).ow, snsImageList.get(0).oh);
				String[] urls = new String[1];
				urls[0] = snsImageList.get(0).image;
				singleImageView.setOnClickListener(new NewClick(urls, 0));
				rootImageViewPanel.setVisibility(View.GONE);
			}
		} else {
			rootImageViewPanel.setVisibility(View.GONE);
			singleImageView.setVisibility(View.GONE);
		}
		// Names are joined with a leading comma, which substring(1) then drops: the current user
		// Ann and friend Bob give ",Ann,Bob", shown as "Ann,Bob". Praisers who are neither the
		// current user nor in the friend table are skipped, and if none resolve the line is
		// hidden.
		if (mArticle.praiseList != null && !mArticle.praiseList.isEmpty()) {

			String str = "";
			for (int j = 0; j < mArticle.praiseList.size(); j++) {
				PraiseBean bean = mArticle.praiseList.get(j);
				if (UserDBManager.getManager().getCurrentUser().getId().equals(bean.getUserId())) {
					str += "," + UserDBManager.getManager().getCurrentUser().getName();
				} else {
					MessageItemSource commentUser = FriendDBManager.getManager().queryFriendByUserId(bean.getUserId());
					if (commentUser != null) {
						str += "," + commentUser.getName();
					}
				}
			}
			if (str.length() > 1) {
				tv_praise.setVisibility(View.VISIBLE);
				String newStr = str.substring(1, str.length());
				tv_praise.setText(newStr);
			} else {
				tv_praise.setVisibility(View.GONE);
				tv_praise.setText("");
			}
		} else {
			tv_praise.setVisibility(View.GONE);
		}

		commentListView.setCommentList(mArticle.commentList);
		// Tapping a comment starts a reply of type "1" to that comment, using the name stored in
		// the comment's JSON content.
		commentListView.setOnItemClickListener(new CommentListView.OnCommentItemClickListener() {
			@Override
			public void onCommentClick(CommentListView listView, Comment comment) {
				String name = JSON.parseObject(comment.content).getString("name");
				onComment(listView, mArticle.keyId, comment.keyId, mArticle.userId, mArticle.account, comment.account, name, "1");
			}
		});
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowInteractive.showWindow(CircleInfoActivity.this, commentButton, new PopupWindowInteractive.IinteractiveBack() {

					@Override
					public void praiseBack() {
						params.clear();
						params.put("userId", UserDBManager.getManager().getCurrentUser().getId());
						params.put("articleId", mArticle.keyId);
						// Toggle: if the current user's id is already in praiseList the request
						// sends type "0", otherwise "1". praiseList changes only through the
						// refresh that follows a successful praise.
						boolean isPraise = false;
						if (mArticle.praiseList != null && !mArticle.praiseList.isEmpty()) {
							for (int i = 0; i < mArticle.praiseList.size(); i++) {
								if (mArticle.praiseList.get(i).getUserId().equals(UserDBManager.getManager().getCurrentUser().getId())) {
									isPraise = true;
									break;
								}
							}
						}
						if (isPraise) {
							params.put("type", "0");
						} else {
							params.put("type", "1");
						}

						commentRequester.execute(params, URLConstant.COMMENT_PRAISE);

					}

					@Override
					public void commentsBack() {
						// Top-level comment: type "0" with a null commentId, answering the article
						// author.
						onComment(commentListView, mArticle.keyId, null, mArticle.userId, mArticle.account, mArticle.account, json.getString("name"), "0");

					}
				});

			}
		});

	}

	/**
	 * The returned Article arrives in onSuccess, which redraws the screen through intiData.
	 */
	private void doRefresh() {

		// The detail parameters come from getRequestParams, so reply state in apiParams is kept.
		Type returnType = new TypeReference<Article>() {
		}.getType();
		mRequester.execute(returnType, null, URLConstant.ARTICLE_DETAILED_URL);

	}

	/**
	 * Needs onComment to have stored replyId, type, articleId and currentView first; if any is
	 * missing the toString call throws, the exception is printed and the panel stays open.
	 */
	@Override
	public void onSendContent(String content) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("replyId", apiParams.get("replyId").toString());
			map.put("content", content);
			map.put("type", apiParams.get("type").toString());
			// For type "1" the id of the comment being answered is added; the map is then stored
			// as JSON under content, for example replyId u1, content hi, type 1 and commentId c9.
			if ("1".equals(apiParams.get("type"))) {
				map.put("commentId", String.valueOf(apiParams.get("commentId")));
			}

			apiParams.put("content", JSON.toJSONString(map));
			// The local copy is added to the list before the publish request is sent.
			Comment comment = new Comment();
			comment.userId = self.keyId;
			comment.account = self.account;
			comment.articleId = apiParams.get("articleId").toString();
			comment.content = apiParams.get("content").toString();
			comment.type = apiParams.get("type").toString();
			comment.timestamp = String.valueOf(System.currentTimeMillis());
			appendComment(comment);
			commentRequester.execute(new TypeReference<Comment>() {
			}.getType(), null, URLConstant.COMMENT_PUBLISH_URL);
			inputPanelView.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only after onComment has stored the target list under currentView.
	 */
	public void appendComment(Comment comment) {
		CommentListView listView = (CommentListView) apiParams.get("currentView");
		listView.appendComment(comment);
	}

	/**
	 * Runs after a successful publish and empties the input. articleId, authorId, replyId and
	 * userId stay in apiParams and are overwritten by the next onComment.
	 */
	public void cleanCommentInfo() {
		apiParams.remove("replyName");
		apiParams.remove("name");
		apiParams.remove("content");
		apiParams.remove("replyAccount");
		apiParams.remove("type");
		apiParams.remove("commentId");
		apiParams.remove("currentView");
		apiParams.remove("authorAccount");
		inputPanelView.setHint(null);
		inputPanelView.setContent(null);
	}

	/**
	 * Stores in apiParams everything that onSendContent and the publish request read, then opens
	 * the input panel. replyId is the article author's id, while replyAccount and replyName
	 * describe the person being answered.
	 */
	@Override
	public void onComment(CommentListView currentView, String articleId, String commentId, String authorId, String authorAccount, String account, String name, String type) {
		apiParams.put("articleId", articleId);
		apiParams.put("authorId", authorId);
		apiParams.put("authorAccount", authorAccount);
		apiParams.put("replyId", authorId);
		apiParams.put("replyAccount", account);
		apiParams.put("replyName", name);
		apiParams.put("name", self.name);
		apiParams.put("userId", self.keyId);
		apiParams.put("type", type);
		apiParams.put("currentView", currentView);
		apiParams.put("commentId", commentId);

		inputPanelView.show();
		// A reply hint appears only when the current user is not the article author, the type is
		// "1" and the author is a friend, using the passed name or else the friend's name. If the
		// author is not a friend the hint is left unchanged.
		if (!self.keyId.equals(authorId) && type.equals("1")) {
			Friend friend = FriendDBManager.getManager().queryFriendByUserId(authorId);
			if (friend != null) {
				inputPanelView.setHint("回复" + (name != null ? name : friend.getName()) + ":");
			}
		} else {
			inputPanelView.setHint("");
		}
		inputPanelView.hideEmoticoPanel();
	}

	/**
	 * Only a successful detail response is handled; it replaces mArticle, so later praise checks
	 * use the fresh praiseList.
	 */
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		if (url.equals(URLConstant.ARTICLE_DETAILED_URL) && code.equals("200")) {
			mArticle = (Article) data;
			intiData(mArticle);
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		showToask("加载失败");

	}

	/**
	 * Builds a new map on each call so the detail request carries only userId and keyId.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, Object> detailParams = new HashMap<String, Object>();
		detailParams.put("userId", self.keyId);
		detailParams.put("keyId", articleId);
		return detailParams;

	}

	@Override
	public void onRequest(String url) {

	}

	/**
	 * Opens ImagePagerActivity with all URLs under image_urls and the start position under
	 * image_index.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Click listener that ties one image index to the URL array of its article.
	 */
	class NewClick implements View.OnClickListener {
		String[] urls;
		int i;

		public NewClick(String[] urls, int i) {
			this.urls = urls;
			this.i = i;

		}

		@Override
		public void onClick(View v) {
			imageBrower(i, urls);
		}

	}

}
