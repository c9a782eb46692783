/*
 * Feeds a list view of articles. Each row shows the author's icon and name, text, device, time, a
 * single image or a grid of images, the names of users who liked it, and its comments. The article
 * fields and the image list are JSON strings, parsed again on every getView. Taps lead three ways:
 * images open a pager activity, the icon opens the author's personal page, and comment actions
 * call back to an OnCommentClickListener set by the host. Likes are toggled through an HTTP
 * request whose params the requester reads via getRequestParams, and a success makes the host
 * activity reload.
 */
package com.galdeza.ichat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Article;
import com.galdeza.ichat.bean.Comment;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.PraiseBean;
import com.galdeza.ichat.bean.SNSImage;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CommentListView;
import com.galdeza.ichat.component.PopupWindowInteractive;
import com.galdeza.ichat.component.SNSImageView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.trendcenter.CircleHomeActivity;
import com.galdeza.ichat.ui.trendcenter.CirclePersonalActivity;
import com.galdeza.ichat.ui.trendcenter.ImagePagerActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleListViewAdapter extends BaseAdapter implements HttpAPIResponser{

	protected Activity context;
	
	protected List<Article> list;
	
	OnCommentClickListener commentClickListener;
	
	/**
	 * Current user, read once in the constructor and compared with each article's userId to tell
	 * whether the viewer wrote it.
	 */
	User self;
	
	/**
	 * Author of the row being bound; every getView call overwrites it, and it is only read during
	 * that call.
	 */
	MessageItemSource articleUser;
	
	HttpAPIRequester mRequester;
	
	/**
	 * One map shared by all rows for like requests; it is cleared and refilled before each
	 * execute.
	 */
	HashMap<String, Object> params=new HashMap<String, Object>();
	
	public CircleListViewAdapter(Activity c,List<Article> list){
		this.context=c;
		this.list=list;
		self=UserDBManager.getManager().getCurrentUser();
		mRequester=new HttpAPIRequester(this);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Article getItem(int position) {
		return list.get(position);
	}

	public void setCommentClickListener(OnCommentClickListener commentClickListener) {
		this.commentClickListener = commentClickListener;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup arg2) {
		
		View view=null;
		final Article item=getItem(index);
		// The author is either the viewer or looked up among local friends. A null lookup means no
		// friend record exists, and the name then falls back to the "name" field in the article
		// JSON.
		if(item.userId.equals(self.keyId)){
			articleUser=self;
		}else{
			articleUser=FriendDBManager.getManager().queryFriendByUserId(item.userId);
		}
		if(articleUser==null){
			list.remove(index);
		}
		ViewHolder holder;
		
		// Rows are recycled: a new view stores its ViewHolder as the tag, and a reused view gets
		// the holder back from it. Every widget below must therefore be set or hidden on each
		// call, to clear what the previous article left.
		if(convertView==null){
			view = LayoutInflater.from(context).inflate(R.layout.sns_article_item, null);
			holder=new ViewHolder();
			holder.name=(TextView)view.findViewById(R.id.name);
			holder.device=(TextView)view.findViewById(R.id.device);
			holder.icon=(WebImageView)view.findViewById(R.id.icon);
			holder.time=(TextView)view.findViewById(R.id.time);
			holder.text=(TextView)view.findViewById(R.id.text);
			holder.time=(TextView)view.findViewById(R.id.time);
			holder.tv_praise=(TextView)view.findViewById(R.id.tv_praise);
			holder.tv_praise.setVisibility(View.GONE);
			holder.tv_praise.setText("");
			holder.commentButton=view.findViewById(R.id.commentButton);
			holder.commentListView=(CommentListView)view.findViewById(R.id.commentListView);
			holder.singleImageView=(SNSImageView)view.findViewById(R.id.singleImageView);
			holder.rootImageViewPanel=(LinearLayout)view.findViewById(R.id.rootImageViewPanel);
			view.setTag(holder);
		}else{
			view=convertView;
			holder=(ViewHolder)view.getTag();
		}

		holder.icon.load(Constant.BuildIconUrl.getUserIconUrlByUserId(item.userId), R.drawable.icon);
		// The article content is a JSON object whose "content", "device" and "name" keys fill the
		// row; an empty content or device hides its view.
		final JSONObject json=JSON.parseObject(item.content);
		if(StringUtils.isNotEmpty(json.getString("content"))){
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(json.getString("content"));
		}else{
			holder.text.setVisibility(View.GONE);
		}
		if(StringUtils.isNotEmpty(json.getString("device"))){
			holder.device.setVisibility(View.VISIBLE);
			holder.device.setText(json.getString("device"));
		}else{
			holder.device.setVisibility(View.GONE);
		}
		
		holder.name.setText(articleUser!=null ? articleUser.getName() : json.getString("name"));
		// The timestamp is held as a string and parsed to long here, so a non-numeric value throws
		// NumberFormatException.
		holder.time.setText(AppTools.howTimeAgo(context, Long.valueOf(item.timestamp)));
		
		if(!StringUtils.isEmpty(item.thumbnail)){
			// This local list holds the parsed images and hides the article list field for the
			// rest of the block. urls collects each image's full URL for the pager, while the grid
			// cells display thumbnails.
			List<SNSImage> list=JSON.parseObject(item.thumbnail,new TypeReference<List<SNSImage>>(){});
			final String[] urls=new String[list.size()];
			for (int i = 0; i < urls.length; i++) {
				urls[i]=list.get(i).image;
			}
			// One image is shown alone at its original width and height; two or more use the panel
			// of three rows with three cells each.
			if(list.size()==1){
				holder.singleImageView.setVisibility(View.VISIBLE);
				holder.singleImageView.display(list.get(0), list.get(0).image,list.get(0).ow,list.get(0).oh);
				holder.rootImageViewPanel.setVisibility(View.GONE);
				holder.singleImageView.setOnClickListener(new NewClick_ListView(urls,0));
			}else{
				holder.singleImageView.setVisibility(View.GONE);
				holder.rootImageViewPanel.setVisibility(View.VISIBLE);
				// Hides all three rows and all nine cells first, because a recycled row may still
				// show cells from an article with more images.
				for (int i = 0; i < 3; i++) {
					holder.rootImageViewPanel.getChildAt(i).setVisibility(View.GONE);
					for (int j = i * 3; j < (i + 1) * 3; j++) {
						((LinearLayout)(holder.rootImageViewPanel.getChildAt(i))).getChildAt(j -i * 3).setVisibility(View.GONE);
					}
				}
				// Shows (n - 1) / 3 + 1 rows and fills cells in row order. For n = 5 that is two
				// rows: row 0 gets images 0 to 2, and row 1 gets images 3 and 4 in its cells 0 and
				// 1. Each cell opens the pager at its own index j.
				for (int i = 0; i < (list.size() - 1) / 3 + 1; i++) {
					holder.rootImageViewPanel.getChildAt(i).setVisibility(View.VISIBLE);
					for (int j = i * 3; j < list.size() && j < (i + 1) * 3; j++) {
						((LinearLayout)(holder.rootImageViewPanel.getChildAt(i))).getChildAt(j-i * 3).setVisibility(View.VISIBLE);
						((SNSImageView)((LinearLayout)(holder.rootImageViewPanel.getChildAt(i))).getChildAt(j -i * 3)).display(list.get(j), list.get(j).thumbnail);
						((SNSImageView)((LinearLayout)(holder.rootImageViewPanel.getChildAt(i))).getChildAt(j -i * 3)).setOnClickListener(new NewClick_ListView(urls,j));
					}
				}
			}
		}else{
			holder.rootImageViewPanel.setVisibility(View.GONE);
			holder.singleImageView.setVisibility(View.GONE);
		}
		final ViewHolder newholder=holder;
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupWindowInteractive.showWindow(context, newholder.commentButton, new PopupWindowInteractive.IinteractiveBack() {
					
					@Override
					public void praiseBack() {
						// Toggles the viewer's like: type "0" if the viewer's id is already in
						// praiseList, otherwise "1", sent with the user id and the article keyId.
						params.clear();
						params.put("userId", UserDBManager.getManager().getCurrentUser().getId());
						params.put("articleId", item.keyId);
						boolean isPraise=false;
						if(item.praiseList!=null && !item.praiseList.isEmpty()){
							for(int i=0;i<item.praiseList.size();i++){
								if(item.praiseList.get(i).getUserId().equals(UserDBManager.getManager().getCurrentUser().getId())){
									isPraise=true;
									break;
								}
							}
						}
						if(isPraise){
							params.put("type", "0");
						}else{
							params.put("type", "1");
						}
						mRequester.execute(params,URLConstant.COMMENT_PRAISE);
					}
					
					@Override
					public void commentsBack() {
						// Passes a null comment id and type "0". A tap on an existing comment
						// below passes that comment's keyId, its account and the name from its
						// JSON, with type "1". Both calls use commentClickListener without a null
						// check, so the host must set it before rows are tapped.
						commentClickListener.onComment(newholder.commentListView, item.keyId, null, item.userId, item.account, item.account,json.getString("name") ,"0");
					}
				});
			}
		});
		
		if(item.praiseList==null || item.praiseList.isEmpty()){
			holder.tv_praise.setVisibility(View.GONE);
		}else{
			// Builds a comma-led list, then strips the first comma. A like by the viewer "Ann" and
			// one by friend "Bob" give ",Ann,Bob", then "Ann,Bob". Likers who are neither the
			// viewer nor a local friend are skipped, and if no names remain the view is hidden.
			String str="";
			for (int i = 0; i < item.praiseList.size(); i++) {
				PraiseBean bean=item.praiseList.get(i);
				if(UserDBManager.getManager().getCurrentUser().getId().equals(bean.getUserId())){
					str+=","+UserDBManager.getManager().getCurrentUser().getName();
				}else{
					MessageItemSource commentUser=FriendDBManager.getManager().queryFriendByUserId(bean.getUserId());
					if(commentUser!=null){
						str+=","+commentUser.getName();
					}
				}
			}
			if(str.length()>1){
				holder.tv_praise.setVisibility(View.VISIBLE);
				String newStr=str.substring(1, str.length());
				holder.tv_praise.setText(newStr);
			}else{
				holder.tv_praise.setVisibility(View.GONE);
			}
		}
		
		
		
		
		holder.commentListView.setCommentList(item.commentList);
		
		holder.commentListView.setOnItemClickListener(new CommentListView.OnCommentItemClickListener() {
			@Override
			public void onCommentClick(CommentListView parent, Comment comment) {
				String name=JSON.parseObject(comment.content).getString("name");
				commentClickListener.onComment(parent, item.keyId, comment.keyId,item.userId, item.account, comment.account,name, "1");
			}
		});

		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, CirclePersonalActivity.class);
				intent.putExtra("userId",item.userId);
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	private static class ViewHolder{
		WebImageView icon;
		TextView name;
		TextView device;
		TextView text;
		TextView time;
		View commentButton;
		CommentListView commentListView;
		SNSImageView singleImageView;
		LinearLayout rootImageViewPanel;
		TextView tv_praise;
	}
	
	/**
	 * Holds one image's index into the article's URL array, so the pager opens at that image.
	 */
	class NewClick_ListView implements View.OnClickListener{
		String[] urls;
		int i;
		public NewClick_ListView(String[] urls, int i) {
			this.urls=urls;
			this.i=i;
		}
		@Override
		public void onClick(View v) {
			imageBrower(i, urls);
		}
	}
	
	/**
	 * Implemented by the host to receive comment taps from rows; type is "0" with a null commentid
	 * for the article itself, and "1" with the tapped comment's keyId.
	 */
	public interface OnCommentClickListener{
		/** 
		 * @param parent 
		 * @param articleId id
		 * @param commentid 评论对象id 
		 * @param articleUserId 文章所属用户id
		 * @param articleAccount 文章所属用户账号  
		 * @param commentAccount 评论所属用户账号
		 * @param type 
		 */
		void onComment(CommentListView parent,String articleId, String commentid,String articleUserId
				,String articleAccount, String commentAccount,String name,String type);
	}
	
	@Override
	public void onSuccess(Object jsonbj, List<?> list, Page page,String errorcode, String actionflag) {
		// A successful like request toasts and asks the host to reload, so this path requires the
		// adapter's activity to be a CircleHomeActivity.
		if(actionflag.equals(URLConstant.COMMENT_PRAISE)){
			Toast.makeText(context,"操作成功", 1000).show();
			CircleHomeActivity circ=(CircleHomeActivity)context;
			circ.doResetData();
		}
	}

	@Override
	public void onFailed(Exception arg0, String arg1) {
		Toast.makeText(context,"操作失败", 1000).show();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return  params;
	}

	@Override
	public void onRequest(String arg0) {
		
	}
	
	/**
	 * Passes the whole URL array and the index to show first as the extras image_urls and
	 * image_index.
	 */
	private void imageBrower(int position, String[] urls2) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
}
