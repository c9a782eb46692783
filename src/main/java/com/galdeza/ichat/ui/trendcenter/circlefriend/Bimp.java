/*
 * Holds static selection lists shared by the album, edit and publish screens, plus helpers that
 * write bitmaps through BitmapUtil. Because they are static, the lists outlive any one activity
 * and keep their contents until some code clears them.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.graphics.Bitmap;

import com.galdeza.ichat.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图、选视频时共用的静态选择状态。videoIds：我的视频编辑模式下勾选要删除的视频 id。
 * drr：发布微友圈时选中的本地图片路径（最多 9 张）；max：相册里已经处理到的张数。
 */
public class Bimp {

	/** 缩略图最长边 */
	private static final int THUMB_SIZE = 200;

	/**
	 * Ids are added and removed by other screens; nothing here limits the size.
	 */
	public static List<String> videoIds = new ArrayList<String>();

	public static List<String> drr = new ArrayList<String>();

	public static int max = 0;

	/**
	 * 把 path 的图片缩成缩略图，存为 dir 下的 name；读不了时不存
	 */
	public static void getThumbImage(String path, String name, String dir) {
		try {
			// If reading the source throws IOException, the save is skipped and only the stack
			// trace is printed.
			Bitmap bitmap = BitmapUtil.getResizedBitmap(path, THUMB_SIZE, null, null);
			BitmapUtil.saveBitmap(bitmap, new File(dir, name));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 存为 JPEG
	 */
	public static void saveBitmap(Bitmap bitmap, File file) {
		// Delegates straight to BitmapUtil without catching anything.
		BitmapUtil.saveBitmap(bitmap, file);
	}
}
