/*
 * Binds comments to rows showing avatar, author, an optional reply target, content and time.
 * Because rows are recycled through the ViewHolder, every field, including visibility of the reply
 * views, is set on each bind. The list is the caller's own, read on every call.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleCommenter;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;

/**
 * 评论列表（好友圈文章详情、视频详情）：头像、评论人、回复对象、内容、时间。列表由调用方持有，改动后 notifyDataSetChanged。
 */
public class CommentListadapter extends BaseAdapter {
	private Context context;
	private List<CircleCommenter> list;

	public CommentListadapter(Context context, List<CircleCommenter> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CircleCommenter getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_message, null);
			holder = new ViewHolder();
			holder.icon = (WebImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.replyName = (TextView) convertView.findViewById(R.id.replyName);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CircleCommenter item = getItem(position);
		// The icon is built into a URL by Constant.BuildIconUrl, with default_avatar as the
		// fallback image.
		holder.icon.load(Constant.BuildIconUrl.getIconUrl(item.fromIcon), R.drawable.default_avatar);
		holder.name.setText(item.fromName);
		// 回复时显示 "回复" 和被回复人
		if ("1".equals(item.commentType) && StringUtils.isNotEmpty(item.toName)) {
			// Both reply views are shown only when commentType is "1" and toName is non-empty.
			// Otherwise they are hidden explicitly, so a recycled row never keeps a stale reply
			// target.
			holder.reply.setText("回复");
			holder.replyName.setText(item.toName);
			holder.reply.setVisibility(View.VISIBLE);
			holder.replyName.setVisibility(View.VISIBLE);
		} else {
			holder.reply.setVisibility(View.GONE);
			holder.replyName.setVisibility(View.GONE);
		}
		holder.content.setText(item.commentContent);
		// A non-empty timeRange from the item is shown as is. Otherwise the relative time is
		// computed from createTime by AppTools.howTimeAgo.
		holder.time.setText(StringUtils.isNotEmpty(item.timeRange) ? item.timeRange
				: AppTools.howTimeAgo(context, item.createTime));
		return convertView;
	}

	private static class ViewHolder {
		WebImageView icon;
		TextView name;
		TextView reply;
		TextView replyName;
		TextView content;
		TextView time;
	}
}
