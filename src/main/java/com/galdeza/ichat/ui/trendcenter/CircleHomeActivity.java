/*
 * Shows a social feed of articles with paging, a three-way filter, inline commenting and a
 * changeable header background photo. Feed pages land in onSuccess, which merges them into list
 * (page 1 replaces it and is cached in the article database). doRefresh then copies the filtered
 * subset into mList, the adapter's backing list. A comment goes through onComment, which parks
 * reply details in the shared apiParams map, and then onSendContent, which shows the comment
 * locally and posts it through commentRequester. A header photo comes from the camera or gallery
 * through onActivityResult and pack, is uploaded, and is then saved through mRequester; all three
 * requesters read the same apiParams map, so each flow adds or removes its own keys.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CircleListViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Article;
import com.galdeza.ichat.bean.Comment;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.SNSImage;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CirclePullRefreshListView;
import com.galdeza.ichat.component.CommentListView;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.SimpleInputPanelView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.ArticleDBManager;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.NoticeDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own responder for feed requests, its own refresh and paging listener, and its own
 * listener for comment clicks and the input panel.
 */
public class CircleHomeActivity extends CommonBaseActivity implements View.OnClickListener,CirclePullRefreshListView.OnRefreshListener, HttpAPIResponser, CircleListViewAdapter.OnCommentClickListener,SimpleInputPanelView.OnOperationListener{

	private CirclePullRefreshListView circleListView;
	protected CircleListViewAdapter adapter;
	/**
	 * Every article loaded so far across pages, in arrival order; this is the unfiltered source
	 * that doRefresh reads.
	 */
	private List<Article> list = new ArrayList<Article>();
	/**
	 * Filtered subset of list shown by the adapter; only doRefresh fills it, so articles sitting
	 * in list stay invisible until it runs.
	 */
	private List<Article> mList = new ArrayList<Article>();

	private SimpleInputPanelView inputPanelView;
	
	/**
	 * requester fetches feed pages and reports to this activity; commentRequester posts comments
	 * and reports to commentResponser.
	 */
	private HttpAPIRequester requester,commentRequester;
	/**
	 * Saves the header background after an upload and reports to NewResponser.
	 */
	private HttpAPIRequester mRequester;
	/**
	 * One-based page number sent with each feed request; a refresh resets it to 1.
	 */
	private int currentPage=1;
    
	private User self;  
    private Button topBackBtn;
	private TextView titleTxt;
	private ImageView mRightImg;

	/**
	 * Starts with a placeholder entry that getIntentArrayList drops before the list is passed to
	 * the album screen.
	 */
	private ArrayList<String> dataList=new ArrayList<String>();
	private View mImgAn;
	private View mLinRight;
	/**
	 * Bottom action bar, hidden while the comment input panel is open and shown again whenever the
	 * panel closes.
	 */
	private View mBottom;
	/**
	 * Feed filter read by doRefresh: 0 shows all articles, 1 only other users' articles, 2 only
	 * the current user's.
	 */
	private int mType=0;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trend_circle);
		mRequester=new HttpAPIRequester(new NewResponser());
		dataList.add("camera_default");
		mType=0;
		initViews();
	}
	
	public void initViews() {
		
		self = UserDBManager.getManager().getCurrentUser();
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		topBackBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		topBackBtn.setVisibility(View.VISIBLE);
		topBackBtn.setOnClickListener(this);

		circleListView = (CirclePullRefreshListView) findViewById(R.id.circleListView);
		circleListView.setOnRefreshListener(this);
		
		// The left button opens the camera and the right one the gallery; their request codes
		// 10086 and 10087 are the ones onActivityResult checks.
		customDialog=new CustomDialog(this);
		customDialog.setOperationListener(new CustomDialog.OnOperationListener() {

			@Override
			public void onRightClick() {
				customDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, 10087);
			}

			@Override
			public void onLeftClick() {
				customDialog.dismiss();
				// The camera writes the full photo to this cache file, and onActivityResult reads
				// it back by its name, so the field must be set before the camera is launched.
				photoFile = new File( Constant.CACHE_DIR+ "/" + StringUtils.getUUID());
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(intent, 10086);
				
			}
		});
		customDialog.setTitle("选择");
		customDialog.setMessage("选择图片方式");
		customDialog.setButtonsText("拍照", "相册");
		circleListView.setCirclePullTopClickBack(new CirclePullRefreshListView.CirclePullTopClickBack() {
			 
			@Override
			public void getonclickBack() {
				customDialog.show();
				
			}
		});
		
		inputPanelView = (SimpleInputPanelView)findViewById(R.id.inputPanelView);
		inputPanelView.setOnOperationListener(this);
		
		((WebImageView) circleListView.findViewById(R.id.icon)).load(Constant.BuildIconUrl.getIconUrl(self.getWebIcon()),self.getDefaultIconRID());
		circleListView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(CircleHomeActivity.this, CirclePersonalActivity.class);
				intent.putExtra("userId", UserDBManager.getManager().getCurrentUser().getId());
				startActivity(intent);
				
			}
		});
		titleTxt = (TextView) findViewById(R.id.TITLE_TEXT);
		titleTxt.setText("微友圈");

		// Cached articles go into list here, but mList stays empty until doRefresh runs, for
		// example after the first feed response or a filter change.
		list.addAll(ArticleDBManager.getManager().queryArticle(1));
		adapter = new CircleListViewAdapter(this, mList);
		adapter.setCommentClickListener(this);
		circleListView.setAdapter(adapter);

		// Feed responses call doRefresh, which notifies the adapter, so the adapter has to exist
		// before this requester is used.
		requester = new HttpAPIRequester(this);
		commentRequester = new HttpAPIRequester(commentResponser);
		circleListView.doRefresh();
		
		mImgAn=findViewById(R.id.img_item_an);
		mImgAn.setOnClickListener(this);
		
		mLinRight=findViewById(R.id.lin_choose_right);
		mLinRight.setOnClickListener(this);
		findViewById(R.id.tv_all).setOnClickListener(this);
		findViewById(R.id.tv_friend).setOnClickListener(this);
		findViewById(R.id.tv_my).setOnClickListener(this);
		mBottom = findViewById(R.id.lin_bottom_action);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		circleListView.showMessageRemind(NoticeDBManager.getManager().queryCircleNotice(3));
		// The containsKey check avoids unboxing a null Boolean; the flag is removed once it has
		// been acted on, so later resumes do not reload again.
		if(GaldezaApplication.cacheBooleanMap.containsKey(GaldezaApplication.CacheMapKeys.ISARTICLEPUSH) && GaldezaApplication.cacheBooleanMap.get(GaldezaApplication.CacheMapKeys.ISARTICLEPUSH)){
			// doResetData reloads page 1 from the server, while the following call re-filters the
			// articles already in list right away.
			doResetData();
			this.doRefresh();
			GaldezaApplication.cacheBooleanMap.remove(GaldezaApplication.CacheMapKeys.ISARTICLEPUSH);
		}
	}
	public void doResetData(){
		currentPage=1;
		this.findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.VISIBLE);
		requester.execute(null, new TypeReference<List<Article>>() {}.getType(), URLConstant.ARTICLE_RELEVANTLIST_URL);
	}
	@Override
	public void onClick(View v) {
		// Loaded on every click, though only the three filter cases play it.
		Animation animationOut=AnimationUtils.loadAnimation(this, R.anim.calendar_out_33);
		switch (v.getId()) {
		case R.id.TOP_RIGHT_IMAGEVIEW:
			Intent intent=new Intent(this, AlbumActivity.class);
			Bundle bundle =new Bundle();
			// Only real image entries are passed; placeholder entries are filtered out.
			bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.img_item_an:
			mLinRight.setVisibility(View.VISIBLE);
			Animation animationIn=AnimationUtils.loadAnimation(this, R.anim.calendar_in_33);
			mLinRight.startAnimation(animationIn);
			mImgAn.setVisibility(View.GONE);
			break;
		case R.id.tv_all:
			// A filter change only re-filters articles that are already loaded and sends no
			// request; for example, if list holds 20 articles of which 3 are the user's, tv_my
			// leaves 3 in mList.
			mType=0;
			mLinRight.startAnimation(animationOut);
			mLinRight.setVisibility(View.GONE);
			mImgAn.setVisibility(View.VISIBLE);
			doRefresh();
			break;
		case R.id.tv_friend:
			mType=1;
			mLinRight.startAnimation(animationOut);
			mLinRight.setVisibility(View.GONE);
			mImgAn.setVisibility(View.VISIBLE);
			doRefresh();
			break;
		case R.id.tv_my:
			mType=2;
			mLinRight.startAnimation(animationOut);
			mLinRight.setVisibility(View.GONE);
			mImgAn.setVisibility(View.VISIBLE);
			doRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

		// Back first closes an open comment panel and drops its pending reply data; only a back
		// press with the panel closed finishes the screen.
		if (inputPanelView.isShowing()) {
			inputPanelView.hide();
	 		mBottom.setVisibility(View.VISIBLE);
			cleanCommentInfo();
		} else
			finish();

	}
	
	
	@Override
	public void onRefresh() {
		currentPage=1;
		findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.VISIBLE);
		requester.execute(null, new TypeReference<List<Article>>() {}.getType(),URLConstant.ARTICLE_RELEVANTLIST_URL);		
	}

	@Override
	public void onShowNextPage() {
		// Advanced before the request; onSuccess or onFailed steps it back if the page comes back
		// empty, fails or is refused, so the next scroll asks for the same page again.
		currentPage++;
		requester.execute(null, new TypeReference<List<Article>>() {}.getType(), URLConstant.ARTICLE_RELEVANTLIST_URL);
	}

	@Override
	public void onSuccess(Object data, List datalist, Page page, String code,
			String url) {
		// Every feed response's data is taken as the header background name, before the status
		// code is checked.
		mPhotoBg = (String) data;
		circleListView.setHeadBg(mPhotoBg);
		circleListView.refreshComplete();
		circleListView.showMoreComplete();
		this.findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.GONE);
		if ("200".equals(code)) {
			if (datalist == null || datalist.isEmpty()) {
				if (currentPage > 1)
					currentPage--;
				return;
			}
			
			// Page 1 replaces the loaded list and is written to the article cache, while later
			// pages only append; for example, a refresh returning 10 articles leaves 10 in list,
			// and the next page of 10 makes 20.
			if (currentPage == 1) {
				list.clear();  
				ArticleDBManager.getManager().save(datalist);
			}
			list.addAll(datalist);
			doRefresh();
		} else if (currentPage > 1)
			currentPage--;
	}
	 
	@Override
	public void onFailed(Exception e, String url) {
		if (currentPage > 1)
			currentPage--;
		circleListView.refreshComplete();
		circleListView.showMoreComplete();
		this.findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.GONE);
	}
	
	private void doRefresh() {
		mList.clear();
		switch (mType) {
		case 0:
			mList.addAll(list);
			break;
		case 1:
			for (int i = 0; i < list.size(); i++) {
				// Authors are compared with the current user's getId(): case 1 keeps other users'
				// articles and case 2 keeps only the user's own.
				if(!list.get(i).userId.equals(UserDBManager.getManager().getCurrentUser().getId()))
					mList.add(list.get(i));
			}
			break;
		case 2:
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).userId.equals(UserDBManager.getManager().getCurrentUser().getId()))
					mList.add(list.get(i));
			}
			break;
		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}
	
 
	@Override
	public Map<String, Object> getRequestParams() {
		// Every feed request clears the pending comment keys; articleId, authorId and replyId stay
		// because cleanCommentInfo does not remove them.
		cleanCommentInfo();
		apiParams.put("userId", self.keyId);
		apiParams.put("currentPage", currentPage);
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}

	/**
	 * On a 200 response this clears the comment keys; its getRequestParams drops the currentView
	 * entry, which holds a view object, before handing over the map.
	 */
	HttpAPIResponser commentResponser = new HttpAPIResponser() {

		@Override
		public void onSuccess(Object data, List<?> list, Page page,
				String code, String url) {
			if ("200".equals(code)) {
				cleanCommentInfo();
			}
		}
 
		@Override
		public Map<String, Object> getRequestParams() {
			apiParams.remove("currentView");
			return apiParams;
		}

		@Override
		public void onFailed(Exception e, String url) {

		}

		@Override
		public void onRequest(String url) {

		}

	}; 
	
	@Override
	public void onComment(CommentListView currentView, String articleId,String commentId, String authorId,String authorAccount, String account, String name,String type) {
		// Everything that onSendContent and appendComment later need is parked in the shared
		// apiParams, so the panel has to be opened through this method before sending.
		apiParams.put("articleId", articleId);
		apiParams.put("authorId", authorId);
		apiParams.put("authorAccount",authorAccount);
		
		apiParams.put("replyId", authorId);
		apiParams.put("replyAccount", account);
		apiParams.put("replyName", name);
		apiParams.put("name", self.name);
		apiParams.put("type", type);
		apiParams.put("currentView", currentView);
		apiParams.put("commentId", commentId);
		inputPanelView.show();
		mBottom.setVisibility(View.GONE);
		// A reply prefix naming the author is shown only for a type "1" reply to someone other
		// than self who is found as a friend; if no friend is found, the hint stays as it was.
		if(!self.keyId.equals(authorId) && type.equals("1"))
		{
			Friend friend =FriendDBManager.getManager().queryFriendByUserId(authorId);
			if(friend != null)
				inputPanelView.setHint("回复"+friend.getName()+":");
		}
			
		else
			inputPanelView.setHint("");
		
			
		inputPanelView.hideEmoticoPanel();
	}
	  
	@Override
	public void onSendContent(String content) {
		HashMap<String, String> map;
		try {
			map = new HashMap<String, String>();
			// If onComment has not filled these keys, get returns null and toString throws, so the
			// catch block hides the panel and shows the failure toast.
			map.put("replyId", this.apiParams.get("replyId").toString());
			map.put("content", content);
			map.put("type",this.apiParams.get("type").toString());
			// commentId is included only for type "1" replies.
			if("1".equals( this.apiParams.get("type")))
				map.put("commentId", String.valueOf(this.apiParams.get("commentId")));
			
			// The same JSON string is sent as the content parameter and also becomes the local
			// comment's content.
			this.apiParams.put("content", JSON.toJSONString(map));
			
			Comment comment = new Comment();
			comment.userId = self.keyId;
			comment.account = self.account;
			comment.articleId = this.apiParams.get("articleId").toString();
			comment.content = this.apiParams.get("content").toString();
			comment.type = this.apiParams.get("type").toString();
			comment.timestamp = String.valueOf(System.currentTimeMillis());
			
			// The comment is shown before the server answers, and this must come before execute
			// because commentResponser removes the currentView that appendComment reads.
			appendComment(comment);
			
			commentRequester.execute(new TypeReference<Comment>() {}.getType(),null,URLConstant.COMMENT_PUBLISH_URL);
			
			inputPanelView.hide();
			mBottom.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			inputPanelView.hide();
			mBottom.setVisibility(View.VISIBLE);
			showToask("发送失败");
		}
	}

	/**
	 * Removes only the per-comment keys, so articleId, authorId, replyId, userId and currentPage
	 * remain in apiParams; it also empties the panel's hint and text.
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

	public void appendComment(Comment comment) {
		// currentView is set by onComment; if it is absent the cast yields null and the next call
		// throws.
		CommentListView listView = (CommentListView) apiParams.get("currentView");
		listView.appendComment(comment);
	}

	private File photoFile;
	private CustomDialog customDialog;
	Bitmap bitmap;
	// 10086: photo taken with the camera, 10087: photo picked from the gallery
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker returns without touching the previous image.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 10086) {
			// The previous bitmap is freed before a new one is decoded into the field.
			if (bitmap != null)
				bitmap.recycle();
			// Read back from the file path handed to the camera as EXTRA_OUTPUT.
			bitmap = BitmapFactory.decodeFile(Constant.CACHE_DIR + "/" + photoFile.getName(),
							null);
			pack(bitmap, photoFile, null);
		} else if (requestCode == 10087) {
			try {
				if (bitmap != null)
					bitmap.recycle();
				String uuid = StringUtils.getUUID();
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				// A gallery image gets a new cache file named by uuid, and pack reuses the same
				// uuid as the thumbnail name.
				photoFile = new File(Constant.CACHE_DIR + "/" + uuid);
				pack(bitmap, photoFile, uuid);
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Keeps entries whose text does not contain "default", so ["camera_default"] becomes an empty
	 * list.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList=new ArrayList<String>();
		for (String string : dataList) {
			if(!string.contains("default"))
			tDataList.add(string);
		}
		return tDataList;
	}
	public void pack(Bitmap bitmap,File file,String uuid)
	{
		final SNSImage image = new SNSImage();
		// The compressed photo is saved into file, which is then renamed to a fresh random name;
		// that name becomes the image key that is uploaded.
		bitmap = BitmapUtil.compressionAndSavePhoto(bitmap,file);
		String orgImage=StringUtils.getUUID();
		file.renameTo(new File(Constant.CACHE_DIR + "/"+orgImage));
		image.image=orgImage;
		image.oh = bitmap.getHeight();
		image.ow = bitmap.getWidth();
		// The camera path passes a null uuid, so a fresh one is generated for the thumbnail name.
		if(uuid==null)
			uuid=StringUtils.getUUID();
		Bitmap thumbnailBitmap = BitmapUtil.getThumbnail(bitmap, uuid);
		image.th  = thumbnailBitmap.getHeight();
		image.tw = thumbnailBitmap.getWidth();
		// If getThumbnail returns the same bitmap there is no separate thumbnail and its key
		// reuses the image key; otherwise the thumbnail bitmap is freed once its size has been
		// read.
		if(thumbnailBitmap == bitmap)
			image.thumbnail = image.image;
		else{
			image.thumbnail  = uuid;
			thumbnailBitmap.recycle();
		}
		bitmap.recycle();
		// The upload key matches the renamed file's name.
		FileUploader.asyncUpload(image.image, new File(Constant.CACHE_DIR + "/"+image.image), new FileUploader.OnUploadCallBack() {
            
			@Override
			public void failed(Exception e,String key) {
				showToask("图片上传失败");
			} 
			
			@Override
			public void complete(String key,File file) {
				showToask("图片上传成功");
				mPhotoBg = image.image;
				// clear drops every key, including any pending comment data, before the background
				// save; later feed requests restore userId and currentPage through
				// getRequestParams.
				apiParams.clear();
				apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
				apiParams.put("backGroudPic", image.image);
				mRequester.execute(apiParams,URLConstant.USERINFO_SAVEBACKGROUDPIC);
			}

		});
	}
	/**
	 * Background image name, set by each feed response and by a finished upload; NewResponser
	 * applies it to the header.
	 */
	private String mPhotoBg="";
	class NewResponser implements HttpAPIResponser {

		@Override
		public void onSuccess(Object data, List<?> list, Page page,
				String code, String url) {
			// The header changes only when the background save URL answers with 200.
			if (url.equals(URLConstant.USERINFO_SAVEBACKGROUDPIC)
					&& code.equals("200")) {
				showToask("更换成功");
				circleListView.setHeadBg(mPhotoBg);
			}
		}

		@Override
		public void onFailed(Exception e, String url) {

		}

		@Override
		public void onRequest(String url) {

		}

		@Override
		public Map<String, Object> getRequestParams() {
			return  apiParams;
		}

	}

}
