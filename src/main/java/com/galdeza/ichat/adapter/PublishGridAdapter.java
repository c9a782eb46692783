/*
 * Fills the publish grid from caller-owned PublishItem entries. Each item is shown as one of three
 * kinds: the add-photo button, a voice clip with its length, or a picture thumbnail. Views are
 * looked up on every bind, and the voice label's visibility is reset in every branch.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.trendcenter.circlefriend.PublishItem;
import com.galdeza.ichat.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

/**
 * 发布微友圈的九宫格：选中的图片（本地缩略图）、录好的语音（显示时长）、"添加图片"按钮。列表由调用方持有。
 */
public class PublishGridAdapter extends BaseAdapter {
	/**
	 * Passed as the size argument to BitmapUtil.getResizedBitmap for every picture thumbnail.
	 */
	private static final int THUMB_SIZE = 200;

	private Context context;
	private List<PublishItem> list;

	public PublishGridAdapter(Context context, List<PublishItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PublishItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_grid, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.publish_image);
		TextView voiceTv = (TextView) convertView.findViewById(R.id.publish_voice_length);
		PublishItem item = getItem(position);
		// Precedence is add-photo, then voice, then picture. An item flagged as both add-photo and
		// voice shows as add-photo.
		if (item.isAddPhoto()) {
			voiceTv.setVisibility(View.GONE);
			image.setImageResource(R.drawable.icon_add_photo);
		} else if (item.isVoice()) {
			image.setImageResource(R.drawable.voice_hint_amin_3);
			voiceTv.setVisibility(View.VISIBLE);
			// The voice length is truncated for display, so 4.9 shows 4″.
			voiceTv.setText((int) item.getVoiceLength() + "″");
		} else {
			voiceTv.setVisibility(View.GONE);
			try {
				// The thumbnail is decoded from the local path on every bind. If reading it throws
				// IOException, circle_default_bg is shown instead.
				image.setImageBitmap(BitmapUtil.getResizedBitmap(item.getPicDrr(), THUMB_SIZE, context, null));
			} catch (IOException e) {
				image.setImageResource(R.drawable.circle_default_bg);
			}
		}
		return convertView;
	}
}
