/*
 * Composes a group avatar from member avatars, saves it as a PNG and returns the file path, or
 * null. Members come from the database and their avatars load synchronously at tile size.
 * PuzzleBitmaps.createBitmap combines them into a HEAD_SIZE square, which is written to
 * GroupHead.getHeadFile.
 */
package com.galdeza.ichat.loader;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GroupMember;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.GroupHead;
import com.galdeza.ichat.wiget.PuzzleBitmaps;
import com.galdeza.ichat.wiget.PuzzleLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用群里前 9 个成员的头像拼出群头像（PuzzleBitmaps），存为 GroupHead.getHeadFile(groupId)，
 * GroupHead 显示群头像时先找这个文件。没有头像或头像取不到的成员跳过（与 ConfirmAddToGroupActivity
 * 拼群头像的做法相同）；一张都没有时不生成。
 */
public class GroupHeadGenerateAsyncTask extends AsyncTask<String, Void, String> {

	/** 拼好的群头像边长（像素）。 */
	public static final int HEAD_SIZE = 150;

	private final String groupId;

	public GroupHeadGenerateAsyncTask(String groupId) {
		this.groupId = groupId;
	}

	@Override
	protected String doInBackground(String... params) {
		// A non-null first parameter overrides the constructor's group id.
		String id = params != null && params.length > 0 && params[0] != null ? params[0] : groupId;
		List<GroupMember> members = GroupMemberDBManager.getManager().queryMemberForHead(id);
		if (members == null || members.isEmpty()) {
			return null;
		}
		// Tile size uses the member count capped at PuzzleLayout.max(), not the number of avatars
		// that actually load.
		int tile = (int) (HEAD_SIZE * PuzzleLayout.size(Math.min(members.size(), PuzzleLayout.max())));
		ImageSize size = new ImageSize(tile, tile);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (GroupMember member : members) {
			// Stops once max avatars have loaded; members without an icon, or whose image fails to
			// load, take no slot.
			if (bitmaps.size() >= PuzzleLayout.max()) {
				break;
			}
			if (StringUtils.isEmpty(member.getIcon())) {
				continue;
			}
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Constant.BuildIconUrl.getIconUrl(member.getIcon()), size);
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		Bitmap head = PuzzleBitmaps.createBitmap(HEAD_SIZE, HEAD_SIZE, bitmaps);
		if (head == null) {
			return null;
		}
		File file = GroupHead.getHeadFile(id);
		// Creates the directory first so opening the stream does not fail.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				head.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A write failure returns null, the same as having no members.
			return null;
		}
		return file.getAbsolutePath();
	}
}
