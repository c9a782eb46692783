/*
 * Builds an ACTION_VIEW Intent for a local file. The type comes from the extension of the given
 * display name, or of the file's own name when that is null.
 */
package com.galdeza.ichat.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用系统里能打开该类型的应用打开文件
 */
public class FileViewHelper {

	private final Context context;

	private FileViewHelper(Context context) {
		this.context = context;
	}

	public static FileViewHelper create(Context context) {
		return new FileViewHelper(context);
	}

	/**
	 * 按文件名的扩展名定类型（未知为 *&#47;*），返回查看该文件的 Intent
	 */
	public Intent openFile(String name, File file) {
		String ext = "";
		String n = name != null ? name : file.getName();
		int dot = n.lastIndexOf('.');
		if (dot >= 0) {
			ext = n.substring(dot + 1).toLowerCase(Locale.US);
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed so the Intent can be started from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		return intent;
	}
}
