/*
 * Resolves a Uri to a local file path: file Uris give their path, and content Uris are looked up
 * in the media store's DATA column.
 */
package com.galdeza.ichat.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转本地文件路径
 */
public class UriUtils {

	/**
	 * file:// 直接取路径；content:// 查媒体库的 DATA 列；查不到返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A Uri without a scheme is treated as a plain path.
		if ("file".equalsIgnoreCase(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Providers without a DATA column, or failed queries, end in the null return below;
			// the cursor is always closed in finally.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			LogUtils.d("UriUtils:" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
