/*
 * Queries MediaStore images and then videos into one list, skipping rows whose path is null or no
 * longer a file. The combined list is then sorted with ChatImageDescComparator.
 */
package com.galdeza.ichat.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galdeza.ichat.comparator.ChatImageDescComparator;
import com.galdeza.ichat.ui.trendcenter.circlefriend.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本机的图片和视频（MediaStore），最新的在前；已不存在的文件不列出。
 */
public class DeviceImageLoader extends BaseDataLoader<List<PhotoItem>> {

	public DeviceImageLoader(Context context) {
		super(context);
	}

	@Override
	public List<PhotoItem> loadInBackground() {
		List<PhotoItem> list = new ArrayList<PhotoItem>();
		query(list, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
		query(list, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
		Collections.sort(list, new ChatImageDescComparator());
		return list;
	}

	private void query(List<PhotoItem> list, Uri uri, boolean video) {
		// Column order matters: reads use index 0 path, 1 width, 2 height, 3 size, 4 date added
		// and 5 duration, which is present only for video.
		String[] projection = video ? new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.WIDTH,
				MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED,
				MediaStore.Video.Media.DURATION } : new String[] { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE,
				MediaStore.MediaColumns.DATE_ADDED };
		Cursor cursor = null;
		// Any failure ends this query quietly; items added before it stay in the list.
		try {
			cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null || !new File(path).isFile()) {
					continue;
				}
				// DATE_ADDED is in seconds, so ×1000 gives milliseconds, e.g. 1000 becomes
				// 1000000; images get duration 0.
				list.add(new PhotoItem(path, null, cursor.getInt(1), cursor.getInt(2), cursor.getLong(3),
						video ? cursor.getLong(5) : 0, video, cursor.getLong(4) * 1000));
			}
		} catch (Exception e) {
			// 没有读取权限或没有媒体库时当作没有图片
		} finally {
			// Closed in finally so the cursor is released on every path.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
