/*
 * An image view that loads one image through WebImageView from a local file or a server key and
 * clips its drawing to rounded corners. loadLocale chooses the source, and onDraw applies the clip
 * on every draw.
 */
package com.galdeza.ichat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.component.WebImageView;

import java.io.File;

/**
 * 圆角图片：按 WebImageView 加载，绘制时裁成 6dp 圆角。
 */
public class CornerImageView extends WebImageView {

	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public CornerImageView(Context context) {
		super(context);
	}

	public CornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * images 可以是单个 key、本地路径，或形如 ["a.jpg","b.jpg"] 的列表（只显示第一张）。
	 * 本地已有的文件直接显示，否则按 key 从文件服务器加载。
	 */
	public void loadLocale(String images) {
		// Example trace: ["a.jpg","b.jpg"] loses its brackets, is cut at the first comma to
		// "a.jpg" in quotes, and then loses the quotes to become a.jpg. Null input becomes "" and
		// goes to the server branch.
		String key = images == null ? "" : images.trim();
		if (key.startsWith("[")) {
			key = key.substring(1, key.endsWith("]") ? key.length() - 1 : key.length());
			int comma = key.indexOf(',');
			if (comma >= 0) {
				key = key.substring(0, comma);
			}
			key = key.trim();
		}
		if (key.length() >= 2 && key.startsWith("\"") && key.endsWith("\"")) {
			key = key.substring(1, key.length() - 1);
		}
		// Only an existing regular file counts as local; any other key is resolved through
		// Constant.BuildIconUrl. defaultImg is passed in both cases.
		if (key.length() > 0 && new File(key).isFile()) {
			load("file://" + key, defaultImg);
		} else {
			load(Constant.BuildIconUrl.getIconUrl(key), defaultImg);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 6 dp in pixels, for example 12 px at density 2. The path is rebuilt on
		// every draw so that it follows size changes.
		float radius = 6 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
