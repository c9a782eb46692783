/*
 * Tries three sources in order: the generated head file named from the group id, then icon read as
 * a local path, then the URL built from icon, passed to the inherited two-argument load with the
 * default group drawable. A file source is skipped when it is missing or fails to decode.
 */
package com.galdeza.ichat.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.component.WebImageView;

import java.io.File;

/**
 * 群头像。先显示本机为该群拼好的头像（GroupHeadGenerateAsyncTask 生成），没有时按群的 icon
 * （本地路径或文件服务器上的 key）加载，都没有时显示默认群头像。
 */
public class GroupHead extends WebImageView {

	public GroupHead(Context context) {
		super(context);
	}

	public GroupHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 群 groupId 拼好的头像文件。 */
	public static File getHeadFile(String groupId) {
		// For example, group id 42 gives group_head_42.png under Constant.CACHE_DIR.
		return new File(Constant.CACHE_DIR, "group_head_" + groupId + ".png");
	}

	public void load(String groupId, String icon) {
		File generated = groupId == null ? null : getHeadFile(groupId);
		if (generated != null && generated.isFile() && showFile(generated)) {
			return;
		}
		if (icon != null && icon.length() > 0 && new File(icon).isFile() && showFile(new File(icon))) {
			return;
		}
		load(Constant.BuildIconUrl.getIconUrl(icon), R.drawable.grouphead_normal);
	}

	private boolean showFile(File file) {
		// decodeFile returns null for an unreadable or non-image file, and the false result sends
		// load on to the next source.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return false;
		}
		setImageBitmap(bitmap);
		return true;
	}
}
